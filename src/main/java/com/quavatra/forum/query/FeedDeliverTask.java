/*
 * Runnable that passes a processed feed page and the stored query error to the FeedFindCallback's
 * list callback.
 */
package com.quavatra.forum.query;

import java.util.List;

class FeedDeliverTask implements Runnable {
    final List models;
    final FeedProcessTask task;

    FeedDeliverTask(FeedProcessTask task, List models) {
        this.task = task;
        this.models = models;
    }

    @Override
    public void run() {
        task.outer.callback.onResult(models, task.error);
    }
}
