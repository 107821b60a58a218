package com.quavatra.base.listener;

/**
 * A {@link ResultCallback} under the name its callers use.
 */
public interface OnResultListener extends ResultCallback {
}
