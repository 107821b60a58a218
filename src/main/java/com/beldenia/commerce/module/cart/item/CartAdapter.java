/*
 * Binds cart items to CartViewHolder rows and holds edit mode, which decides whether items with a
 * nonzero status may be selected. The activity sets the list and the mode and then calls
 * notifyDataSetChanged itself; only selectAll notifies on its own. The list is kept by reference,
 * so selection flags changed here or in the rows are what the activity reads when it sums the
 * panel.
 */
package com.beldenia.commerce.module.cart.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.model.order.CommerceOrderedModel;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter {

    /**
     * Null until setItems is called; getItemCount reports 0 until then.
     */
    private List<CommerceOrderedModel> items;

    private boolean editMode = false;

    public CartAdapter() {

    }

    public CommerceOrderedModel getItem(int position) {
        return items.get(position);
    }

    /**
     * Outside edit mode, rows with a nonzero status are set to unselected whatever the flag, so
     * "select all" never selects them.
     */
    public void selectAll(boolean selectAll) {
        for (int i = 0; i < items.size(); i++) {
            // 非编辑状态下，状态不为0的商品不可选；
            if (editMode || items.get(i).getStatus() == 0) {
                items.get(i).setSelect(selectAll);
            } else {
                items.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the list itself, not a copy, so changes to its items are shared with the caller.
     */
    public void setItems(List list) {
        items = list;
    }

    /**
     * Entering edit mode leaves all selections as they are; leaving it clears the selection of
     * rows whose status is not 0 and keeps the rest.
     */
    public void setEditMode(boolean enable) {
        editMode = enable;
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!editMode) {
                if (items.get(i).getStatus() != 0) {
                    items.get(i).setSelect(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Passes the current mode to every bind, so a mode change shows only after the activity calls
     * notifyDataSetChanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartViewHolder cartViewHolder = (CartViewHolder) holder;
        cartViewHolder.bind(getItem(position), editMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View view = mInflater.inflate(R.layout.view_holder_cart_main, parent, false);
        CartViewHolder holder = new CartViewHolder(view);
        return holder;
    }
}
