/*
 * Lays out an order's detail screen as one RecyclerView list: a trade-result row, a
 * delivery-address row, one row per ordered item, then a payment row and a time row. Each position
 * is its own view type, so onCreateViewHolder and onBindViewHolder branch on the same index rules
 * and must stay in step. A holder created for a position is cast back to that position's class
 * when bound. Item rows read orderModel.list, shifted past the two header rows.
 */
package com.beldenia.commerce.module.order.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.order.detail.viewholder.PaymentViewHolder;
import com.beldenia.commerce.module.order.detail.viewholder.TimeViewHolder;
import com.beldenia.commerce.module.order.detail.viewholder.TradeResultViewHolder;
import com.beldenia.commerce.module.order.model.OrderedModel;
import com.beldenia.commerce.module.settle.viewholder.CommerceViewHolder;
import com.beldenia.commerce.module.settle.viewholder.DeliveryAddressViewHolder;

public class OrderDetailAdapter extends RecyclerView.Adapter {

    private OrderedModel orderModel;

    public OrderDetailAdapter(OrderedModel orderModel) {
        this.orderModel = orderModel;
    }

    @Override
    public int getItemCount() {
        // Two header rows plus two footer rows give four fixed rows around the items. Example: 3
        // items give 7 rows: 0 trade result, 1 address, 2 to 4 items, 5 payment, 6 time.
        return orderModel.list.size() + 3 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type makes every row a distinct type, so
        // onCreateViewHolder can choose a layout from the index alone, and RecyclerView only
        // reuses a holder for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            TradeResultViewHolder tradeResultHolder = (TradeResultViewHolder) holder;
            tradeResultHolder.bindTradeResult(orderModel);
        } else if (position == 1) {
            DeliveryAddressViewHolder addressHolder = (DeliveryAddressViewHolder) holder;
            addressHolder.bind(orderModel.deliveryAddress, false);
        } else if (position == getItemCount() - 1) {
            TimeViewHolder timeHolder = (TimeViewHolder) holder;
            timeHolder.bindTime(orderModel);
        } else if (position == getItemCount() - 2) {
            PaymentViewHolder paymentHolder = (PaymentViewHolder) holder;
            paymentHolder.bindPayment(orderModel);
        } else {
            CommerceViewHolder commerceHolder = (CommerceViewHolder) holder;
            // Subtracting the two header rows maps position 2 to list index 0.
            commerceHolder.bind(orderModel.list.get(position - 1 - 1), View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_trade_result, parent, false);
            return new TradeResultViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settle_viewholder_delivery, parent, false);
            return new DeliveryAddressViewHolder(view);
        } else if (viewType == getItemCount() - 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_view_holder_time, parent, false);
            return new TimeViewHolder(view);
        } else if (viewType == getItemCount() - 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_view_holder_payment, parent, false);
            return new PaymentViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settle_viewholder_commerce, parent, false);
            return new CommerceViewHolder(view);
        }
    }
}
