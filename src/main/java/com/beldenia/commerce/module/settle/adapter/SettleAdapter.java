/*
 * Lays out the checkout screen as one list: the delivery address row first, the payment choice row
 * second, one row per ordered item after that, and a totals row last. The view type of each row is
 * its own position, and both view creation and binding pick the holder from it. Items map to list
 * index position minus 2. The holders keep the address and the payment choice: the address is held
 * here and passed on, and the payment choice lives in the static field of the payment holder.
 */
package com.beldenia.commerce.module.settle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;
import com.beldenia.commerce.module.settle.viewholder.CommerceItemHolder;
import com.beldenia.commerce.module.settle.viewholder.DeliveryAddressHolder;
import com.beldenia.commerce.module.settle.viewholder.PaymentHolder;
import com.beldenia.commerce.module.settle.viewholder.StatisticsHolder;

import java.util.List;

/**
 * Positions run 0 = address, 1 = payment, 2 to size+1 = items, size+2 = totals. An empty list
 * gives three rows, and position 2 is then the totals row.
 */
public class SettleAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the caller's list, not a copy, so the item rows and totals reflect that list each
     * time a row binds.
     */
    private List<CommerceOrderedModel> commerceList;
    /**
     * Null until the caller sets one; both the address row and the totals row handle null.
     */
    private DeliveryAddressModel deliveryAddress;

    public SettleAdapter(List<CommerceOrderedModel> list) {
        commerceList = list;
    }

    public DeliveryAddressModel getDeliveryAddress() {
        return deliveryAddress;
    }

    /**
     * Uses the static selection shared by every PaymentHolder, which starts at 0, as the index
     * into the payment name table.
     */
    public String getPaymentName() {
        return OrderStatus.paymentNames[PaymentHolder.selectedPayment];
    }

    public void setDeliveryAddress(DeliveryAddressModel deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per item. For example, 2 items give 5 rows.
        return commerceList.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position and the casts in onBindViewHolder match the holder built for that type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The order of the checks matters: positions 0 and 1 are tested before the last position,
        // so with an empty list position 2 falls to the totals branch.
        if (position == 0) {
            DeliveryAddressHolder addressHolder = (DeliveryAddressHolder) holder;
            addressHolder.bind(deliveryAddress, true);
        } else if (position == 1) {
            PaymentHolder paymentHolder = (PaymentHolder) holder;
            paymentHolder.bind();
        } else if (position == getItemCount() - 1) {
            StatisticsHolder statisticsHolder = (StatisticsHolder) holder;
            statisticsHolder.bind(commerceList, deliveryAddress);
        } else {
            CommerceItemHolder commerceHolder = (CommerceItemHolder) holder;
            // The last item row hides its divider. With 2 items, position 3 equals 5 - 2 and binds
            // list index 1 with GONE, while position 2 binds index 0 with VISIBLE.
            if (position == getItemCount() - 2) {
                commerceHolder.bind(commerceList.get(position - 2), View.GONE);
            } else {
                commerceHolder.bind(commerceList.get(position - 2), View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The same position tests as in binding, applied to the view type, which is the position.
        if (viewType == 0) {
            //地址
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settle_viewholder_delivery, parent, false);
            holder = new DeliveryAddressHolder(view);
        } else if (viewType == 1) {
            //支付
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settle_viewholder_payment, parent, false);
            holder = new PaymentHolder(view);
        } else if (viewType == getItemCount() - 1) {
            //统计
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settle_viewholder_statistics, parent, false);
            holder = new StatisticsHolder(view);
        } else {
            //商品
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settle_viewholder_commerce, parent, false);
            holder = new CommerceItemHolder(view);
        }
        return holder;
    }
}
