/*
 * Handles the result of a post query. On an error or a null list, it calls the list callback at
 * once with null. Otherwise, it schedules a PostProcessTask on BackgroundExecutor, which later
 * delivers the converted page through PostDeliverTask.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.util.BackgroundExecutor;

import java.util.List;

/**
 * FindCallback used to get posts of a particular user.
 */
final class PostFindCallback extends FindCallback<AVObject> {
    final ForumQuery.ListCallback callback;

    PostFindCallback(ForumQuery.ListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(final List<AVObject> list, final AVException e) {
        // Transform the list
        if (e == null) {
            if (list == null) {
                callback.onResult(null, e);
            } else {
                BackgroundExecutor.execute(new PostProcessTask(this, list, e));
            }
        } else {
            callback.onResult(null, e);
        }
    }
}
