/*
 * Lays out the order settlement screen as one list: a delivery address row, a payment method row,
 * one row per ordered item, and a closing totals row. Each row's kind depends only on its
 * position, and getItemViewType returns the position so that onCreateViewHolder and
 * onBindViewHolder make the same choice. The address stored here goes to both the address row and
 * the totals row. The chosen payment method is kept in a static field of PaymentMethodViewHolder.
 */
package com.beldenia.commerce.module.settle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;
import com.beldenia.commerce.module.settle.delivery.model.DeliveryAddressModel;
import com.beldenia.commerce.module.settle.viewholder.CommerceViewHolder;
import com.beldenia.commerce.module.settle.viewholder.DeliveryAddressViewHolder;
import com.beldenia.commerce.module.settle.viewholder.PaymentMethodViewHolder;
import com.beldenia.commerce.module.settle.viewholder.StatisticsViewHolder;

import java.util.List;

import payment.PaymentMethodNames;

public class SettleMainAdapter extends RecyclerView.Adapter {
    /**
     * Ordered items, shown from position 2 on; it must not be null, because getItemCount reads its
     * size.
     */
    private List<CommerceOrderedModel> commerceList;
    /**
     * Null until setDeliveryAddress is called; the address row and the totals row both treat null
     * as no address chosen.
     */
    private DeliveryAddressModel deliveryAddress;

    public SettleMainAdapter(List<CommerceOrderedModel> commerceList) {
        this.commerceList = commerceList;
    }

    public DeliveryAddressModel getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getPaymentMethodName() {
        // Reads the static index set by the payment row that was clicked last, 0 until any click.
        return PaymentMethodNames.names[PaymentMethodViewHolder.selectedIndex];
    }

    public void setDeliveryAddress(DeliveryAddressModel data) {
        deliveryAddress = data;
    }

    @Override
    public int getItemCount() {
        // Three fixed rows surround the items: with two items the count is 5, positions 2 and 3
        // are items and 4 is totals; with no items it is 3 and position 2 is totals.
        return commerceList.size() + 3;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The last-row test comes before the item branch, so an empty list binds totals at
        // position 2 instead of reading item 0; items bind at index position minus 2, and the row
        // just before totals hides its divider.
        if (position == 0)
            ((DeliveryAddressViewHolder) holder).bind(deliveryAddress, true);
        else if (position == 1)
            ((PaymentMethodViewHolder) holder).bind();
        else if (position == getItemCount() - 1)
            ((StatisticsViewHolder) holder).bind(commerceList, deliveryAddress);
        else {
            ((CommerceViewHolder) holder).bind(commerceList.get(position - 2),
                    (position == getItemCount() - 2) ? View.GONE : View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position is its own view type, so viewType can be tested like a position, and the
        // branches must match those in onBindViewHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settle_viewholder_delivery, parent, false);
            return new DeliveryAddressViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settle_viewholder_payment, parent, false);
            return new PaymentMethodViewHolder(view);
        } else if (viewType == getItemCount() - 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settle_viewholder_statistics, parent, false);
            return new StatisticsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settle_viewholder_commerce, parent, false);
            return new CommerceViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own type, so a holder is only reused at the
        // same position.
        return position;
    }
}
