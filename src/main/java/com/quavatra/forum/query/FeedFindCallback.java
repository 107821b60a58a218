package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.util.BackgroundExecutor;

import java.util.List;

/**
 * A special find callback to perform queries on background thread, and
 * do the callback of user's callback object on main thread.
 */
final class FeedFindCallback extends FindCallback<AVObject> {
    final ForumQuery.ListCallback callback;

    FeedFindCallback(ForumQuery.ListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(final List<AVObject> list, final AVException e) {
        // Transform the list
        if (e == null) {
            // Null results and errors reach the caller directly on the find callback's thread, not
            // through the background path.
            if (list == null) {
                callback.onResult(null, e);
            } else {
                // Successful results are processed off the main thread because of the blocking
                // vote queries.
                BackgroundExecutor.execute(new FeedProcessTask(this, list, e));
            }
        } else {
            callback.onResult(null, e);
        }
    }
}
