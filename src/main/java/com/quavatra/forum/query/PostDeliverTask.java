/*
 * Runnable that passes a filtered post page and the stored error to the PostFindCallback's list
 * callback.
 */
package com.quavatra.forum.query;

import java.util.List;

class PostDeliverTask implements Runnable {
    final List models;
    final PostProcessTask task;

    PostDeliverTask(PostProcessTask task, List models) {
        this.task = task;
        this.models = models;
    }

    @Override
    public void run() {
        task.outer.callback.onResult(models, task.error);
    }
}
