package com.quavatra.base.listener;

/**
 * {@link ImageLoadListener} under the name its callers use.
 */
public interface LoadCallback extends ImageLoadListener {
}
