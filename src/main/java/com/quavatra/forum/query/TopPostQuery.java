/*
 * Loads a forum's top-tagged posts and the app notifications for the current package. Top posts
 * follow the TopPostCallback path to a background filter and a main-thread delivery. Notifications
 * are written to the local database through DatabaseManager before the callback receives them.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.db.DatabaseManager;
import com.quavatra.forum.model.AppNotificationModel;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

public class TopPostQuery {
    public interface NotificationCallback {
        void onLoaded(List<AVObject> list);
    }

    /**
     * 查询置顶帖子
     *
     * @param forumModel 版块
     */

    public static void loadTopPosts(ForumModel forumModel, final ForumRepository.ResultCallback<PostModel> resultCallback) {
        // Up to 10 posts tagged top in the forum with delete 0, latest reply first, with no
        // paging.
        AVQuery<AVObject> query = new AVQuery(PostModel.class.getSimpleName());
        query.orderByDescending("lastReplyTime");
        query.limit(10);
        query.include("user");
        query.include("forum");
        query.whereEqualTo("tag", "top");
        query.whereEqualTo("delete", 0);
        query.whereEqualTo("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forumModel.objectId));
        query.findInBackground(new TopPostCallback(resultCallback));
    }


    /**
     * 加载通知
     *
     * @param callback
     */
    public static void loadNotifications(final NotificationCallback callback) {
        AVQuery<AVObject> queryCurrent = new AVQuery("AppNotification");
        // When nobody is signed in this sub-query matches a null user and is not used, since only
        // queryAll runs.
        queryCurrent.whereEqualTo("user", AVUser.getCurrentUser() != null ? AVUser.getCurrentUser().getObjectId() : null);
        AVQuery<AVObject> queryAll = new AVQuery("AppNotification");
        queryAll.whereEqualTo("user", "all");
        if (null != AVUser.getCurrentUser()) {
            // Signed-in users get notifications addressed to their objectId or to all; others get
            // only those addressed to all. The order, package and abandoned filters are added
            // after the or, so they apply to both branches.
            queryAll = AVQuery.or(Arrays.asList(queryCurrent, queryAll));
        }
        queryAll.orderByDescending("createdAt");
        queryAll.whereEqualTo("packageName", BaseApplication.instance.getPackageName());
        queryAll.whereEqualTo("abandoned", false);
        queryAll.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Both calls run even when e is set, and list may then be null; cacheNotifications
                // catches the resulting NullPointerException and callback receives null.
                cacheNotifications(list);
                callback.onLoaded(list);
            }
        });
    }

    /**
     * 保存至数据库
     *
     * @param list 集合
     */
    private static void cacheNotifications(List<AVObject> list) {
        try {
            // An empty list leaves the stored notifications in place; a non-empty one deletes
            // every stored AppNotificationModel row and replaces them, keeping each object's id
            // and its toString text.
            if (list.size() > 0) {
                DatabaseManager.getDeleteBuilder(AppNotificationModel.class).delete();
                for (int i = 0; i < list.size(); i++) {
                    AppNotificationModel model = new AppNotificationModel();
                    model.objectId = list.get(i).getObjectId();
                    model.objectStr = list.get(i).toString();
                    DatabaseManager.save(model);
                }
            }
        } catch (SQLException e) {
            // A SQLException after the delete leaves the table with only the rows saved so far.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
