/*
 * Drives a RecyclerView from a list of HomeItem objects. Each item supplies its layout id, which
 * serves as the view type and as the resource inflated in onCreateViewHolder. The item then binds
 * itself onto the inflated view. Holders are plain anonymous ViewHolders with no state.
 */
package com.beldenia.commerce.ui.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.ui.main.adapter.item.HomeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the shop home: top banner, classes, recommendations, then commodities two per row.
 * The view type of a row is its layout id.
 */
public class CommerceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomeItem> items = new ArrayList<>();

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItem(HomeItem item) {
        // addItem does not notify. Callers add a batch and then call notifyDataSetChanged, as
        // search does.
        items.add(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row the parent's layout
        // params without adding it.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder.itemView);
    }
}
