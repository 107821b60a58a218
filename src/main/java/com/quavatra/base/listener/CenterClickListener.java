package com.quavatra.base.listener;

import android.view.View;

/**
 * A click listener that lets one click through per 500 ms; the click goes to onViewClick.
 */
public abstract class CenterClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onViewClick(v);
        }
    }
}
