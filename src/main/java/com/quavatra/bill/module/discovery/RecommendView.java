/*
 * Inflates a refreshable post list and fills it through ForumRepository one page at a time. Three
 * fields control paging: loading lets only one request run at a time, noMore stops paging after a
 * short page, and page holds the last page that loaded. The empty-text check reads `posts`, the
 * list handed to PostWithAdAdapter's constructor, so it relies on the adapter filling that same
 * list. Taps on a post open its detail screen, and taps on a view tagged with a user open that
 * user's page.
 */
package com.quavatra.bill.module.discovery;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.bill.R;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.comment.PostWithAdAdapter;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ForumRepository;

import java.util.ArrayList;
import java.util.List;

import lib.widget.recycler.adapter.AssetsItemClickListener;

/**
 * A post tab of the discovery page: sortType 1 lists the hottest posts (most replies first), 2
 * the newest (last updated first). Pages of 50 come from ForumRepository.loadPostPage; pull to
 * refresh reloads page 0 and reaching the end loads the next page.
 */
public class RecommendView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener,
        AssetsItemClickListener<Object> {
    private Context context;
    private int sortType;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * The list given to the adapter at construction. This class only reads it, to decide whether
     * to show the empty text.
     */
    private List<Object> posts = new ArrayList<>();
    private PostWithAdAdapter adapter;
    /**
     * Index of the last page that loaded successfully. The scroll listener asks for page + 1.
     */
    private int page = 0;
    /**
     * True while a request is pending. It blocks both refreshes and paging, so two results never
     * interleave.
     */
    private boolean loading = false;
    /**
     * Blocks only pages after 0, so a pull to refresh still works after the end of the list is
     * reached.
     */
    private boolean noMore = false;

    /**
     * Given to the adapter for the user views. It acts only when the view's tag is an AVUser, so a
     * view without such a tag does nothing.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof AVUser) {
                UserMainPageActivity.start(context, (AVUser) v.getTag());
            }
        }
    };

    public RecommendView(Context context, int sortType) {
        super(context);
        this.context = context;
        this.sortType = sortType;
        LayoutInflater.from(context).inflate(R.layout.forum_view_post_page, this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.forumRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.forumPostList);
        emptyView = (TextView) findViewById(R.id.forumEmptyText);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PostWithAdAdapter(context, posts, this, userClickListener);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on a downward scroll that has reached the bottom, where
                // canScrollVertically(1) is false. Each such event asks for page + 1, and loadPage
                // drops the repeats while a request is pending.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadPage(page + 1);
                }
            }
        });
        // The pager starts on the newest tab, so that one loads at once; the hot tab waits
        // until PostMainView selects it.
        if (sortType == 2) {
            loadData();
        }
    }

    public void loadData() {
        // noMore is cleared first so that a list which had reached its end can page again after
        // the reload.
        noMore = false;
        loadPage(0);
    }

    private void loadPage(final int pageIndex) {
        // Example: with loading false, noMore true and pageIndex 3, the call returns at once,
        // while pageIndex 0 still goes through.
        if (loading || (pageIndex > 0 && noMore)) {
            return;
        }
        loading = true;
        // The refresh spinner shows only for page 0. Later pages load without it.
        refreshLayout.setRefreshing(pageIndex == 0);
        ForumRepository.loadPostPage(pageIndex, sortType, new ForumRepository.ResultCallback<Object>() {
            @Override
            public void onResult(List<Object> result, AVException exception) {
                // Both flags are reset before the error check, so a failed request does not lock
                // out later loads.
                loading = false;
                refreshLayout.setRefreshing(false);
                // On failure, page, noMore and the list all stay unchanged, so the next scroll to
                // the bottom asks for the same page again.
                if (exception != null || result == null) {
                    return;
                }
                page = pageIndex;
                // Example: a page of 50 items keeps paging open, while a page of 49 closes it.
                noMore = result.size() < 50;
                // Page 0 replaces the whole list. Any later page is appended to it.
                if (pageIndex == 0) {
                    adapter.setData(result);
                } else {
                    adapter.addItems(result);
                }
                emptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, DisplayInfo.packageName);
    }

    /**
     * No post query of the forum takes a filter, so the tab keeps listing all posts.
     */
    public void applyFilter(int pointType, String restaurantId) {
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        // Only PostModel items open the detail screen. Any other item type in the list is ignored.
        if (item instanceof PostModel) {
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("post", (PostModel) item);
            context.startActivity(intent);
        }
    }
}
