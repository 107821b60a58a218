/*
 * Draws the payment method row with two choices and keeps the choice in a static index that
 * SettleMainAdapter reads to name the method. A click updates the index and redraws both select
 * icons. bind must run before any click, because updateSelection uses the views that bind finds.
 */
package com.beldenia.commerce.module.settle.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;

import drawable.DrawableFactory;

public class PaymentMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * Static, so it is shared by all instances and keeps its value when the row is recycled or
     * recreated; 0 stands for zhifubaoLayout and 1 for wechatLayout.
     */
    public static int selectedIndex = 0;

    private LinearLayout zhifubaoLayout;
    private LinearLayout wechatLayout;
    private ImageView zhifubaoSelect;
    private ImageView wechatSelect;

    public PaymentMethodViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    private void updateSelection() {
        // Any index other than 0 marks the wechat icon as selected.
        if (selectedIndex == 0) {
            zhifubaoSelect.setImageResource(R.drawable.commerce_icon_selected);
            wechatSelect.setImageResource(R.drawable.commerce_icon_unselect);
        } else {
            wechatSelect.setImageResource(R.drawable.commerce_icon_selected);
            zhifubaoSelect.setImageResource(R.drawable.commerce_icon_unselect);
        }
    }

    public void bind() {
        zhifubaoLayout = itemView.findViewById(R.id.layoutzhifubao);
        wechatLayout = itemView.findViewById(R.id.layoutwechat);

        zhifubaoLayout.setBackground(DrawableFactory.createSelector
                (Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));
        wechatLayout.setBackground(DrawableFactory.createSelector
                (Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));

        zhifubaoSelect = itemView.findViewById(R.id.select_zhifubao);
        wechatSelect = itemView.findViewById(R.id.select_wechat);
        zhifubaoLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        updateSelection();
    }

    @Override
    public void onClick(View v) {
        // A click from any other view keeps the index but still redraws.
        if (v == zhifubaoLayout)
            selectedIndex = 0;
        else if (v == wechatLayout)
            selectedIndex = 1;
        updateSelection();
    }
}
