/*
 * Uses EvaluateImageAdapter's image paths but shows exactly one item per path, each built as a
 * CommerceEvaluateViewHolder from the evaluate_add_img_item layout.
 */
package com.beldenia.commerce.module.detail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.detail.viewholder.CommerceEvaluateViewHolder;
import com.beldenia.commerce.module.evaluate.adapter.EvaluateImageAdapter;

public class CommerceEvaluateAdapter extends EvaluateImageAdapter {
    public CommerceEvaluateAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count equals the number of paths with no extra add slot, so three paths show three
        // items.
        return getImagePaths().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.evaluate_add_img_item, parent, false);
        CommerceEvaluateViewHolder holder = new CommerceEvaluateViewHolder(view);
        return holder;
    }
}
