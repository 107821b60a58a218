/*
 * A ListView that grows to the full height of all its items instead of scrolling within a bounded
 * height.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部条目展开高度的ListView
 */
public class AutoListView extends ListView {

    public AutoListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets every item be measured; the shift by two keeps the size
        // clear of the two top bits a MeasureSpec uses for its mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
