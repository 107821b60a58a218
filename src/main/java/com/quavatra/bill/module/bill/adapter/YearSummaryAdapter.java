/*
 * Shows one row per month summary, with the month label and the income, expense and balance
 * figures each formatted by MoneyFormat.
 */
package com.quavatra.bill.module.bill.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.MonthSummary;

import java.util.List;

public class YearSummaryAdapter extends BaseAdapter {

    /**
     * Kept by reference from setItems; null reports zero rows.
     */
    private List<MonthSummary> items;

    public void setItems(List<MonthSummary> items) {
        this.items = items;
    }

    @Override
    public MonthSummary getItem(int i) {
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.adapter_bill_year_item, null);
        }


        // Reads the list directly rather than through getItem, so a row is bound only for a
        // position inside the list set by setItems.
        MonthSummary summary = items.get(position);

        TextView tvMonth = (TextView) view.findViewById(R.id.tvMonth);
        TextView tvIncome = (TextView) view.findViewById(R.id.tvIncome);
        TextView tvExpend = (TextView) view.findViewById(R.id.tvExpend);
        TextView tvBalance = (TextView) view.findViewById(R.id.tvBalance);

        // The label counts down from the top, e.g. position 0 shows 12月 and position 11 shows 1月,
        // so the list is expected in December-to-January order.
        tvMonth.setText((12 - position) + "月");
        tvIncome.setText(MoneyFormat.format(summary.income));
        tvExpend.setText(MoneyFormat.format(summary.expend));
        tvBalance.setText(MoneyFormat.format(summary.balance));


        return view;
    }
}
