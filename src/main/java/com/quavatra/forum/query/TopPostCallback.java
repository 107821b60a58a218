/*
 * Handles the result of the loadTopPosts query: an error or a null list is reported with a null
 * list, and any other list goes to a TopPostFilterTask on the background executor.
 */
package com.quavatra.forum.query;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.quavatra.base.util.BackgroundExecutor;

import java.util.List;

final class TopPostCallback extends FindCallback<AVObject> {

    /**
     * Read by TopPostDelivery through the filter task's outer field.
     */
    final ForumRepository.ResultCallback callback;

    TopPostCallback(ForumRepository.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public void done(List<AVObject> list, AVException e) {
        if (e == null) {
            if (null == list) {
                callback.onResult(null, e);
            } else {
                BackgroundExecutor.execute(new TopPostFilterTask(this, list, e));
            }
        } else {
            callback.onResult(null, e);
        }
    }
}
