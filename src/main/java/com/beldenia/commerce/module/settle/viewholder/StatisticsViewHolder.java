/*
 * Shows the totals row at the end of the settlement list: the item total, the number of ordered
 * entries and the freight. When freight applies, it adds a prompt with the amount still needed for
 * free freight. Freight depends on the delivery address, and tapping the prompt finishes the
 * hosting activity.
 */
package com.beldenia.commerce.module.settle.viewholder;

import price.OrderPriceCalculator;
import price.PriceFormatter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;

import java.util.List;

import drawable.DrawableFactory;

public class StatisticsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public StatisticsViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(List<CommerceOrderedModel> commerceList, DeliveryAddressModel deliveryAddress) {
        TextView yunfeiTxt = itemView.findViewById(R.id.yunfei);
        TextView totalTxt = itemView.findViewById(R.id.totalPrice);
        TextView totalCommerceTxt = itemView.findViewById(R.id.totalCommerce);
        RelativeLayout cdLayout = itemView.findViewById(R.id.coudan);
        TextView cdText = itemView.findViewById(R.id.coudantext);

        // Computed once and reused for the total text, the threshold test and the shortfall.
        float commerceTotalPrice = OrderPriceCalculator.getTotalPrice(commerceList);

        totalTxt.setText("共计：¥" + PriceFormatter.format(commerceTotalPrice));
        // Counts list entries, not quantities, so three units of one item count as one.
        totalCommerceTxt.setText("共" + commerceList.size() + "件商品");

        // Without an address, freight shows as 0.00 and the prompt is hidden with no background or
        // listener set.
        if (deliveryAddress == null) {
            yunfeiTxt.setText("运费：¥0.00");
            cdLayout.setVisibility(View.GONE);
        } else {
            int basicFreightFee = OrderPriceCalculator.getFreightFee(deliveryAddress);
            float fullPrice = OrderPriceCalculator.getFreeFreightPrice(deliveryAddress);
            // Freight is waived only when the total is strictly above the threshold, so a total
            // equal to it still pays. For example, a total of 80 against a threshold of 99 shows
            // the fee, and the prompt asks for 19 more.
            if (commerceTotalPrice > fullPrice) {
                yunfeiTxt.setText("运费：¥0.00");
                cdLayout.setVisibility(View.GONE);
            } else {
                yunfeiTxt.setText("运费：¥" + PriceFormatter.format(basicFreightFee));
                cdLayout.setVisibility(View.VISIBLE);
                cdText.setText("再买" + PriceFormatter.format(fullPrice - commerceTotalPrice) + "可免运费");
            }
            // The background and listener are set in both branches, even when the prompt is
            // hidden.
            cdLayout.setBackground(DrawableFactory.createSelector(Color.TRANSPARENT,
                    cdLayout.getResources().getColor(R.color.light_gray_color)));
            cdLayout.setOnClickListener(this);
        }
    }

    /**
     * Casts the row's context to Activity and finishes it.
     */
    @Override
    public void onClick(View v) {
        ((Activity) v.getContext()).finish();
    }
}
