/*
 * Shows the checkout totals row: the item total, the number of order lines, the shipping fee, and
 * when shipping is not free, a prompt for how much more to buy. The fee and the free-shipping
 * threshold come from OrderCalculator for the given address. Tapping the prompt finishes the
 * hosting activity.
 */
package com.beldenia.commerce.module.settle.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.util.DrawableUtil;
import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.List;

public class StatisticsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public StatisticsHolder(View itemView) {
        super(itemView);
    }

    /**
     * Both the totals and the shipping are recomputed from the list and the address on every bind.
     */
    public void bind(List<CommerceOrderedModel> commerceList, DeliveryAddressModel address) {
        TextView yunfeiView = (TextView) itemView.findViewById(R.id.yunfei);
        TextView totalPriceView = (TextView) itemView.findViewById(R.id.totalPrice);
        TextView totalCommerceView = (TextView) itemView.findViewById(R.id.totalCommerce);
        RelativeLayout couponLayout = (RelativeLayout) itemView.findViewById(R.id.coudan);
        TextView couponView = (TextView) itemView.findViewById(R.id.coudantext);
        float totalPrice = OrderCalculator.totalPrice(commerceList);
        totalPriceView.setText("共计：¥" + PriceFormatter.formatTwoDecimals(totalPrice));
        // Counts list entries, not the sum of item quantities.
        totalCommerceView.setText("共" + commerceList.size() + "件商品");
        // Without an address, shipping shows as zero, the prompt is hidden, and the method returns
        // before any background or listener is set.
        if (address == null) {
            yunfeiView.setText("运费：¥0.00");
            couponLayout.setVisibility(View.GONE);
            return;
        } else {
            int yunfeiPrice = OrderCalculator.getRegionFee(address);
            float freeThreshold = OrderCalculator.getFreeThreshold(address);
            // The comparison is strict, so a total exactly at the threshold still pays the fee.
            if (totalPrice > freeThreshold) {
                yunfeiView.setText("运费：¥0.00");
                couponLayout.setVisibility(View.GONE);
            } else {
                yunfeiView.setText("运费：¥" + PriceFormatter.formatTwoDecimals(yunfeiPrice));
                couponLayout.setVisibility(View.VISIBLE);
                // The remaining amount is threshold minus total. For example, a threshold of 99
                // and a total of 60 show 39.00.
                couponView.setText("再买" + PriceFormatter.formatTwoDecimals(freeThreshold - totalPrice) + "可免运费");
            }
        }
        // Reached in both address branches, so the background and listener are set even when the
        // prompt is hidden.
        couponLayout.setBackground(DrawableUtil.createSelector(0, couponLayout.getResources().getColor(R.color.light_gray_color)));
        couponLayout.setOnClickListener(this);
    }

    /**
     * The cast requires the row's context to be an Activity.
     */
    @Override
    public void onClick(View v) {
        ((Activity) v.getContext()).finish();
    }
}
