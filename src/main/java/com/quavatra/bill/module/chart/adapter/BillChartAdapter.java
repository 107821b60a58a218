package com.quavatra.bill.module.chart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.BillModel;

import java.util.List;

/**
 * Plain bill rows for the chart's bill list.
 */
public class BillChartAdapter extends BaseAdapter {

    private List<BillModel> bills;

    public void setData(List<BillModel> bills) {
        this.bills = bills;
    }

    public BillModel getBill(int position) {
        return bills.get(position);
    }

    @Override
    public int getCount() {
        return bills == null ? 0 : bills.size();
    }

    @Override
    public Object getItem(int position) {
        return getBill(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_item_search, parent, false);
        }
        BillListAdapter.bindBill(parent.getContext(), convertView, bills.get(position));
        return convertView;
    }
}
