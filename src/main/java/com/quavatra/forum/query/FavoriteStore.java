package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.Logger;
import com.quavatra.forum.model.ForumModel;
import com.quavatra.forum.model.PostModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper methods to operate FavoriteForum and FavoriteUser.
 */
public class FavoriteStore {
    /**
     * Cached FavoriteForum records; each holds only a reference to the followed forum.
     */
    public static List<AVObject> favoriteForums = new ArrayList<AVObject>();
    /**
     * Cached FavoriteUser records created by the current user.
     */
    public static List<AVObject> favoriteUsers = new ArrayList<AVObject>();

    /**
     * Who have favorite me?
     */
    public static List<AVObject> fans = new ArrayList<>();

    /**
     * Unfavorite a forum with the forum object. Looks up the cached FavoriteForum record for
     * the forum and deletes it. Does nothing if the forum is not followed.
     *
     * @param forum The forum to be unfavorited.
     * @return true if a matching record was found and its deletion started.
     */
    public static boolean unfavoriteForum(final ForumModel forum, final DeleteCallback callback) {
        // Linear scan of the cache; only the first record matching the forum id is deleted, so
        // duplicate follow records leave the rest behind.
        for (int i = 0; i < favoriteForums.size(); i++) {
            final AVObject favorite = favoriteForums.get(i);
            AVObject forumRef = favorite.getAVObject("forum");
            if (forum.objectId.equals(forumRef.getObjectId())) {
                favorite.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        // The cached record is dropped only after the server confirms deletion, so
                        // a failed delete keeps the forum shown as followed.
                        if (e == null) favoriteForums.remove(favorite);
                        callback.done(e);
                    }
                });
                // Returns before the delete finishes; the callback reports the real outcome later.
                return true;
            }
        }

        // Nothing matched, so the callback is never invoked in this case.
        return false;
    }

    /**
     * Unfavorite a user.
     *
     * @param user The user object to be unfavorited.
     * @return true if a matching record was found and its deletion started.
     */
    public static boolean unfavoriteUser(final AVUser user, final DeleteCallback callback) {
        for (int i = 0; i < FavoriteStore.favoriteUsers.size(); i++) {
            final AVObject favorite = FavoriteStore.favoriteUsers.get(i);
            AVObject userRef = favorite.getAVObject("like");
            // Matches on the followed user's object id stored in "like", not on the record's own
            // "user" field.
            if (user.getObjectId().equals(userRef.getObjectId())) {
                favorite.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) FavoriteStore.favoriteUsers.remove(favorite);
                        callback.done(e);
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Follows a forum for the current user. With no logged-in user it logs and returns without
     * ever calling the callback.
     */
    public static void favoriteForum(ForumModel forum, final SaveCallback callback) {
        final AVObject favorite = new AVObject("FavoriteForum");
        if (AVUser.getCurrentUser() == null) {
            Logger.error("请先登录后再关注");
            return;
        }
        favorite.put("user", AVUser.getCurrentUser());
        // Stores a pointer built from the forum id only; the forum's fields are not loaded into
        // the cached record here.
        favorite.put("forum", AVObject.createWithoutData(ForumModel.class.getSimpleName(), forum.objectId));
        favorite.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    // Only successful saves enter the cache, so isForumFavorited stays false after
                    // a failed save.
                    favoriteForums.add(favorite);
                }
                callback.done(e);

                // Fetches the "forum" pointer after the callback has already run, so callers
                // cannot rely on forum data being loaded when notified. The fetch also runs when
                // the save failed.
                favorite.fetchInBackground("forum", new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject object, AVException e) {
                    }
                });
            }
        });
    }

    /**
     * Same login rule as favoriteForum: without a current user the callback is never called.
     */
    public static void favoriteUser(AVUser user, final SaveCallback callback) {
        final AVObject favorite = new AVObject("FavoriteUser");
        if (AVUser.getCurrentUser() == null) {
            Logger.error("请先登录后再关注");
            return;
        }
        favorite.put("user", AVUser.getCurrentUser());
        favorite.put("like", user);
        favorite.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    favoriteUsers.add(favorite);
                }
                callback.done(e);
            }
        });
    }

    /**
     * Loads the users who follow the current user, with each follower's "user" included.
     */
    public static void fetchFans(final ForumQuery.ListCallback callback) {
        // Cleared before the request, so the list is empty while the query is in flight.
        fans.clear();
        AVQuery<AVObject> query = new AVQuery<>("FavoriteUser");
        query.whereEqualTo("like", AVUser.getCurrentUser());
        query.include("user");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An empty or failed result leaves the list as cleared, so callers receive an
                // empty list together with the error.
                if (list != null && list.size() > 0) {
                    fans.clear();
                    fans.addAll(list);
                }

                if (callback != null) callback.onResult(fans, e);
            }
        });
    }

    /**
     * Counts followers of the given user on the server without touching the fans cache.
     */
    public static void countFans(AVUser user, CountCallback countCallback) {
        AVQuery query = new AVQuery("FavoriteUser");
        query.whereEqualTo("like", user);
        query.countInBackground(countCallback);
    }

    /**
     * Fetch all favorite users for current user from server into the {@link #favoriteUsers} list.
     */
    public static void fetchFavoriteUsers(final ForumQuery.ListCallback callback) {
        // Cleared up front, so isUserFavorited returns false until the fetch completes.
        favoriteUsers.clear();
        AVQuery<AVObject> query = new AVQuery<>("FavoriteUser");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("like");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On error or no results the cache stays empty and that empty list is passed with
                // the error.
                if (list != null && list.size() > 0) {
                    favoriteUsers.clear();
                    favoriteUsers.addAll(list);
                }

                if (callback != null) callback.onResult(favoriteUsers, e);
            }
        });
    }

    /**
     * Counts how many users the given user follows.
     */
    public static void countFavoriteUsers(AVUser user, CountCallback countCallback) {
        AVQuery query = new AVQuery("FavoriteUser");
        query.whereEqualTo("user", user);
        query.countInBackground(countCallback);
    }

    /**
     * Fetch the normal posts of a user, newest first.
     *
     * @param user         The user to fetch
     * @param includeClose Whether to fetch close posts
     * @param limit        Limit how many posts to fetch
     * @param lastTime     The time of the last post fetched last time
     * @param callback     The callback to be invoked when fetch finished.
     */
    public static void fetchUserPosts(AVUser user, boolean includeClose, int limit, long lastTime, ForumQuery.ListCallback<Object> callback) {
        AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
        query.orderByDescending("createdAt");
        query.limit(limit);
        query.include("user");
        query.include("forum");
        // Only posts tagged "normal" are returned; the "delete" filter below then picks between
        // the two status values.
        query.whereEqualTo("tag", "normal");

        // With includeClose, every post whose "delete" value is at least 8 matches; otherwise only
        // the exact value 10 matches.
        if (includeClose) {
            query.whereGreaterThanOrEqualTo("delete", 8);
        } else {
            query.whereEqualTo("delete", 10);
        }

        query.whereEqualTo("user", user);

        // Zero means first page. Paging compares "createdAt", the same field used for ordering,
        // so lastTime must be the creation time of the last post fetched.
        if (lastTime != 0) {
            query.whereLessThan("createdAt", new Date(lastTime));
        }

        query.findInBackground(new PostFindCallback(callback));
    }

    /**
     * Answers from the local cache only, so the result depends on fetching or following having
     * already filled it.
     */
    public static boolean isForumFavorited(ForumModel forum) {
        for (int i = 0; i < favoriteForums.size(); i++) {
            AVObject favorite = favoriteForums.get(i);
            AVObject forumRef = favorite.getAVObject("forum");
            if (forum.objectId.equals(forumRef.getObjectId())) {
                return true;
            }
        }

        return false;
    }

    public static boolean isUserFavorited(AVUser user) {
        for (int i = 0; i < favoriteUsers.size(); i++) {
            AVObject favorite = favoriteUsers.get(i);
            AVObject theUser = favorite.getAVObject("like");
            if (user.getObjectId().equals(theUser.getObjectId())) {
                return true;
            }
        }

        return false;
    }

}
