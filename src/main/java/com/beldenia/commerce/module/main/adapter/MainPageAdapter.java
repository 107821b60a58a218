/*
 * Backs the main page's vertical list with an ordered list of row items plus an optional footer
 * that always sits one past the last item. Positions below items.size() map to list entries and
 * use each entry's own type, while position items.size() maps to the footer with view type 100.
 * Holders are built from that type by ViewHolderFactory, and binding passes the same position back
 * through getItem.
 */
package com.beldenia.commerce.module.main.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mainholder.ViewHolderFactory;
import mainitem.FooterItem;

public class MainPageAdapter extends RecyclerView.Adapter {

    private ArrayList<AdapterItem> items = new ArrayList<>();
    /**
     * When null, the list shows no footer row and the count equals items.size().
     */
    private FooterItem footerItem;

    public void addItem(AdapterItem item){
        items.add(item);
        // The new item is at the last index, e.g. with 3 items before the add it lands at position
        // 3 and one row is announced there.
        notifyItemRangeInserted(items.size()-1, 1);
    }

    public void clear(){
        items.clear();
        notifyDataSetChanged();
    }

    public AdapterItem getItem(int index){
        // Index items.size() is the slot right after the last item, which the footer takes.
        if (index == items.size()){
            return footerItem;
        }
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        if (footerItem == null){
            return items.size();
        }
        // One extra row for the footer, e.g. 4 items give a count of 5.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()){
            // view type of the footer
            return 100;
        }
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds only if every type the factory creates extends BaseViewHolder.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        baseViewHolder.bind(getItem(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(parent, viewType);
    }
}
