package com.beldenia.commerce.callback;

import com.avos.avoscloud.AVException;

/**
 * Receives a single result, or the error that stopped it.
 */
public interface ResultCallback<T> {
    void onResult(T result, AVException e);
}
