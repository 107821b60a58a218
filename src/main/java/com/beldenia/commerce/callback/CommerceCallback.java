package com.beldenia.commerce.callback;

import com.avos.avoscloud.AVException;

import java.util.List;

/**
 * Receives a list result, or the error that stopped it.
 */
public interface CommerceCallback<T> {
    void onResult(List<T> list, AVException e);
}
