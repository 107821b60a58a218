/*
 * Binds the rows that list the bills of one chart category. getView reuses or inflates a row,
 * fills its text and icon through bindBill, then shows the bill's first picture if it has one.
 * bindBill is static and package-visible, so any class in this package can fill a row with the
 * same view ids. It relies on the bill module's adapter of the same simple name, written fully
 * qualified, for default-item detection and type names. The bills list may be null, which counts
 * as empty; setData replaces it and redraws.
 */
package com.quavatra.bill.module.chart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.model.BillModel;

import org.json.JSONArray;

import java.util.List;

/**
 * The bills of one chart category. A bill with pictures shows the first one in view billImg,
 * tagged with the bill and handled by the click listener.
 */
public class BillListAdapter extends BaseAdapter {

    private Context context;
    private List<BillModel> bills;
    private View.OnClickListener clickListener;

    public BillListAdapter(Context context, List<BillModel> bills, View.OnClickListener clickListener) {
        this.context = context;
        this.bills = bills;
        this.clickListener = clickListener;
    }

    public void setData(List<BillModel> bills) {
        this.bills = bills;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing.
        return bills == null ? 0 : bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bill_item_chart_bill, parent, false);
        }
        BillModel bill = bills.get(position);
        bindBill(context, convertView, bill);
        ImageView billImg = (ImageView) convertView.findViewById(R.id.billImg);
        // Reset first because rows are recycled: without it a bill with no picture would keep the
        // previous bill's image, tag and listener.
        billImg.setVisibility(View.GONE);
        billImg.setTag(null);
        billImg.setOnClickListener(null);
        // Strings shorter than five characters are not parsed at all, which skips for example ""
        // and "[]".
        if (!TextUtils.isEmpty(bill.billImg) && bill.billImg.length() >= 5) {
            try {
                // Any parse error is caught, leaving the picture hidden.
                JSONArray array = new JSONArray(bill.billImg);
                if (array.length() > 0) {
                    billImg.setVisibility(View.VISIBLE);
                    // The tag carries the bill to clickListener, which reads it from the clicked
                    // view.
                    billImg.setTag(bill);
                    billImg.setOnClickListener(clickListener);
                    // The first array element, as a string, is loaded into the view.
                    Glide.with(context).load(array.get(0).toString()).into(billImg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Fills the icon, name, note, date and amount views of a bill row.
     */
    static void bindBill(Context context, View view, BillModel bill) {
        // Default items are shown by their built-in type name; others by the name the user gave.
        boolean defaultItem = com.quavatra.bill.module.bill.adapter.BillListAdapter.isDefaultItem(bill);
        ((TextView) view.findViewById(R.id.searchBillName)).setText(defaultItem
                ? com.quavatra.bill.module.bill.adapter.BillListAdapter.getTypeName(bill.type, bill.nameIndex) : bill.name);
        // Built-in drawables are named by type and 1-based index: an expense (type 0) at nameIndex
        // 2 gives "jz_3_click", any other type "sr_3_click". Custom items ask WriteBillActivity,
        // mapping every non-zero type to 1.
        String iconName = defaultItem ? (bill.type == 0 ? "jz_" : "sr_") + (bill.nameIndex + 1) + "_click"
                : WriteBillActivity.getIconName(bill.type == 0 ? 0 : 1, bill.picIndex, bill.name);
        // getIdentifier returns 0 when no drawable has that name; the icon is then cleared so a
        // recycled row shows no stale icon.
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        ImageView icon = (ImageView) view.findViewById(R.id.searchBillIcon);
        if (id != 0) {
            icon.setImageResource(id);
        } else {
            icon.setImageDrawable(null);
        }
        TextView extra = (TextView) view.findViewById(R.id.searchBillExtra);
        // An empty note hides its view so the row closes up.
        if (TextUtils.isEmpty(bill.extra)) {
            extra.setVisibility(View.GONE);
        } else {
            extra.setVisibility(View.VISIBLE);
            extra.setText(bill.extra);
        }
        ((TextView) view.findViewById(R.id.searchBillDate)).setText(DateUtils.format(bill.time, "yyyy-MM-dd"));
        TextView value = (TextView) view.findViewById(R.id.searchBillValue);
        // Type 0 is an expense, shown with a minus sign and the expense colour; any other type is
        // shown as income.
        if (bill.type == 0) {
            value.setText("-" + MoneyFormat.format(bill.value));
            value.setTextColor(context.getResources().getColor(R.color.zhichu_color));
        } else {
            value.setText("+" + MoneyFormat.format(bill.value));
            value.setTextColor(context.getResources().getColor(R.color.shouru_color));
        }
    }
}
