/*
 * Arranges children in rows that wrap, and measure and layout use the same break rule. A child
 * joins the current row if the row is empty, or if the row width plus the horizontal gap plus the
 * child still fits the inner width; otherwise it starts a new row. onMeasure only adds up sizes:
 * the widest row, and the row heights plus vertical gaps. onLayout walks the children again with
 * the final width, finds each row's extent, then places that row's children after the gravity
 * shift. GONE children take no space in either pass.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when a row is full.
 * Gaps: horizontal_Space between children of a row, vertical_Space between rows.
 * Gravity of each row: 0 centre, 1 left (default), 2 right.
 */
public class WarpLinearLayout extends ViewGroup {
    private int horizontalSpace;
    private int verticalSpace;
    /**
     * Any value other than 0 or 2 lays rows out from the left.
     */
    private int gravity = 1;

    public WarpLinearLayout(Context context) {
        super(context);
    }

    public WarpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontal_Space(int space) {
        horizontalSpace = space;
        requestLayout();
    }

    public void setVertical_Space(int space) {
        verticalSpace = space;
        requestLayout();
    }

    public void setGrivate(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child goes on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0, rowHeight = 0, usedWidth = 0, totalHeight = 0;
        boolean rowEmpty = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild passes this view's own specs less its padding; child margins are not
            // counted.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The first child of a row needs no gap and is always accepted, even when wider than
            // the row, so a row is never empty. Example: inner width 300, gap 10 and widths 120,
            // 120, 120 give 120, then 250, then 380 > 300, which starts a second row.
            int needed = rowEmpty ? w : rowWidth + horizontalSpace + w;
            if (!rowEmpty && needed > maxWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                // The vertical gap is added only between rows, so the last row, added after the
                // loop, gets none.
                totalHeight += rowHeight + verticalSpace;
                rowWidth = w;
                rowHeight = h;
            } else {
                rowWidth = needed;
                rowHeight = Math.max(rowHeight, h);
            }
            rowEmpty = false;
        }
        if (!rowEmpty) {
            usedWidth = Math.max(usedWidth, rowWidth);
            totalHeight += rowHeight;
        }
        // EXACTLY takes the given width; otherwise the width is the widest row plus padding, cut
        // down to the limit under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int start = 0;
        int count = getChildCount();
        while (start < count) {
            // Collect one row.
            int rowWidth = 0, rowHeight = 0, end = start;
            boolean rowEmpty = true;
            // Each round takes at least one index, because the first visible child is always
            // accepted and GONE ones are stepped over, so start always moves forward.
            while (end < count) {
                View child = getChildAt(end);
                if (child.getVisibility() != GONE) {
                    int w = child.getMeasuredWidth();
                    int needed = rowEmpty ? w : rowWidth + horizontalSpace + w;
                    if (!rowEmpty && needed > maxWidth) {
                        break;
                    }
                    rowWidth = needed;
                    rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                    rowEmpty = false;
                }
                end++;
            }
            int left = getPaddingLeft();
            if (gravity == 0) {
                // Example: inner width 300 and row width 250 shift the row by 25 when centred, or
                // by 50 when right-aligned.
                left += (maxWidth - rowWidth) / 2;
            } else if (gravity == 2) {
                left += maxWidth - rowWidth;
            }
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + horizontalSpace;
            }
            top += rowHeight + verticalSpace;
            start = end;
        }
    }
}
