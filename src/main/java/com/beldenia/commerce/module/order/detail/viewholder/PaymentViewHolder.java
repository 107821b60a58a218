package com.beldenia.commerce.module.order.detail.viewholder;

import pricing.OrderPriceCalculator;
import pricing.PriceFormatter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.order.model.OrderedModel;

public class PaymentViewHolder extends RecyclerView.ViewHolder {

    public PaymentViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindPayment(OrderedModel item) {
        TextView paymentTextView = itemView.findViewById(R.id.payment_text);
        paymentTextView.setText(item.payMethod);
        // Freight depends on the goods subtotal and the delivery address.
        float yunfei = OrderPriceCalculator.calculateFreight(OrderPriceCalculator.calculateGoodsPrice(item.list), item.deliveryAddress);
        float commercePrice = OrderPriceCalculator.calculateGoodsPrice(item.list);

        TextView commercePriceTextView = itemView.findViewById(R.id.commerce_price);
        commercePriceTextView.setText("¥" + PriceFormatter.format(commercePrice));

        TextView youFeiTextView = itemView.findViewById(R.id.yunfei);
        youFeiTextView.setText("¥" + PriceFormatter.format(yunfei));

        TextView totalTextView = itemView.findViewById(R.id.total_text);

        // The total is freight plus goods, added as floats before formatting.
        totalTextView.setText("¥" + PriceFormatter.format(yunfei + commercePrice));
    }
}
