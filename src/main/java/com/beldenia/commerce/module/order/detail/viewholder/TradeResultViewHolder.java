/*
 * Shows the order status label and the displayed order number in the first detail row. It copies
 * that number to the clipboard when either the copy button or the number itself is tapped.
 * bindTradeResult must run before any click, because onClick reads the order that it stores.
 */
package com.beldenia.commerce.module.order.detail.viewholder;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.order.model.OrderedModel;

import com.beldenia.commerce.constant.OrderStatus;

import com.quavatra.base.util.ToastUtil;

public class TradeResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Kept from the last bind so onClick can rebuild the same order-number text.
     */
    private OrderedModel order;

    public TradeResultViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindTradeResult(OrderedModel order) {
        this.order = order;

        TextView statusTextView = itemView.findViewById(R.id.status_text);
        statusTextView.setText(OrderStatus.getLabel(order.status));

        // 订单号
        TextView tradeNoTextView = itemView.findViewById(R.id.tradeNo);
        // The same expression is rebuilt in onClick, so the copied text always matches what is
        // shown.
        tradeNoTextView.setText("订单号：" + (1000000 + order.identification));

        TextView copyTextView = itemView.findViewById(R.id.copy);

        // Both views share this holder as listener, so either tap copies.
        copyTextView.setOnClickListener(this);
        tradeNoTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) v.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text includes the label prefix, not just the number. This uses
        // ClipboardManager's plain-text setText.
        clipboardManager.setText("订单号：" + (1000000 + order.identification));
        ToastUtil.show("订单号已复制");
    }
}
