/*
 * Binds a recommendation row: a horizontal list of commodities plus a title area. The nested
 * RecommendItemAdapter is built once with fixed cell sizes derived from the screen width. Each
 * bind then swaps its commodity list and refreshes it. Tapping the title opens
 * RecommendListActivity.
 */
package com.beldenia.commerce.module.main.adapter.holder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldenia.commerce.R;
import com.beldenia.commerce.activity.RecommendListActivity;
import com.beldenia.commerce.module.main.adapter.AdapterItem;
import com.beldenia.commerce.module.main.adapter.BaseViewHolder;
import com.beldenia.commerce.module.main.adapter.holder.pintuan.RecommendItemAdapter;
import com.beldenia.commerce.module.model.CommerceModel;

import java.util.List;

import mainitem.RecommendItem;

import uiutil.DimenUtil;
import uiutil.ScreenSize;

public class RecommendViewHolder extends BaseViewHolder implements View.OnClickListener{

    private RecyclerView recyclerView;
    private RecommendItemAdapter itemAdapter;

    public RecommendViewHolder(View itemView) {
        super(itemView);

        recyclerView = itemView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The cell width is half the screen minus 35 dp; with 1080 px and dpToPx(35) at 105, that
        // gives 435 px.
        int itemWidth = ScreenSize.width/2 - DimenUtil.dpToPx(35);
        // The height is 1.2 times the width less 20 dp; continuing the example with dpToPx(20) at
        // 60, (435 - 60) * 1.2 = 450 px.
        int itemHeight = (int)((itemWidth - DimenUtil.dpToPx(20))*1.2f);
        itemAdapter = new RecommendItemAdapter(itemWidth, itemHeight);
        recyclerView.setAdapter(itemAdapter);

        RelativeLayout titleLayout = itemView.findViewById(R.id.title);
        // Only the title is wired here; clicks on the list cells are handled inside the nested
        // adapter.
        titleLayout.setOnClickListener(this);
    }

    @Override
    protected void bind(AdapterItem item, int position) {
        RecommendItem recommendItem = (RecommendItem) item;
        List<CommerceModel> models = recommendItem.getCommodities();
        // The adapter is reused across binds, so the list is replaced and then fully refreshed.
        itemAdapter.setCommodities(models);
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        RecommendListActivity.start(v.getContext());
    }
}
