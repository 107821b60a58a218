package com.quavatra.base.listener;

/**
 * The result of an action such as a login: (result text, status code, type).
 */
public interface ResultCallback {
    void onResult(String result, int code, int type);
}
