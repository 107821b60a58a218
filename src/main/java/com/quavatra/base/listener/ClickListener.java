package com.quavatra.base.listener;

import android.view.View;

/**
 * A {@link CenterClickListener} whose callers name the method onClicked.
 */
public abstract class ClickListener extends CenterClickListener {
    public abstract void onClicked(View v);

    @Override
    public void onViewClick(View v) {
        onClicked(v);
    }
}
