/*
 * Base type for every main-page row holder, which the adapter fills through bind.
 */
package com.beldenia.commerce.module.main.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called with the row's item and its adapter position; each subclass casts the item to its own
     * item type.
     */
    protected abstract void bind(AdapterItem item, int position);

}
