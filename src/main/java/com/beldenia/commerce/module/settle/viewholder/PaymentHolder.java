/*
 * Shows the two payment options on the checkout screen and tracks which one is chosen. The choice
 * is a static field, so it is shared by every instance, survives rebinding, and is what
 * SettleAdapter.getPaymentName reads. Both bind and clicks redraw the two selection icons from
 * that field.
 */
package com.beldenia.commerce.module.settle.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavatra.base.util.DrawableUtil;
import com.beldenia.commerce.R;

public class PaymentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout alipayLayout;
    private ImageView alipayIcon;
    private LinearLayout wechatLayout;
    private ImageView wechatIcon;

    /**
     * Only ever set to 0 (the alipay row) or 1 (the wechat row) by the click handler here. It
     * keeps its value for as long as the class stays loaded.
     */
    public static int selectedPayment = 0;

    public PaymentHolder(View itemView) {
        super(itemView);
    }

    /**
     * Any value other than 0 shows the wechat option as selected. It needs bind to have run first
     * so that the icon fields are set.
     */
    private void updateSelection() {
        if (selectedPayment == 0) {
            alipayIcon.setImageResource(R.drawable.commerce_icon_selected);
            wechatIcon.setImageResource(R.drawable.commerce_icon_unselect);
        } else {
            wechatIcon.setImageResource(R.drawable.commerce_icon_selected);
            alipayIcon.setImageResource(R.drawable.commerce_icon_unselect);
        }
    }

    /**
     * Fetches the views and attaches the listeners, then draws the current selection, so a rebound
     * row shows the choice already made.
     */
    public void bind() {
        alipayLayout = (LinearLayout) itemView.findViewById(R.id.layoutzhifubao);
        wechatLayout = (LinearLayout) itemView.findViewById(R.id.layoutwechat);

        alipayLayout.setBackground(DrawableUtil.createSelector(Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));
        wechatLayout.setBackground(DrawableUtil.createSelector(Color.WHITE, itemView.getResources().getColor(R.color.light_gray_color)));

        alipayIcon = (ImageView) itemView.findViewById(R.id.select_zhifubao);
        wechatIcon = (ImageView) itemView.findViewById(R.id.select_wechat);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        updateSelection();
    }

    @Override
    public void onClick(View v) {
        if (v == alipayLayout) {
            selectedPayment = 0;
        } else if (v == wechatLayout) {
            selectedPayment = 1;
        }
        // Runs after any click, and a click on another view leaves the selection unchanged.
        updateSelection();
    }
}
