/*
 * ViewPager whose height follows the page currently shown. Pages are registered by position
 * through setObjectForPosition. onMeasure measures the current position's registered view without
 * a height limit and forces the pager to exactly that height. syncHeightToPage switches the
 * position and writes the last measured height into the layout params.
 */
package com.quavatra.starts.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class NoScrollViewPager extends ViewPager {

    private int currentHeight = 0;

    private HashMap<Integer, View> viewsByPosition = new LinkedHashMap<>();

    /**
     * The cast requires a RelativeLayout parent; currentHeight comes from the previous measure
     * pass, so the new page's height applies at the next measure.
     */
    public void syncHeightToPage(int position) {
        this.position = position;
        if (viewsByPosition.size() > position) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentHeight);
            } else {
                params.height = currentHeight;
            }
            setLayoutParams(params);
        }
    }

    private int position;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Position is compared with the count of registered pages: with pages 0 to 2 registered,
        // position 3 keeps the previous height.
        if (viewsByPosition.size() > position) {
            View view = viewsByPosition.get(position);
            view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            currentHeight = view.getMeasuredHeight();
        }
        int newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(currentHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // The single-argument form always jumps without smooth scrolling.
        super.setCurrentItem(item, false);
    }

    public void setObjectForPosition(View view, int position) {
        viewsByPosition.put(position, view);
    }
}
