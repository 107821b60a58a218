package com.quavatra.base.listener;

/**
 * A {@link ResultCallback} whose callers name the method onAction.
 */
public interface ActionCallback extends ResultCallback {
    void onAction(String action, int type, int code);

    @Override
    default void onResult(String result, int code, int type) {
        onAction(result, type, code);
    }
}
