/*
 * Shows a product's evaluations under an optional summary header. When a level model is set,
 * position 0 is an EvaluateLevelHolder and every evaluation moves down one place; otherwise every
 * row is a CommentHolder. The add, clear and set methods only change data, so the caller must
 * notify the adapter afterwards.
 */
package com.beldenia.commerce.module.evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.holder.CommentHolder;
import com.beldenia.commerce.module.evaluate.holder.EvaluateLevelHolder;
import com.beldenia.commerce.module.evaluate.model.EvaluateContentModel;
import com.beldenia.commerce.module.evaluate.model.EvaluateLevelModel;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListAdapter extends RecyclerView.Adapter{
    private List<EvaluateContentModel> evaluates = new ArrayList<>();
    private EvaluateLevelModel levelModel;

    /**
     * Appends to the existing rows, so successive pages build one list; clearEvaluates empties it
     * before a fresh load.
     */
    public void addEvaluates(List<EvaluateContentModel> contentModelList){
        this.evaluates.addAll(contentModelList);
    }

    public void clearEvaluates() {
        this.evaluates.clear();
    }

    public void setLevelModel(EvaluateLevelModel levelModel) {
        this.levelModel = levelModel;
    }

    @Override
    public int getItemCount() {
        // Example: with a header and three evaluations the count is 4.
        int count = 0;
        if (levelModel != null) {
            count = 1;
        }
        if (evaluates == null) {
            return count;
        } else {
            return count + evaluates.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header and 1 a comment; onCreateViewHolder inflates a different
        // layout for each type.
        if (levelModel != null && position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((EvaluateLevelHolder)holder).bindLevel(levelModel);
        } else {
            // the level header occupies position 0 only when present
            if (levelModel != null) {
                // Example: with a header, position 2 shows evaluates index 1.
                position--;
            }
            ((CommentHolder)holder).bindComment(evaluates.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_level_viewholder, parent, false);
            return new EvaluateLevelHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_content_item, parent, false);
            return new CommentHolder(view);
        }
    }
}
