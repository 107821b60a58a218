package com.quavatra.base.callback;

import com.quavatra.base.listener.ResultCallback;

/**
 * A {@link ResultCallback} whose callers name the method onCallback.
 */
public interface EventCallback extends ResultCallback {
    void onCallback(String result, int code, int type);

    @Override
    default void onResult(String result, int code, int type) {
        onCallback(result, code, type);
    }
}
