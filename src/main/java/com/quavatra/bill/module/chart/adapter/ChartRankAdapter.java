/*
 * Turns a list of category entries, each a name with its bills, into ranked rows. setData replaces
 * the list and recomputes total, the sum of every bill in every entry; getView recomputes each
 * row's sum and turns it into a whole percentage of total that drives both the label and the
 * progress bar. Sums go through BigDecimal built from decimal strings to avoid piling up binary
 * rounding error from adding doubles. The constructor stores entries without computing total, so
 * every percentage stays 0 until setData is called.
 */
package com.quavatra.bill.module.chart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.activity.WriteBillActivity;
import com.quavatra.bill.module.bill.adapter.BillListAdapter;
import com.quavatra.bill.module.bill.model.BillModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The ranking under the chart: one row per category with its sum, share of the total and number
 * of bills. total is the sum over all rows and is ready as soon as setData returns.
 */
public class ChartRankAdapter extends BaseAdapter {

    /**
     * Public so callers can read the grand total; only setData changes it.
     */
    public double total;
    private Context context;
    private List<Map.Entry<String, ArrayList<BillModel>>> entries;

    public ChartRankAdapter(Context context, List<Map.Entry<String, ArrayList<BillModel>>> entries) {
        this.context = context;
        this.entries = entries;
    }

    public void setData(List<Map.Entry<String, ArrayList<BillModel>>> entries) {
        this.entries = entries;
        total = 0;
        for (Map.Entry<String, ArrayList<BillModel>> entry : entries) {
            // Adding via BigDecimal strings keeps decimal results: 0.1 + 0.2 as doubles is
            // 0.30000000000000004, this way it is 0.3.
            total = new BigDecimal(String.valueOf(total)).add(new BigDecimal(String.valueOf(sum(entry.getValue())))).doubleValue();
        }
        notifyDataSetChanged();
    }

    private static double sum(List<BillModel> bills) {
        // An empty list sums to 0.
        BigDecimal all = new BigDecimal("0");
        for (BillModel bill : bills) {
            all = all.add(new BigDecimal(String.valueOf(bill.value)));
        }
        return all.doubleValue();
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    /**
     * The bills of the row's category.
     */
    @Override
    public ArrayList<BillModel> getItem(int position) {
        // The key is the category name; the value is its bills.
        return entries.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bill_item_chart_rank, parent, false);
        }
        Map.Entry<String, ArrayList<BillModel>> entry = entries.get(position);
        ArrayList<BillModel> bills = entry.getValue();
        double value = sum(bills);
        // Rounded to the nearest whole percent: a row of 1 in a total of 3 gives 33.33, shown as
        // 33. A total of zero gives 0 instead of dividing by zero. Rounded rows need not add up to
        // 100.
        int percent = total > 0 ? (int) Math.round(value * 100 / total) : 0;

        ImageView icon = (ImageView) convertView.findViewById(R.id.rankIcon);
        ((TextView) convertView.findViewById(R.id.rankName)).setText(entry.getKey() + "  " + percent + "%");
        ((TextView) convertView.findViewById(R.id.rankValue)).setText(MoneyFormat.format(value));
        ((TextView) convertView.findViewById(R.id.rankCount)).setText(bills.size() + "笔");
        ((ProgressBar) convertView.findViewById(R.id.rankProgress)).setProgress(percent);

        int id = 0;
        // The icon comes from the category's first bill; an empty category gets none.
        if (bills.size() > 0) {
            BillModel bill = bills.get(0);
            // Same drawable naming as the chart bill rows: built-in items by type and 1-based
            // index, others through WriteBillActivity.
            String iconName = BillListAdapter.isDefaultItem(bill) ? (bill.type == 0 ? "jz_" : "sr_") + (bill.nameIndex + 1) + "_click"
                    : WriteBillActivity.getIconName(bill.type == 0 ? 0 : 1, bill.picIndex, bill.name);
            id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        // A missing drawable clears the icon so a recycled row shows no stale one.
        if (id != 0) {
            icon.setImageResource(id);
        } else {
            icon.setImageDrawable(null);
        }
        return convertView;
    }
}
