/*
 * Runnable posted by ImageLoadCallback that calls bindText again, first reading the TextView's
 * position tag so a view recycled for another row is left unchanged.
 */
package com.quavatra.forum.comment;

class ImageRetryTask implements Runnable {
    final ImageLoadCallback callback;

    ImageRetryTask(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        int viewPosition = (Integer) callback.view.getTag();
        // TextView 仍显示同一位置的评论时才重新绑定
        if (callback.position == viewPosition) {
            callback.adapter.bindText(callback.position, callback.view, callback.model);
        }
    }
}
