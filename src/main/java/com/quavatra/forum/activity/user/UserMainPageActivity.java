/*
 * Profile page for one AVUser passed in the intent: a header with avatar, masked nickname, VIP
 * badges, follow and fan counts and a follow toggle, above a RecyclerView of that user's posts
 * loaded page by page. onCreate reads the user and finds the views. initContent then fills the
 * header, fires the count, follow-state and VIP requests, and loads the first page of posts; more
 * pages load when scrolling reaches the bottom. pagingCursor, loading and noMoreData are shared
 * between loadPosts and its callback so that only one page request runs at a time. An EventBus
 * subscription, held from onCreate to onDestroy, keeps the posts' like counts in step with events.
 */
package com.quavatra.forum.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.event.EventMessage;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.DrawableUtil;
import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;
import com.quavatra.base.view.DividerItemDecoration;
import com.quavatra.forum.R;
import com.quavatra.forum.comment.PostWithAdAdapter;
import com.quavatra.forum.activity.PostDetailActivity;
import com.quavatra.forum.model.PostModel;
import com.quavatra.forum.query.FavoriteStore;
import com.quavatra.forum.query.ForumQuery;
import com.quavatra.forum.util.ImagePreviewDialog;
import com.quavatra.forum.util.RichTextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.phonebind.ImageOptions;
import app.phonebind.UserProfile;
import lib.widget.recycler.adapter.AssetsItemClickListener;
import lib.widget.recycler.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserMainPageActivity extends BaseSwipeBackActivity implements
        AssetsItemClickListener<PostModel> {
    private ImageView backButton;
    private View vipBackground;
    private ImageView portraitView;
    private TextView nameView;
    private ImageView vipImage;
    private ImageView vipIcon;
    private TextView followButton;
    private TextView followCountView;
    private TextView fansView;
    /**
     * Set by loadCounts. A count view opens the user list only when its matching count is above
     * zero.
     */
    private int followCount;
    private int fansCount;
    private AVUser user;
    private List<Object> posts = new ArrayList<>();
    /**
     * True when the shown user is the logged-in user; passed to fetchUserPosts.
     */
    private boolean isSelf = false;
    private ActionClickListener clickListener = new ActionClickListener();
    private RecyclerView recyclerView;
    private PostWithAdAdapter postAdapter;
    private boolean loading = false;
    /**
     * createTime of the last post loaded so far. 0 means no page has arrived yet, which also marks
     * the first page for clearing and for the empty state.
     */
    private long pagingCursor;
    /**
     * A page shorter than this ends paging. With 10, a reply of 7 posts sets noMoreData, while a
     * reply of 10 allows another request.
     */
    private int pageSize = 10;
    private boolean noMoreData = false;
    private ProgressBar loadingView;
    private Context context;

    private void bindListeners() {
        fansView.setOnClickListener(clickListener);
        followCountView.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        followButton.setOnClickListener(clickListener);
        portraitView.setOnClickListener(clickListener);
    }

    /**
     * Puts the AVUser in as a parcelable extra, which onCreate reads back with getParcelableExtra
     * under the same "user" key.
     */
    public static void start(Context context, AVUser user) {
        Intent intent = new Intent();
        intent.setClass(context, UserMainPageActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    private void initContent() {

        // Needs user to be non-null, so onCreate must read the extra first. Users are compared by
        // objectId, not by object identity.
        if (AVUser.getCurrentUser() != null
                && user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        String defaultName = getResources().getString(R.string.app_name);
        String name = UserProfile.getInstance().getNickname(user, defaultName);

        name = RichTextHelper.maskPhoneNumbers(name);

        nameView.setText(name);
        String url = UserProfile.getInstance().getAvatarUrl(user);
        ImageLoader.getInstance().displayImage(url, portraitView,
                ImageOptions.createAvatarOptions());

        // Hidden when nobody is logged in or when the page is one's own; nothing here makes it
        // visible again.
        if (AVUser.getCurrentUser() == null
                || user.getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            followButton.setVisibility(View.GONE);
        }
        loadCounts();
        updateFollowButton();
        queryVipInfo(user, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                // Only the first UserConfig row is used. Its "vip" string is parsed as JSON and
                // "expire" is compared with the current time in milliseconds. If expire lies in
                // the future, the three VIP views become visible; otherwise they keep their layout
                // visibility. A malformed value is caught and only printed.
                if (avException == null && avObjects != null && avObjects.size() > 0) {
                    AVObject userConfig = avObjects.get(0);
                    String vip = userConfig.getString("vip");
                    if (!TextUtils.isEmpty(vip)) {
                        try {
                            JSONObject vipStatus = new JSONObject(vip);
                            long expire = vipStatus.getLong("expire");
                            if (expire > System.currentTimeMillis()) {
                                // 没有过期
                                vipImage.setVisibility(View.VISIBLE);
                                vipIcon.setVisibility(View.VISIBLE);
                                vipBackground.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context,
                LinearLayoutManager.VERTICAL, 10, false);

        recyclerView.addItemDecoration(itemDecoration);
        postAdapter = new PostWithAdAdapter(context, posts, this, null);
        postAdapter.setClickable(false);
        recyclerView.setAdapter(postAdapter);
        // Fires on a downward scroll once the list can scroll no further down. The guards in
        // loadPosts stop repeated calls while a page is in flight or after the last page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) {
                    loadPosts();
                }
            }
        });
        loadPosts();
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.imgBack);
        nameView = (TextView) this.findViewById(R.id.name);
        vipImage = (ImageView) this.findViewById(R.id.imgVip);
        vipIcon = (ImageView) this.findViewById(R.id.vip_icon);
        vipBackground = findViewById(R.id.vip_bg);

        portraitView = (ImageView) this.findViewById(R.id.portrait);
        followButton = (TextView) this.findViewById(R.id.like_her);
        fansView = (TextView) this.findViewById(R.id.fans);
        followCountView = (TextView) this.findViewById(R.id.like);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        loadingView = (ProgressBar) this.findViewById(R.id.loading);

    }

    /**
     * Both branches set the same background, so only the label tells the two states apart.
     */
    private void updateFollowButton() {
        if (FavoriteStore.isUserFavorited(user)) {
            followButton.setBackground(DrawableUtil.createSelector(this, R.drawable.bg_white_corner, R.drawable.bg_white_corner));
            followButton.setText("已关注");
        } else {
            followButton.setBackground(DrawableUtil.createSelector(this, R.drawable.bg_white_corner, R.drawable.bg_white_corner));
            followButton.setText("关  注");
        }
    }

    /**
     * Asynchronous; the callback receives every UserConfig row whose "user" field points at this
     * user.
     */
    private void queryVipInfo(AVUser user, FindCallback<AVObject> findCallback) {
        AVQuery<AVObject> query = new AVQuery<>("UserConfig");
        query.whereEqualTo("user", user);
        query.findInBackground(findCallback);
    }

    /**
     * Two independent requests. Each callback stores its count and writes it above a label on a
     * separate line, whether or not an error was reported.
     */
    private void loadCounts() {
        FavoriteStore.countFavoriteUsers(user, new CountCallback() {

            @Override
            public void done(int count, AVException e) {
                followCount = count;
                followCountView.setText(followCount + "\r\n关注");
            }
        });

        FavoriteStore.countFans(user, new CountCallback() {

            @Override
            public void done(int count, AVException e) {
                fansCount = count;
                fansView.setText(fansCount + "\r\n粉丝");
            }
        });

    }

    /**
     * Cursor-based paging: each call asks for up to pageSize posts after pagingCursor, and the
     * callback moves the cursor to the last post's createTime. The progress bar shows only for
     * later pages, not for the first load.
     */
    private void loadPosts() {
        if (loading || noMoreData) {
            return;
        }
        loading = true;
        if (pagingCursor != 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        FavoriteStore.fetchUserPosts(user, isSelf, pageSize, pagingCursor, new ForumQuery.ListCallback<Object>() {
            @Override
            public void onResult(List<Object> result, AVException e) {
                loading = false;
                loadingView.setVisibility(View.GONE);

                // Assumes the end until a full page proves otherwise. A null or empty result, as
                // after an error, also stops further requests.
                noMoreData = true;
                if (result != null && result.size() > 0) {
                    if (result.size() == pageSize) {
                        noMoreData = false;
                    }
                    // On the first page, the list is cleared before the posts are added.
                    if (pagingCursor == 0) {
                        postAdapter.clearItems();
                    }
                    postAdapter.addItems(result);

                    // Casting the last item assumes the result list ends with a PostModel.
                    PostModel last = (PostModel) result.get(result.size() - 1);
                    pagingCursor = last.createTime;
                } else {
                    // An empty first page shows the adapter's empty state; an empty later page
                    // just stops paging.
                    if (pagingCursor == 0) {
                        postAdapter.showEmpty();// show empty
                    }
                }
            }
        });

    }

    /**
     * Handles clicks from all five header views bound in bindListeners by comparing the clicked
     * view with each field.
     */
    private final class ActionClickListener extends CenterClickListener {

        @Override
        public void onViewClick(View v) {
            if (v == backButton) {
                finish();
            } else if (v == followButton) {
                // As in the list adapter, the choice is taken from FavoriteStore at click time,
                // and the label is refreshed only after a successful reply.
                if (FavoriteStore.isUserFavorited(user)) {
                    FavoriteStore.unfavoriteUser(user, new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) { // 操作成功
                                updateFollowButton();
                            } else {
                                Logger.e("取消关注失败：" + e.getMessage());
                            }
                        }
                    });
                } else {
                    FavoriteStore.favoriteUser(user, new SaveCallback() {

                        @Override
                        public void done(AVException e) {
                            if (e == null) { // 操作成功
                                updateFollowButton();
                            } else {
                                Logger.e("取消关注失败：" + e.getMessage());
                            }
                        }

                    });
                }
            } else if (v == portraitView) {
                String avatar = UserProfile.getInstance().getAvatarUrl(user);
                ImagePreviewDialog.showImagePreview(context, avatar);
            } else if (v == followCountView) {
                // The user list opens only on one's own profile and only with a non-zero count;
                // type 0 lists followed users and type 1 lists fans.
                if (followCount > 0) {
                    if (UserProfile.getInstance().isCurrentUser(user)) {
                        Intent intent = new Intent(context, UserListActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    }
                }
            } else if (v == fansView) {
                if (fansCount > 0) {
                    if (UserProfile.getInstance().isCurrentUser(user)) {
                        Intent intent = new Intent(context, UserListActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(View v, final int position, PostModel item) {

        Intent intent = new Intent(UserMainPageActivity.this,
                PostDetailActivity.class);
        intent.putExtra(
                "post",item);
        startActivityForResult(intent, 20001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initContent, which uses it for the layout manager, the
        // divider and the post adapter. The user extra must be read before initViews and
        // initContent.
        context = this;
        // Registered here and unregistered in onDestroy so the subscription does not outlive the
        // activity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_user_mainpage);
        user = this.getIntent().getParcelableExtra("user");
        initViews();
        initContent();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage event) {
        // 1100 adds one like and 1101 removes one. Only the first post whose objectId equals
        // event.data is updated.
        if (event.what == 1100 ||
                event.what == 1101) {
            // Covers events that arrive before initContent has created the adapter.
            if (postAdapter != null) {
                List list = postAdapter.getItems();
                if (list == null || list.size() <= 0) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    Object item = list.get(i);
                    if (item instanceof PostModel) {
                        PostModel postModel = (PostModel) item;
                        if (event.data.equals(postModel.objectId)) {
                            // 此处更新PostModel的点赞个数
                            if (event.what == 1100) {
                                postModel.likeCount++;
                            } else {
                                postModel.likeCount--;
                            }
                            // Refreshes only row i rather than the whole list. The equals call
                            // above needs event.data to be non-null.
                            postAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }
}
