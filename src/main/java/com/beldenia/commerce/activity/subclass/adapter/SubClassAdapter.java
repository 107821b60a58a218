/*
 * Builds every pager page up front: a leading page with no sub class, then one page per sub class,
 * each with a vertical RecyclerView inside a SwipeRefreshLayout. Callers reach a page's list,
 * refresh layout, PageState and overlay views by pager position. The pageViews and pageStates
 * arrays use the same indices as those positions. instantiateItem and destroyItem only attach and
 * detach these prebuilt views, so each page keeps its view and state across swipes.
 */
package com.beldenia.commerce.activity.subclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.beldenia.commerce.R;
import com.beldenia.commerce.module.main.adapter.MainPageAdapter;
import com.beldenia.commerce.module.model.CommerceSubClassModel;

import java.util.List;

import l9.PageState;

public class SubClassAdapter extends PagerAdapter {
    private View[] pageViews;
    private List<CommerceSubClassModel> subClasses;
    private PageState[] pageStates;

    public SubClassAdapter(Context context, List<CommerceSubClassModel> subClasses) {
        this.subClasses = subClasses;
        // The fields are still null when the constructor runs, so both arrays are sized to
        // getCount(). Three sub classes give four slots; a null list gives zero slots, and the
        // loop builds no page.
        if (pageViews == null) {
            pageViews = new View[getCount()];
            pageStates = new PageState[getCount()];
        }
        for (int i = 0; i < pageViews.length; i++) {
            if (pageViews[i] == null) {
                // The view is inflated without a parent; its size comes later from the
                // MATCH_PARENT arguments in instantiateItem's addView.
                pageViews[i] = LayoutInflater.from(context).inflate(R.layout.order_pager_adapter_recyclerview, null);
                pageStates[i] = new PageState();
                // the first page has no sub class; page i shows sub class i - 1
                if (i > 0) {
                    pageStates[i].subClass = subClasses.get(i - 1);
                }
                RecyclerView recyclerView = pageViews[i].findViewById(R.id.recyclerView);
                SwipeRefreshLayout swipeRefreshLayout = pageViews[i].findViewById(R.id.swipeRefreshLayout);
                swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.commerce_color));
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                // Each page gets its own MainPageAdapter, which callers reach through
                // getRecyclerView(position).getAdapter().
                MainPageAdapter adapter = new MainPageAdapter();
                recyclerView.setAdapter(adapter);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
            }
        }
    }

    /**
     * The position must be in 0..getCount()-1, or the array lookup throws
     * ArrayIndexOutOfBoundsException; the same holds for the other per-position accessors.
     */
    public RecyclerView getRecyclerView(int position) {
        return pageViews[position].findViewById(R.id.recyclerView);
    }

    public SwipeRefreshLayout getRefreshLayout(int position) {
        return pageViews[position].findViewById(R.id.swipeRefreshLayout);
    }

    public PageState getPageState(int position) {
        return pageStates[position];
    }

    public void setDevelopingVisibility(int position, int visibility) {
        pageViews[position].findViewById(R.id.developing_layout).setVisibility(visibility);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached, and pageViews still holds it, so a later instantiateItem
        // re-adds the same instance.
        container.removeView((View) object);
    }

    public void setNoWifiVisibility(int position, int visibility) {
        pageViews[position].findViewById(R.id.nowifi).setVisibility(visibility);
    }

    @Override
    public int getCount() {
        if (subClasses == null)
            return 0;
        // The extra page is the leading page with no sub class. Two sub classes give three pages.
        return subClasses.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is both attached and returned as the page key, which is what
        // isViewFromObject's identity check relies on.
        container.addView(pageViews[position], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return pageViews[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
