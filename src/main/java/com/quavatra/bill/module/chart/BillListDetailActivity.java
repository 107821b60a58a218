/*
 * Lists bills passed in through the static billList and opens a tapped bill in BillDetailActivity.
 * The caller must fill billList before starting this screen. When the detail screen returns
 * RESULT_OK, the matching bill is removed from billList in place, the list is redrawn, and
 * RESULT_OK is passed back to the caller.
 */
package com.quavatra.bill.module.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.BillListAdapter;
import com.quavatra.bill.module.bill.activity.BillDetailActivity;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.view.ImageViewerDialog;

import java.sql.SQLException;
import java.util.ArrayList;

public class BillListDetailActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener
{
    /**
     * Shared static state: it is filled by the caller and changed here when a bill is removed.
     */
    public static ArrayList<BillModel> billList;
    /**
     * This is the chart adapter that draws the rows. The imported BillListAdapter is used only for
     * its static title helpers.
     */
    private com.quavatra.bill.module.chart.adapter.BillListAdapter   adapter;

    private ImageView                                       backButton;
    private TextView                                        titleView;
    private ListView                                        listView;

    private BillListClickHandler                            clickHandler = new BillListClickHandler();
    /**
     * The last tapped bill, reloaded from the database. Its _id is used on return to find the
     * entry to remove.
     */
    private BillModel                                       currentBill;

    private void bindListeners()
    {
        backButton.setOnClickListener(new CenterClickListener()
        {
            @Override
            public void onViewClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billlist_detail);
        initViews();
        bindListeners();
    }

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.imgBack);
        listView = (ListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.tvTitle);
        // With a null or empty list the title keeps whatever the layout sets.
        if (billList != null && billList.size() > 0)
        {
            BillModel bill = billList.get(0);
            // Default items take their name from type and nameIndex; other items use their own
            // name.
            if (BillListAdapter.isDefaultItem(bill))
            {
                titleView.setText(BillListAdapter.getTypeName(bill.type, bill.nameIndex));
            }
            else
            {
                titleView.setText(bill.name);
            }
        }

        // The adapter starts empty and then gets billList through setData.
        adapter = new com.quavatra.bill.module.chart.adapter.BillListAdapter(this, new ArrayList<BillModel>(), clickHandler);
        listView.setAdapter(adapter);
        adapter.setData(billList);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        //从账单详情返回，移除对应账单并刷新列表
        if (requestCode == 10002 && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            if (currentBill != null)
            {
                // Only the first entry with the same _id is removed.
                for (int i = 0; i < billList.size(); i++)
                {
                    if (billList.get(i)._id == currentBill._id)
                    {
                        billList.remove(i);
                        break;
                    }
                }
                adapter.setData(billList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            currentBill = (BillModel) adapter.getItem(position);
            // Only items with a positive _id open. The bill is fetched again by _id, so the detail
            // screen gets the stored record and not the list copy.
            if (currentBill != null && currentBill._id > 0)
            {
                currentBill = (BillModel) DatabaseManager.getQueryBuilder(BillModel.class).where().eq("_id", currentBill._id).queryForFirst();
                Intent intent = new Intent(BillListDetailActivity.this, BillDetailActivity.class);

                intent.putExtra("bill", currentBill);
                startActivityForResult(intent, 10002);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    private final class BillListClickHandler extends CenterClickListener
    {
        @Override
        public void onViewClick(View v)
        {
            if (v == backButton)
            {
                finish();
            }
            else if (v.getId() == R.id.billImg)
            {
                // Each bill image view carries its BillModel as its tag, so the viewer can show
                // that bill's image.
                BillModel bill = (BillModel) v.getTag();
                ImageViewerDialog.getInstance().show(BillListDetailActivity.this, bill.billImg, 0);
            }
        }
    }
}
