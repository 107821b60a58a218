package com.quavatra.base.listener;

/**
 * Told the index of the page a pager now shows.
 */
public interface OnPageChangeListener {
    void onPageChanged(int index);
}
