/*
 * Draws a divider after each visible RecyclerView child and reserves room for it in the item
 * offsets. The constructor picks a dashed or solid drawable and checks the orientation. onDraw
 * then calls drawVertical, which draws horizontal lines below each child, or drawHorizontal, which
 * draws vertical bars right of each child, to match the space getItemOffsets reserves.
 */
package com.quavatra.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavatra.base.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    private int orientation;

    /**
     * Thickness in pixels of each divider; the constructor always overwrites this default.
     */
    private int dividerSize = 2;

    public DividerItemDecoration(Context context,int orientation, int dividerSize,boolean dottedLine) {
        this.dividerSize = dividerSize;
        if(dottedLine)
            divider = ContextCompat.getDrawable(context, R.drawable.shape_common_dash_divide);
        else
            divider = ContextCompat.getDrawable(context, R.drawable.shape_common_divide);

        // Goes through setOrientation, so any value other than HORIZONTAL or VERTICAL fails here
        // with IllegalArgumentException.
        setOrientation(orientation);
    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just past the child's right margin and spans the parent's height
            // inside its top and bottom padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // For example, a child whose bottom is 100, with a bottomMargin of 8 and dividerSize
            // 2, gets a divider from y 108 to y 110.
            final int top = child.getBottom() + params.bottomMargin;
            final int bot = top + dividerSize;
            divider.setBounds(left, top, right, bot);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Vertical lists reserve dividerSize below each item; horizontal lists reserve the
        // drawable's intrinsic width instead of dividerSize.
        if (orientation == LinearLayoutManager.VERTICAL){
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
