/*
 * Shows the signed-in user's orders in five tabs, "all" plus four status filters, over a ViewPager
 * whose pages the pager adapter owns. Selecting a tab points the current* fields at that page's
 * list, refresh layout, empty view and paging state. The scroll listener, onRefresh and
 * updateEmptyState then act on whichever tab is visible. A tab loads on its first selection, then
 * pages backwards by updatedAt as the user scrolls. A per-page request counter drops responses
 * that a later refresh has overtaken.
 */
package com.beldenia.commerce.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.beldenia.commerce.R;
import com.beldenia.commerce.common.CommerceSwipeBackActivity;
import com.beldenia.commerce.callback.CommerceCallback;
import com.beldenia.commerce.module.order.adapter.OrderListAdapter;
import com.beldenia.commerce.module.order.adapter.OrderPagerAdapter;
import com.beldenia.commerce.module.order.model.OrderPageModel;
import com.beldenia.commerce.module.order.model.OrderedModel;

import java.util.Date;
import java.util.List;

public class OrderMainActivity extends CommerceSwipeBackActivity implements TabLayout.OnTabSelectedListener,SwipeRefreshLayout.OnRefreshListener{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private RecyclerView currentRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrderPageModel currentState;
    private OrderListAdapter currentAdapter;
    private View emptyView;
    /**
     * Asks for the next page whenever the last item becomes fully visible. loadOrders ignores the
     * call while a load is running or the page has no more data, so repeated scroll events are
     * harmless.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                loadOrders(currentAdapter,swipeRefreshLayout,getWindow().getDecorView(),currentState);
            }
        }
    };

    /**
     * position picks the tab to open on, from 0 for "all" to 4.
     */
    public static void launch(Context context, int position){
        Intent intent = new Intent(context,OrderMainActivity.class);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_main);
        bindViews();
        setupTabs();
        setupInitialTab();
    }

    private void setupInitialTab(){
        tabLayout.addOnTabSelectedListener(this);
        int position = getIntent().getIntExtra("position",0);
        // Tab 0 is already selected once setupWithViewPager has run, so selecting it again does
        // not reach onTabSelected. For position 0 the handler is therefore called directly.
        tabLayout.getTabAt(position).select();
        pagerAdapter.resetPages();
        if(position == 0){
            onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
        }
    }
    private void setupTabs(){
        pagerAdapter = new OrderPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.getTabAt(0).setText("全部");
        tabLayout.getTabAt(1).setText("待付款");
        tabLayout.getTabAt(2).setText("待发货");
        tabLayout.getTabAt(3).setText("待收货");
        tabLayout.getTabAt(4).setText("待评价");
    }
    private void bindViews(){
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
    }
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Detach from the previous tab's list first, so only the visible tab's list can trigger
        // paging.
        if(null != currentRecyclerView)currentRecyclerView.removeOnScrollListener(scrollListener);
        currentRecyclerView = pagerAdapter.getRecyclerView(tab.getPosition());
        // The page for this tab may not have its views yet; in that case the current* fields stay
        // on the previous tab.
        if(null == currentRecyclerView)return;
        swipeRefreshLayout = pagerAdapter.getRefreshLayout(tab.getPosition());
        currentState = pagerAdapter.getPageModel(tab.getPosition());
        emptyView = pagerAdapter.getEmptyView(tab.getPosition());
        currentAdapter = (OrderListAdapter) currentRecyclerView.getAdapter();
        swipeRefreshLayout.setOnRefreshListener(this);
        // Removing before adding keeps the listener from being registered twice when the same page
        // is selected again.
        currentRecyclerView.removeOnScrollListener(scrollListener);
        currentRecyclerView.addOnScrollListener(scrollListener);

        // A null lastUpdatedAt means this tab has never loaded, so the first selection shows the
        // spinner and fetches.
        if(currentState.lastUpdatedAt==null){
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onRefresh() {
        // Clearing the cursor restarts at the newest orders, and resetting loading lets this call
        // go ahead even while a page load is in flight. Bumping request makes that older in-flight
        // response fail the request check and be discarded.
        currentState.lastUpdatedAt=null;
        currentState.loading=false;
        currentState.request++;
        currentState.noMore = false;
        loadOrders(currentAdapter,swipeRefreshLayout,getWindow().getDecorView(),currentState);
    }
    private void loadOrders(final OrderListAdapter adapter, final SwipeRefreshLayout swipeRefreshLayout, final View content, final OrderPageModel pageModel){
        if(pageModel.loading||pageModel.noMore){
            return;
        }
        pageModel.loading = true;
        // This request's number is captured for the callback. Any later refresh or load changes
        // pageModel.request, so only the newest response is applied.
        final int request = ++pageModel.request;
        // The inline loading indicator is shown only when paging (cursor set); a fresh load relies
        // on the swipe spinner instead.
        if(pageModel.lastUpdatedAt!=null){
            content.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }else{
            content.findViewById(R.id.loading).setVisibility(View.GONE);
        }
        OrderRemote.fetchOrders(pageModel.statusFilter, pageModel.lastUpdatedAt, pageModel.pageSize, new CommerceCallback() {
            @Override
            public void onResult(List result, AVException error) {
                if (request != pageModel.request) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                pageModel.loading = false;
                // noMore defaults to true and is cleared only when a full page arrives. With a
                // page size of 10, receiving 10 keeps paging on, while receiving 7, an empty list
                // or an error stops it until the next refresh.
                pageModel.noMore = true;
                content.findViewById(R.id.loading).setVisibility(View.GONE);
                // A null cursor means this response is a fresh first page, so old rows are cleared
                // before adding.
                if (pageModel.lastUpdatedAt == null) {
                    adapter.clearOrders();
                }
                if (result != null) {
                    if (result.size() == pageModel.pageSize) {
                        pageModel.noMore = false;
                    }
                    if (result.size() > 0) {
                        // Results come newest first, so the last row's updatedAt is the oldest and
                        // becomes the cursor for the next, older page.
                        pageModel.lastUpdatedAt = ((OrderedModel) result.get(result.size() - 1)).updatedAt;
                        // The first row is the newest, and its time feeds the forward cursor used
                        // by fetchActiveOrders.
                        OrderRemote.saveLastRequestTime(((OrderedModel) result.get(0)).updatedAt);
                    }else{
                        // An empty result still gets a non-null cursor, so onTabSelected will not
                        // treat this tab as never loaded and fetch it again.
                        pageModel.lastUpdatedAt = new Date();
                    }
                    adapter.addOrders(result);
                }
                adapter.notifyDataSetChanged();
                updateEmptyState();
            }
        });
    }
    /**
     * Toggles the empty view of the currently selected tab only.
     */
    public void updateEmptyState(){
        if(currentAdapter.getItemCount()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * Same check as updateEmptyState but for any tab by position, independent of the current*
     * fields.
     */
    public void updateTabEmptyState(int position){
        if(pagerAdapter.getRecyclerView(position).getAdapter().getItemCount()==0){
            pagerAdapter.getEmptyView(position).setVisibility(View.VISIBLE);
        }else{
            pagerAdapter.getEmptyView(position).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an activity started from here with request code 30000 returns RESULT_OK, this
        // screen closes too.
        if(requestCode == 30000 && resultCode == RESULT_OK){
            finish();
        }
    }
}
