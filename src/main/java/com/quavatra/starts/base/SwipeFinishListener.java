package com.quavatra.starts.base;

/**
 * Told when a swipe has slid the page off the screen.
 */
public interface SwipeFinishListener {
    void onSwipeFinished(int sideFlag);
}
