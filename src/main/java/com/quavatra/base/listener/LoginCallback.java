package com.quavatra.base.listener;

/**
 * A {@link ResultCallback} whose callers name the method onLogin.
 */
public interface LoginCallback extends ResultCallback {
    void onLogin(String result, int code, int type);

    @Override
    default void onResult(String result, int code, int type) {
        onLogin(result, code, type);
    }
}
