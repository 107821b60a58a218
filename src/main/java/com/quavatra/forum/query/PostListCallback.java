/*
 * Handles the result of the loadForumPosts query: an error or a null list goes straight to the
 * ResultCallback with a null list, and any other list is handed to a PostFilterTask on the
 * background executor.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.util.BackgroundExecutor;

import java.util.List;

final class PostListCallback extends FindCallback<AVObject> {

    /**
     * Read later by PostFilterDelivery through the task's outer field.
     */
    final ForumRepository.ResultCallback callback;

    PostListCallback(ForumRepository.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void done(List<AVObject> list, AVException e) {
        if (e == null) {
            if (null == list) {
                callback.onResult(null, e);
            } else {
                BackgroundExecutor.execute(new PostFilterTask(this, list, e));
            }
        } else {
            callback.onResult(null, e);
        }
    }
}
