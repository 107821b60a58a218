/*
 * Shows the average rating of a set of reviews as animated stars and as a percentage line.
 */
package com.beldenia.commerce.module.evaluate.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.helper.PriceFormatter;
import com.beldenia.commerce.module.evaluate.model.EvaluateLevelModel;
import com.beldenia.commerce.module.evaluate.view.StarLevelView;

public class EvaluateLevelHolder extends RecyclerView.ViewHolder{
    public EvaluateLevelHolder(View itemView) {
        super(itemView);
    }

    public void bindLevel(EvaluateLevelModel model){
        TextView des = (TextView)itemView.findViewById(R.id.star_des);
        StarLevelView starLevelView = (StarLevelView)itemView.findViewById(R.id.adapter_star_level);
        // totalLevel is a sum of star scores over totalNum reviews. For example, 45 over 10 gives
        // 4.5 stars, and the line below gives 45*20/10 = 90, since one star counts as 20 percent.
        starLevelView.setLevelWithAnimation((float)model.totalLevel / (float)model.totalNum);
        des.setText(PriceFormatter.formatOneDecimal((float)(model.totalLevel * 20) / (float)model.totalNum) + "% 好评");
    }

}
