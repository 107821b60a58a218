/*
 * Runs a paged full-text post search, newest update first, with user and forum pointers included
 * and matches highlighted.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.search.AVSearchQuery;

public class PostSearch {

    public static void searchPosts(String keyword, int page, int limit, FindCallback<AVObject> callback) {
        AVSearchQuery query = new AVSearchQuery<>(keyword);
        query.setLimit(limit);
        // Pages count from zero: page 2 with limit 20 skips 40 results.
        query.setSkip(page * limit);
        query.setHightLights("<font color='#E68A00'>");
        query.include("user");
        query.include("forum");
        query.orderByDescending("updatedAt");
        query.findInBackground(callback);
    }

}
