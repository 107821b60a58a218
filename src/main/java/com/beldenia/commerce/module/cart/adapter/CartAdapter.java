/*
 * Lists cart orders in a RecyclerView and applies one selection rule. When selectable is false,
 * any order with a nonzero status is forced unselected. The same flag goes to each CartViewHolder
 * as its statusShown argument. setOrders and setSelectable do not notify the adapter, so callers
 * must refresh the list themselves.
 */
package com.beldenia.commerce.module.cart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter {
    private boolean selectable = false;
    private List<CommerceOrderedModel> orders;

    public CommerceOrderedModel getOrder(int index) {
        return orders.get(index);
    }

    /**
     * Orders with a nonzero status are cleared whatever select is, unless selectable is set. With
     * statuses [0, 2], selectAll(true) gives [true, false]. There is no null check here, so
     * setOrders must have been called first.
     */
    public void selectAll(boolean select) {
        for (int i = 0; i < orders.size(); i++) {
            if (!selectable && orders.get(i).getStatus() != 0) {
                orders.get(i).setSelect(false);
            } else {
                orders.get(i).setSelect(select);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the list reference as given, without notifying the adapter; its elements are later
     * read as CommerceOrderedModel.
     */
    public void setOrders(List orders) {
        this.orders = orders;
    }

    /**
     * Unlike selectAll, this only clears selections and never sets them. It also does not redraw,
     * so visible rows keep their old icons until the list is notified.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (orders == null)
            return;
        for (int i = 0; i < orders.size(); i++) {
            if (!selectable && orders.get(i).getStatus() != 0) {
                orders.get(i).setSelect(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (orders == null)
            return 0;
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartViewHolder viewHolder = (CartViewHolder) holder;

        // The adapter's selectable flag becomes the holder's statusShown flag, which suppresses
        // the status label.
        viewHolder.bind(getOrder(position), selectable);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_cart_main, parent, false);
        CartViewHolder holder = new CartViewHolder(view);
        return holder;
    }
}
