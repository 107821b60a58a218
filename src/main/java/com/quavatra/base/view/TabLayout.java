/*
 * Replaces the design library's selected-tab indicator with a rectangle drawn in dispatchDraw
 * after the tabs, so it sits on top of them. The constructor sets the built-in indicator height to
 * zero. The colour setter feeds the class's own paint instead of the superclass. Each frame takes
 * the position from the selected tab's view inside the first child, the tab strip. Changing the
 * offsets, the colour or the selection only invalidates, and the next draw works out the rectangle
 * again.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quavatra.base.util.DensityUtil;

/**
 * The design TabLayout with its own selected-tab indicator: inset from both sides of the tab by
 * the horizontal offset and raised from the bottom by the bottom offset.
 */
public class TabLayout extends android.support.design.widget.TabLayout {
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thickness of the indicator, from DensityUtil.dp2px(2); no setter changes it.
     */
    private int indicatorHeight = DensityUtil.dp2px(2);
    private int bottomOffset;
    private int horizonOffset;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setSelectedTabIndicatorHeight(0);
        setWillNotDraw(false);
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Only selection needs a redraw, because the indicator follows whichever tab is
                // selected at draw time; unselect and reselect do nothing.
                invalidate();
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    public void setIndicatorBottomOffset(int offset) {
        bottomOffset = offset;
        invalidate();
    }

    public void setIndicatorHorizontalOffset(int offset) {
        horizonOffset = offset;
        invalidate();
    }

    @Override
    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int position = getSelectedTabPosition();
        // With nothing selected (-1) or no strip yet, nothing is drawn.
        if (position < 0 || getChildCount() == 0) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        if (position >= strip.getChildCount()) {
            return;
        }
        View tab = strip.getChildAt(position);
        // Example: strip left 0, tab from 100 to 300 and horizontal offset 20 give an indicator
        // from 120 to 280.
        float left = strip.getLeft() + tab.getLeft() + horizonOffset;
        float right = strip.getLeft() + tab.getRight() - horizonOffset;
        float bottom = getHeight() - bottomOffset;
        canvas.drawRect(left, bottom - indicatorHeight, right, bottom, indicatorPaint);
    }
}
