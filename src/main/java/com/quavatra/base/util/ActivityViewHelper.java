package com.quavatra.base.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the view reachable above the soft keyboard in screens with a transparent status bar
 * (where adjustResize does not work): the activity's content is resized to the visible part of
 * the window whenever that changes.
 */
public class ActivityViewHelper {
    private final Activity activity;
    private final View view;
    private int usableHeightPrevious;

    public ActivityViewHelper(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void setup() {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        final View child = content.getChildAt(0);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                child.getWindowVisibleDisplayFrame(visible);
                int usableHeight = visible.bottom;
                if (usableHeight != usableHeightPrevious && usableHeight > 0) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    params.height = usableHeight;
                    child.requestLayout();
                    usableHeightPrevious = usableHeight;
                }
            }
        });
    }
}
