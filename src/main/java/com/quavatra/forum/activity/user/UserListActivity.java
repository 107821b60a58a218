/*
 * Shows either the users the current user follows or that user's fans, chosen by the intent extra
 * "type", in a ListView backed by UserFollowAdapter. onCreate reads the page type, builds the
 * views and the adapter, binds listeners, then starts one asynchronous load whose callback appends
 * users to the adapter. Tapping a row opens that user's main page.
 */
package com.quavatra.forum.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.forum.R;
import com.quavatra.forum.query.FavoriteStore;
import com.quavatra.forum.query.ForumQuery;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView titleView;
    private ImageView backButton;
    /**
     * 0 selects followed users and 1 selects fans. Both the title and the query branch on it, so
     * it must be set before initViews and loadUsers.
     */
    private int pageType = 0;
    private ListView listView;
    private UserFollowAdapter adapter;

    private void bindListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Both callbacks ignore the result list argument and rebuild the users from FavoriteStore's
     * static lists, taking the AVUser stored under "like" for follows and under "user" for fans.
     * Errors are dropped silently, so the list stays empty.
     */
    private void loadUsers() {
        if (pageType == 0) {
            FavoriteStore.fetchFavoriteUsers(new ForumQuery.ListCallback() {

                @Override
                public void onResult(List resultList, AVException e) {
                    if (e != null) return;
                    ArrayList<AVUser> favoriteUsers = new ArrayList<>();
                    for (int i = 0; i < FavoriteStore.favoriteUsers.size(); i++) {
                        favoriteUsers.add(FavoriteStore.favoriteUsers.get(i).getAVUser("like"));
                    }
                    adapter.addUsers(favoriteUsers);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            FavoriteStore.fetchFans(new ForumQuery.ListCallback() {

                @Override
                public void onResult(final List resultList, AVException e) {
                    if (e != null) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<AVUser> fansUsers = new ArrayList<>();
                            for (int i = 0; i < FavoriteStore.fans.size(); i++) {
                                fansUsers.add(FavoriteStore.fans.get(i).getAVUser("user"));
                            }
                            adapter.addUsers(fansUsers);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.imgBack);
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        if (pageType == 1) {
            titleView.setText("我的粉丝");
        } else {
            titleView.setText("我的关注");
        }
        listView = (ListView) this.findViewById(R.id.list);
        // The adapter field is assigned here, so loadUsers must run after initViews or its
        // callbacks would reach a null adapter.
        listView.setAdapter(adapter = new UserFollowAdapter());
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        // Defaults to 0, the followed-users page, when the extra is absent.
        pageType = getIntent().getIntExtra("type", 0);
        initViews();
        bindListeners();
        loadUsers();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AVUser item = adapter.getItem(position);

        UserMainPageActivity.start(this, item);
    }
}
