/*
 * Shows a paged, pull-to-refresh feed of posts in a RecyclerView for the current user. loadData
 * first refreshes FavoriteStore's followed lists, then loadPage(0) fetches the first page;
 * scrolling down to the end asks for page + 1. A single loading flag serialises both steps, and
 * noMore, set when a page comes back short, stops further pages until the next loadData. posts is
 * the list given to the adapter and is read afterwards only to decide whether the empty text
 * shows.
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
import com.quavatra.bill.R;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.activity.user.UserMainPageActivity;
import com.quavatra.forum.comment.PostWithAdAdapter;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.FavoriteStore;
import com.quavatra.forum.query.ForumQuery;
import com.quavatra.forum.query.PostQueries;

import java.util.ArrayList;
import java.util.List;

import lib.widget.recycler.adapter.AssetsItemClickListener;

/**
 * The "关注" tab of the discovery page: posts of the users the current user follows, newest
 * first, in pages of 20 (FavoriteStore.fetchFavoriteUsers, then PostQueries.fetchFeed).
 */
public class AttentionView extends RelativeLayout implements SwipeRefreshLayout.OnRefreshListener,
        AssetsItemClickListener<Object> {
    /**
     * Also the threshold for noMore: a page shorter than this is the last.
     */
    private static final int PAGE_SIZE = 20;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private List<Object> posts = new ArrayList<>();
    private PostWithAdAdapter adapter;
    /**
     * Index of the last page that loaded; scrolling asks for the next one.
     */
    private int page = 0;
    /**
     * True while either the followed-users fetch or a page fetch is running; both entry points
     * return early while it is set.
     */
    private boolean loading = false;
    private boolean noMore = false;

    /**
     * Only views whose tag is an AVUser open a user page; other taps are ignored.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof AVUser) {
                UserMainPageActivity.start(context, (AVUser) v.getTag());
            }
        }
    };

    public AttentionView(Context context) {
        super(context);
        this.context = context;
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
                // A downward scroll that can no longer scroll down has reached the end; repeats
                // while loading or after noMore are filtered in loadPage.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadPage(page + 1);
                }
            }
        });
    }

    /**
     * Reloads the followed users and the first page of their posts.
     *
     * @param clear       empty the list at once instead of keeping it until the new page arrives
     * @param showLoading show the refresh spinner while loading
     */
    public void loadData(boolean clear, final boolean showLoading) {
        // A reload asked for while a fetch runs is dropped.
        if (loading) {
            return;
        }
        if (clear) {
            adapter.clear();
        }
        // With nobody logged in there is no feed; the list is emptied and the spinner stopped.
        if (AVUser.getCurrentUser() == null) {
            adapter.clear();
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(showLoading);
        FavoriteStore.fetchFavoriteUsers(new ForumQuery.ListCallback() {
            @Override
            public void onResult(List result, AVException exception) {
                // The result and any error are ignored: the page fetch runs on whatever lists
                // FavoriteStore now holds. loading must be cleared first or loadPage would return
                // at once.
                loading = false;
                // A reload starts paging over, so the end marker is reset.
                noMore = false;
                loadPage(0);
            }
        });
    }

    private void loadPage(final int pageIndex) {
        // Page 0 is always allowed as a reload; later pages stop once noMore is set.
        if (loading || (pageIndex > 0 && noMore)) {
            return;
        }
        if (FavoriteStore.favoriteUsers.isEmpty() && FavoriteStore.favoriteForums.isEmpty()) {
            // Nobody followed: there is no feed to query.
            adapter.clear();
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            return;
        }
        loading = true;
        PostQueries.fetchFeed(PAGE_SIZE, pageIndex, new ForumQuery.ListCallback<PostModel>() {
            @Override
            public void onResult(List<PostModel> result, AVException exception) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // On failure the list and page stay as they were; only the spinner stops.
                if (exception != null || result == null) {
                    return;
                }
                page = pageIndex;
                // A full page of 20 may have more behind it, 13 means the end; a last page of
                // exactly 20 costs one more request, which comes back empty and sets noMore.
                noMore = result.size() < PAGE_SIZE;
                List<Object> items = new ArrayList<Object>(result);
                // Page 0 replaces the list; later pages are appended.
                if (pageIndex == 0) {
                    adapter.setData(items);
                } else {
                    adapter.addItems(items);
                }
                // Checked after the adapter update, so it reflects the list as now shown.
                emptyView.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * No post query of the forum takes a filter, so the tab keeps listing all followed posts.
     */
    public void applyFilter(int pointType, String restaurantId) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh keeps the current posts until the new first page replaces them.
        loadData(false, true);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onItemClick(View view, int position, Object item) {
        // Items that are not posts are ignored.
        if (item instanceof PostModel) {
            Intent intent = new Intent(context, PostDetailActivity.class);
            intent.putExtra("post", (PostModel) item);
            context.startActivity(intent);
        }
    }
}
