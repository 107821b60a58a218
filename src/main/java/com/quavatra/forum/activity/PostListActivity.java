/*
 * Lists one forum's posts and opens PostDetailActivity for the tapped one. loadPosts asks for the
 * page after the lastReplyTime cursor and appends it to PostAdapter. The loading and noMore flags
 * keep scroll-triggered calls from overlapping or going past the end. A loading indicator is shown
 * only while pages after the first are fetched.
 */
package com.quavatra.forum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.forum.R;
import com.quavatra.forum.comment.PostAdapter;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.ForumRepository;

import java.util.List;

/**
 * Posts of one forum ("forum"), latest reply first, in pages of 20 (ForumRepository
 * .loadForumPosts, paged by lastReplyTime).
 */
public class PostListActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {
    private ForumModel forum;
    private TextView backView;
    private ListView listView;
    private PostAdapter adapter;
    private boolean loading = false;
    private boolean noMore = false;
    private long lastReplyTime = 0;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity_post_list);
        // The title reads forum.nameCn, so the caller must pass a ForumModel as "forum".
        forum = getIntent().getParcelableExtra("forum");
        backView = (TextView) findViewById(R.id.forumBack);
        listView = (ListView) findViewById(R.id.forumListView);
        ((TextView) findViewById(R.id.forumTitle)).setText(forum.nameCn);
        listView.setAdapter(adapter = new PostAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires whenever the last row is visible, even on a short first page; the
                // guard in loadPosts drops calls while a load is pending or after the end.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPosts();
                }
            }
        });
        backView.setOnClickListener(new CenterClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        loadPosts();
    }

    private void loadPosts() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        // lastReplyTime is 0 only before the first page, so the indicator shows only for follow-up
        // pages; the callback hides it on every outcome.
        if (lastReplyTime != 0) {
            findViewById(R.id.forumLoading).setVisibility(View.VISIBLE);
        }
        ForumRepository.loadForumPosts(pageSize, lastReplyTime, forum, new ForumRepository.ResultCallback<PostModel>() {
            @Override
            public void onResult(List<PostModel> result, AVException exception) {
                loading = false;
                findViewById(R.id.forumLoading).setVisibility(View.GONE);
                // On error the cursor and noMore are left alone, so the next scroll to the bottom
                // retries the same page.
                if (exception != null) {
                    return;
                }
                // The end is assumed unless a full page arrived: 20 posts keep paging open, and 12
                // or 0 close it.
                noMore = true;
                if (result != null && result.size() > 0) {
                    if (result.size() == pageSize) {
                        noMore = false;
                    }
                    // Posts come sorted by latest reply, so the last post's lastReplyTime is where
                    // the next page starts.
                    lastReplyTime = result.get(result.size() - 1).lastReplyTime;
                    adapter.addPosts(result);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PostDetailActivity.class);
        // The list has no header view, so the clicked position maps straight to the adapter item.
        intent.putExtra("post", adapter.getItem(position));
        startActivity(intent);
    }
}
