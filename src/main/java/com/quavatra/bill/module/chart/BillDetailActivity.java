/*
 * Shows a list of bills supplied through the static billList field, titled after the first bill,
 * and opens WriteBillActivity for a tapped bill with request code 10002. When that activity
 * returns, the tapped bill is reloaded from the database by its _id and written back into the
 * list, which is then handed to the adapter again. billList must be set before this activity
 * starts, and because it is edited in place, whoever set it sees the updated entries.
 */
package com.quavatra.bill.module.chart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatra.base.db.DbHelper;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.adapter.BillListAdapter;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;
import com.quavatra.bill.module.bill.adapter.BillAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static input read in initViews; onActivityResult modifies this same list object.
     */
    public static ArrayList<BillModel> billList;
    private ImageView backButton ;
    private ListView listView ;
    private TextView titleView;
    private BillAdapter adapter;
    private BillModel selectedBill;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        initViews();
        bindListeners();
    }
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.imgBack);
        listView = (ListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.tvTitle);
        if(billList != null) {
            // A non-null list must hold at least one bill, since the title is taken from element
            // 0.
            BillModel model = billList.get(0);
            if(BillListAdapter.isDefaultItem(model)){
                titleView.setText(BillListAdapter.getTypeName(model.type,model.nameIndex));
            } else {
                titleView.setText(model.name);
            }
        }
        adapter = new BillAdapter();
        // The adapter receives the list even when it is null, in which case the title is left
        // unset.
        adapter.setBills(billList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    private void bindListeners(){
        backButton.setOnClickListener(this);
    }
    @Override public void onClick(View v) {
        if(v == backButton){
            finish();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(BillDetailActivity.this, WriteBillActivity.class);
        // Remembered so the result handler knows which bill to reload.
        selectedBill = adapter.getBill(position);
        intent.putExtra("bill",selectedBill);
        startActivityForResult(intent,10002);
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10002) {
            // RESULT_OK goes back to this activity's own caller whenever the editor returns,
            // whatever its resultCode or data.
            setResult(RESULT_OK);
            if (selectedBill != null) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("_id", selectedBill._id);
                List<BillModel> models = DbHelper.queryWhere(hashMap, BillModel.class);
                // Exactly one matching row is required; zero or several rows leave the list
                // unchanged.
                if(models != null && models.size() == 1){
                    // The refreshed bill replaces the old entry at the same position.
                    int index = billList.indexOf(selectedBill);
                    // indexOf finds the entry through BillModel's equals.
                    if (index >= 0) {
                        billList.set(index, models.get(0));
                    } else {
                        // If the tapped bill is no longer found, the reloaded one is appended at
                        // the end instead.
                        billList.add(models.get(0));
                    }
                    adapter.setBills(billList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
