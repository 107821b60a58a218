package com.beldenia.commerce.ui.main.adapter.item;

import android.view.View;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.model.CommerceModel;

/**
 * Two commodities side by side; the second may be null. A title, when set, shows above them.
 */
public class ModelPairItem extends HomeItem {
    private CommerceModel first;
    private CommerceModel second;
    private String title;

    public ModelPairItem(CommerceModel first, CommerceModel second) {
        this.first = first;
        this.second = second;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayout() {
        return R.layout.commerce_home_pair;
    }

    @Override
    public void bind(View itemView) {
        TextView titleText = (TextView) itemView.findViewById(R.id.commerce_home_title);
        if (title == null) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        CommodityCells.bind(itemView.findViewById(R.id.commerce_home_cell1), first);
        CommodityCells.bind(itemView.findViewById(R.id.commerce_home_cell2), second);
    }
}
