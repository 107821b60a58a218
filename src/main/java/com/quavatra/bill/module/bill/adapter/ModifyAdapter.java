/*
 * Shows a list of value-change records, each with a colored description, the new amount and the
 * time of the change.
 */
package com.quavatra.bill.module.bill.adapter;

import android.content.Context;
import android.view.View;

import com.quavatra.base.util.DateUtils;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.bill.R;
import com.quavatra.bill.module.bill.model.ValueRecord;

import java.util.List;

import lib.widget.recycler.adapter.BaseRecyclerAdapter;
import lib.widget.recycler.adapter.RecyclerViewHolder;

public class ModifyAdapter extends BaseRecyclerAdapter<ValueRecord> {

    /**
     * A prefix checked against plain descriptions to choose the expense color; null disables the
     * check.
     */
    String filter;

    public ModifyAdapter(Context context, List<ValueRecord> list, String filter) {
        super(context, list, R.layout.adapter_assets_modify);
        this.filter = filter;
    }

    /**
     * Redraws all rows from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    protected void onBind(RecyclerViewHolder holder, int position, ValueRecord model) {
        // Records with no description show the manual-update text.
        String des = "手动更新";

        if (model != null && model.des != null) {
            des = model.des;
        }

        holder.setVisibility(R.id.tvModifyDes, View.VISIBLE);

        // Descriptions with at least three "|"-separated parts are read as flag, label and detail.
        // For example, "0|Food|lunch" shows "Food支出:lunch" in the expense color, and any first
        // part other than "0" is treated as income.
        String values[] = des.split("\\|");

        if (values.length < 3) {

            // For example, filter "A" matches any description that starts with "[A".
            if (filter != null && des.startsWith("[" + filter)) {
                holder.setTextColorRes(R.id.tvModifyDes, R.color.zhichu_color);
            } else {
                holder.setTextColorRes(R.id.tvModifyDes, R.color.shouru_color);
            }

            holder.setText(R.id.tvModifyDes, des);

        } else {
            if ("0".equals(values[0])) {
                holder.setTextColorRes(R.id.tvModifyDes, R.color.zhichu_color);
            } else {
                holder.setTextColorRes(R.id.tvModifyDes, R.color.shouru_color);
            }

            holder.setText(R.id.tvModifyDes, values[1] + ("0".equals(values[0]) ? "支出" : "收入") + ":" + values[2]);
        }

        holder.setText(R.id.tvModifyValue, "金额调整为: " + MoneyFormat.format(model.value));

        holder.setText(R.id.tvModifyTime, DateUtils.formatDateTime(model.time));
    }
}
