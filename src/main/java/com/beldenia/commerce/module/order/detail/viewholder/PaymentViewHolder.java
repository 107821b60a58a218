/*
 * Fills the payment summary row with the pay method, the goods subtotal, the freight, and their
 * sum, each prefixed with a yuan sign.
 */
package com.beldenia.commerce.module.order.detail.viewholder;

import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.OrderCalculator;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.order.model.OrderedModel;

public class PaymentViewHolder extends RecyclerView.ViewHolder {

    public PaymentViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindPayment(OrderedModel item) {
        TextView paymentTextView = itemView.findViewById(R.id.payment_text);
        paymentTextView.setText(item.payMethod);
        // Freight comes from OrderCalculator using the goods subtotal and the delivery address, so
        // it can vary with both. totalPrice is computed here and again on the next line.
        float yunfei = OrderCalculator.calculateFreight(OrderCalculator.totalPrice(item.list), item.deliveryAddress);
        float commercePrice = OrderCalculator.totalPrice(item.list);

        TextView commercePriceTextView = itemView.findViewById(R.id.commerce_price);
        commercePriceTextView.setText("¥" + PriceFormatter.formatTwoDecimals(commercePrice));

        TextView youFeiTextView = itemView.findViewById(R.id.yunfei);
        youFeiTextView.setText("¥" + PriceFormatter.formatTwoDecimals(yunfei));

        TextView totalTextView = itemView.findViewById(R.id.total_text);

        // Freight and subtotal are added as floats before formatting. For a subtotal of 88 and
        // freight of 12.5, the value formatted is 100.5.
        totalTextView.setText("¥" + PriceFormatter.formatTwoDecimals(yunfei + commercePrice));
    }
}
