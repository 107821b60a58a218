/*
 * Runs on the main thread and hands a PostFilterTask's filtered posts, with the task's stored
 * exception, to the ResultCallback held by its PostListCallback.
 */
package com.quavatra.forum.query;

import java.util.List;

class PostFilterDelivery implements Runnable {
    final PostFilterTask task;
    final List results;

    PostFilterDelivery(PostFilterTask task, List results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        task.outer.callback.onResult(results, task.exception);
    }
}
