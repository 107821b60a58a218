/*
 * Lists the items of one order, one row per entry in order.list, each shown by an
 * OrderedItemHolder inflated from the choose-commerce layout.
 */
package com.beldenia.commerce.module.evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.holder.OrderedItemHolder;
import com.beldenia.commerce.module.order.model.OrderedModel;

public class ChooseCommerceAdapter extends RecyclerView.Adapter {
    private OrderedModel order;
    /**
     * Only the reference to the order is kept, so the row count follows order.list; after changing
     * that list the caller must notify the adapter.
     */
    public ChooseCommerceAdapter(OrderedModel order) {
        this.order = order;
    }

    @Override
    public int getItemCount() {
        return order.list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OrderedItemHolder)holder).bindOrderedModel(order.list.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_evaluate_choose_commerce, parent, false);
        return new OrderedItemHolder(view);
    }
}
