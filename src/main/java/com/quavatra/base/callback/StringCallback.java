package com.quavatra.base.callback;

/**
 * Gets the result of a request (a text, or null when it failed).
 */
public interface StringCallback {
    void onResult(Object data);
}
