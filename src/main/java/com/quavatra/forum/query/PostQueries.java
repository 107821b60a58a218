package com.quavatra.forum.query;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.quavatra.forum.model.PostModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of queries of posts.
 */
public class PostQueries {

    /**
     * Builds one OR query over the posts of all favorited forums and users and fetches a page of it.
     *
     * @param limit    The page size
     * @param page     The page offset
     * @param callback The callback to call when we're done.
     */
    public static void fetchFeed(int limit, int page, ForumQuery.ListCallback<PostModel> callback) {
        // Builds one subquery per followed forum and one per followed user, so the feed depends on
        // both caches being loaded first.
        List<AVQuery<AVObject>> queries = new ArrayList<>();
        for (int i = 0; i < FavoriteStore.favoriteForums.size(); i++) {
            AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
            AVObject forumRef = FavoriteStore.favoriteForums.get(i).getAVObject("forum");
            query.whereEqualTo("forum", forumRef);
            queries.add(query);
        }

        for (int i = 0; i < FavoriteStore.favoriteUsers.size(); i++) {
            AVQuery<AVObject> query = new AVQuery<>(PostModel.class.getSimpleName());
            // Posts are matched on the followed user stored in "like", not on the follow record's
            // owner.
            AVUser userRef = FavoriteStore.favoriteUsers.get(i).getAVUser("like");
            query.whereEqualTo("user", userRef);
            queries.add(query);
        }

        // With both caches empty the subquery list is empty, and the OR query is given nothing to
        // combine.
        AVQuery<AVObject> finalQuery = AVQuery.or(queries);
        // Offset paging: page 3 with limit 10 skips 30 results. New posts arriving between calls
        // shift the pages.
        finalQuery.skip(page * limit);
        finalQuery.include("user");
        finalQuery.include("forum");
        finalQuery.orderByDescending("createdAt");
        finalQuery.limit(limit);
        finalQuery.whereEqualTo("tag", "normal");
        // The feed shows only posts with "delete" exactly 10 and tag "normal", matching the
        // non-closed case of fetchUserPosts.
        finalQuery.whereEqualTo("delete", 10);
        finalQuery.findInBackground(new FeedFindCallback(callback));
    }

}
