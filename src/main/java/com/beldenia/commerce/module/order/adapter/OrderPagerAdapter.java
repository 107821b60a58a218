/*
 * Builds the five pages of the order screen up front and keeps them for the pager's lifetime. Each
 * page has its own RecyclerView, SwipeRefreshLayout, OrderListAdapter and OrderPageModel.
 * instantiateItem only attaches a prebuilt page and destroyItem only detaches it, so a page's list
 * and paging state survive being swiped away. All five list adapters share the listAdapters array,
 * which lets a change made in one tab reach the others. The context passed in must be an
 * OrderMainActivity, because each adapter is cast to it and reports empty states to it.
 */
package com.beldenia.commerce.module.order.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldenia.commerce.R;
import com.beldenia.commerce.constant.OrderStatus;
import com.beldenia.commerce.module.order.OrderMainActivity;
import com.beldenia.commerce.module.order.model.OrderPageModel;

public class OrderPagerAdapter extends PagerAdapter {
    /**
     * The three arrays are parallel: index i holds the view, the list adapter and the paging state
     * of tab i.
     */
    private View[] pageViews = new View[5];
    private OrderListAdapter[] listAdapters = new OrderListAdapter[5];
    private OrderPageModel[] pageModels = new OrderPageModel[5];

    public OrderPagerAdapter(Context context) {
        for (int i = 0; i < pageViews.length; i++) {
            if (pageViews[i] == null) {
                // Inflated without a parent, because the pager adds the view later in
                // instantiateItem with match-parent sizes.
                pageViews[i] = LayoutInflater.from(context).inflate(R.layout.order_pager_adapter_recyclerview, null);
                pageModels[i] = new OrderPageModel();

                // Page 0 has an empty status filter; page i filters on statuses[i - 1], so pages 1
                // to 4 cover statuses 0 to 3.
                if (i > 0) {
                    pageModels[i].statusFilter = OrderStatus.statuses[i - 1];
                } else {
                    pageModels[i].statusFilter = "";
                }

                RecyclerView recyclerView = (RecyclerView) pageViews[i].findViewById(R.id.recyclerView);
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) pageViews[i].findViewById(R.id.swipeRefreshLayout);
                swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.commerce_color));

                // Passes the listAdapters array itself while it is still being filled; by the time
                // any adapter reads it, this loop has stored all five entries.
                listAdapters[i] = new OrderListAdapter(i, listAdapters,(OrderMainActivity)context);
                recyclerView.setAdapter(listAdapters[i]);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
            }
        }

    }

    /**
     * Clears every tab's orders and paging state: the last update marker and the loading and
     * no-more flags. The lists redraw only when they are notified.
     */
    public void resetPages() {
        for (int i = 0; i < listAdapters.length; i++) {
            listAdapters[i].clearOrders();
            pageModels[i].lastUpdatedAt = null;
            pageModels[i].loading = false;
            pageModels[i].noMore = false;
        }
    }

    public View getEmptyView(int index) {
        return pageViews[index].findViewById(R.id.empty_layout);
    }

    public RecyclerView getRecyclerView(int position) {
        if (pageViews[position] == null)
            return null;

        return (RecyclerView) pageViews[position].findViewById(R.id.recyclerView);
    }

    public SwipeRefreshLayout getRefreshLayout(int index) {
        return (SwipeRefreshLayout) pageViews[index].findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The page view stays in pageViews after it is detached. Turning its refresh indicator off
        // here means it is not still spinning when the page is attached again.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) pageViews[position].findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshing(false);
    }

    public OrderPageModel getPageModel(int position) {
        return pageModels[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (pageViews == null) {
            pageViews = new View[5];
            pageModels = new OrderPageModel[5];
        }
        // Adds the page built in the constructor instead of inflating a new one.
        container.addView(pageViews[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return pageViews[position];
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Identity works here because instantiateItem returns the page view itself as the key
        // object.
        return v == o;
    }
}
