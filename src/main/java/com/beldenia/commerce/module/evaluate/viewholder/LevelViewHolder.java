/*
 * Shows the overall rating of all reviews as an animated star level and a positive-review
 * percentage, both derived from the total star count and the number of reviews.
 */
package com.beldenia.commerce.module.evaluate.viewholder;

import aa.PriceFormatter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.evaluate.model.EvaluateLevelModel;
import com.beldenia.commerce.module.evaluate.view.StarLevelView;

public class LevelViewHolder extends RecyclerView.ViewHolder {

    public LevelViewHolder(View view) {
        super(view);
    }

    public void bindLevel(EvaluateLevelModel model) {
        TextView des = itemView.findViewById(R.id.star_des);
        StarLevelView levelView = itemView.findViewById(R.id.adapter_star_level);
        // Average stars = totalLevel / totalNum, for example 45 / 10 = 4.5; totalNum of zero shows
        // zero.
        levelView.setLevelWithAnimation(model.totalNum == 0 ? 0f : (float) model.totalLevel / model.totalNum);
        // Scales the average by 20 so that five stars reads as 100. For example, 45 stars over 10
        // reviews gives 900 / 10 = 90, and zero reviews shows 0.
        des.setText(PriceFormatter.formatPercent(model.totalNum == 0 ? 0f : (float) (model.totalLevel * 20) / model.totalNum) + "% 好评");
    }
}
