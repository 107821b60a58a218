package com.beldenia.commerce.ui.main.adapter.item;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.model.CommerceModel;

import java.util.List;

/**
 * Horizontal row of recommended commodities.
 */
public class RecommendItem extends HomeItem {
    private List<CommerceModel> models;

    public RecommendItem(List<CommerceModel> models) {
        this.models = models;
    }

    @Override
    public int getLayout() {
        return R.layout.commerce_home_hlist;
    }

    @Override
    public void bind(View itemView) {
        ((TextView) itemView.findViewById(R.id.commerce_home_title)).setText("精品推荐");
        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.commerce_home_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new CommodityCells.Adapter(models));
    }
}
