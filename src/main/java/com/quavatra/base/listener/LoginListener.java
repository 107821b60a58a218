package com.quavatra.base.listener;

/**
 * A {@link ResultCallback} (the login result) whose callers name the method onReplyClick.
 */
public interface LoginListener extends ResultCallback {
    void onReplyClick(String result, int code, int type);

    @Override
    default void onResult(String result, int code, int type) {
        onReplyClick(result, code, type);
    }
}
