/*
 * Specialises the evaluation image adapter for the detail module. Rows are inflated from the
 * evaluate_add_img_item layout but bound through AddImageViewHolder, and the row count follows the
 * base class's stored image paths.
 */
package com.beldenia.commerce.module.detail.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.holder.AddImageViewHolder;
import com.beldenia.commerce.module.evaluate.adapter.AddImageAdapter;

public class DetailAddImageAdapter extends AddImageAdapter {


    public DetailAddImageAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_add_img_item, parent, false);
        return new AddImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // There is one row per stored path, so even an empty path entry takes a row;
        // AddImageViewHolder draws that row as the add-image icon.
        return getImagePaths().size();
    }
}
