/*
 * Runs on the main thread to pass a TopPostFilterTask's filtered posts, with its stored exception,
 * to the callback held by its TopPostCallback.
 */
package com.quavatra.forum.query;

import java.util.List;

class TopPostDelivery implements Runnable {
    final TopPostFilterTask task;
    final List results;

    TopPostDelivery(TopPostFilterTask task, List results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void run() {
        task.outer.callback.onResult(results, task.exception);
    }
}
