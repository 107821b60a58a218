package com.quavatra.base.listener;

import com.quavatra.base.util.AsyncLoader;

/**
 * Told when an image download ({@link AsyncLoader}) has finished: result is the local file path.
 */
public interface ImageLoadListener {
    void onContentReady(AsyncLoader loader, Object result);

    void onLoadFailed(AsyncLoader loader, Exception exception);
}
