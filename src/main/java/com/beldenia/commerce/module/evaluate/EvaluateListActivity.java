/*
 * Shows evaluations for one product, loaded page by page with the last row's updatedAt as the
 * cursor. Loading starts from initView, continues when the list is scrolled to its last fully
 * visible item, and restarts on pull to refresh. The loading and noMore flags gate loadEvaluates.
 * requestId lets only the latest request's result apply, so a refresh started while a page is in
 * flight discards the older page.
 */
package com.beldenia.commerce.module.evaluate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.beldenia.commerce.R;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.module.evaluate.adapter.EvaluateListAdapter;
import com.beldenia.commerce.module.evaluate.model.EvaluateContentModel;
import com.beldenia.commerce.module.evaluate.model.EvaluateLevelModel;
import com.beldenia.commerce.module.model.CommerceModel;

import java.util.Date;
import java.util.List;

public class EvaluateListActivity extends CommerceSwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    private EvaluateLevelModel levelModel;
    private RecyclerView recyclerView;
    private EvaluateListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Also serves as the full-page threshold: a page of exactly this size means more may follow.
     */
    private int pageSize = 10;
    private LinearLayoutManager layoutManager;
    private boolean noMore = false;
    /**
     * Null means the next load is the first page. It also decides whether the footer spinner shows
     * and whether existing rows are cleared.
     */
    private Date lastTime;
    private boolean loading = false;
    private CommerceModel commerceModel;
    private int requestId = 0;

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With an empty list both sides are -1 (no completely visible item, and a count of
                // 0), so scrolling an empty list also requests a load. The loading and noMore
                // guards filter out repeats.
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                    loadEvaluates();
                }
            }
        });
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EvaluateListAdapter();
        recyclerView.setAdapter(adapter);
        // levelModel must already be read from the intent, which onCreate does before calling
        // initView.
        adapter.setLevelModel(levelModel);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.commerce_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first page loads here, so commerceModel has to be set before initView runs.
        loadEvaluates();
    }

    private void loadEvaluates() {
        if (loading) {
            return;
        }
        if (noMore) return;
        loading = true;
        if (lastTime != null) {
            // Only later pages show the footer spinner; the first page shows none.
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
        final int request = ++requestId;
        EvaluateManager.fetchEvaluates(commerceModel, pageSize, lastTime, new CommerceCallback<EvaluateContentModel>() {
            @Override
            public void onResult(List<EvaluateContentModel> list, AVException e) {
                // A newer request (e.g. a refresh) supersedes this one.
                if (request != requestId) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                // The end of the list is assumed until a full page arrives. With pageSize 10, a
                // page of 7 stops further loads until a refresh.
                noMore = true;
                findViewById(R.id.loading).setVisibility(View.GONE);
                if (lastTime == null) {
                    // A first-page result replaces the existing rows, which is how a refresh swaps
                    // the content.
                    adapter.clearEvaluates();
                }
                // A null list leaves the rows as they are and noMore true, so scrolling loads
                // nothing more until a refresh.
                if (list != null) {
                    if (list.size() == pageSize) {
                        noMore = false;
                    }
                    if (list.size() > 0) {
                        // The last row's updatedAt becomes the cursor for the next page. An empty
                        // page leaves the cursor unchanged.
                        lastTime = list.get(list.size() - 1).updatedAt;
                    }
                    adapter.addEvaluates(list);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    public static void start(Context context, EvaluateLevelModel levelModel, CommerceModel commerceModel) {
        Intent intent = new Intent(context, EvaluateListActivity.class);
        intent.putExtra("commerce", commerceModel);
        intent.putExtra("level", levelModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_list);
        levelModel = (EvaluateLevelModel) getIntent().getExtras().getSerializable("level");
        commerceModel = (CommerceModel) getIntent().getExtras().getSerializable("commerce");
        initView();
        initScrollListener();
    }

    @Override
    public void onRefresh() {
        // Resetting loading lets the refresh start even while a page is in flight. The new
        // requestId makes that older callback return early.
        lastTime = null;
        loading = false;
        noMore = false;
        loadEvaluates();
    }
}
