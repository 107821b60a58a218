package com.beldenia.commerce.callback;

import com.avos.avoscloud.AVException;

/**
 * Receives the outcome of a save; the error is null on success.
 */
public interface ExceptionCallback {
    void onResult(Object result, AVException e);
}
