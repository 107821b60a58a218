/*
 * Holds one current index into an adapter plus a pixel offset for the drag in progress. Touch
 * moves add to the offset, and scrollByOffset turns each half-row of offset into a step of the
 * current item through setCurrentItem. That method wraps or clamps the index and tells changed
 * listeners. On release, the leftover offset and the fling speed are rounded into a final step,
 * the offset is cleared, and scroll listeners get the items the drag started and ended on. onDraw
 * paints the rows around the current item, shifted by the offset.
 */
package com.quavatra.base.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items that the user drags; the centre row is the current item.
 * Changed listeners hear each change of the current item (onPickerChanged) and the start of a drag
 * (onPickerScrolling); scroll listeners hear the item a finished drag settled on.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onPickerScrolling(WheelView wheel);

        void onPickerChanged(WheelView wheel);
    }

    public interface OnWheelScrollListener {
        void onScrollChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * The number of rows the default height is sized for.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollListeners = new ArrayList<>();

    private WheelAdapter adapter;
    private String label;
    private boolean cyclic;
    private int currentItem;
    /**
     * Row height: 2.2 times the 16sp text size, set once in the constructor.
     */
    private int itemHeight;

    private float lastY;
    /**
     * Pixels the rows are shifted by. A positive value means dragged down, showing earlier items;
     * moves keep it within half a row.
     */
    private float offset;
    /**
     * Item at ACTION_DOWN, compared with the item on release to decide whether scroll listeners
     * hear of the drag.
     */
    private int dragStartItem;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize * 1.1F);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        itemHeight = (int) (textSize * 2.2F);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The index is clamped to the new size (0 when empty) without telling changed listeners.
        if (currentItem >= itemsCount()) {
            currentItem = Math.max(0, itemsCount() - 1);
        }
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Example: with 12 items, -1 becomes 11 and 13 becomes 1. Java's % keeps the sign, so
            // count is added before the second %.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            currentItem = index;
            // Listeners are called on a copy of the list, so one may add listeners during the
            // call; nothing is called when the index is unchanged.
            for (OnWheelChangedListener l : new ArrayList<>(changedListeners)) {
                l.onPickerChanged(this);
            }
        }
        invalidate();
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void addScrollListener(OnWheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            float max = 0;
            for (int i = 0; i < itemsCount(); i++) {
                String item = adapter.getItem(i);
                if (item != null) {
                    max = Math.max(max, centerPaint.measureText(item));
                }
            }
            if (label != null) {
                // The label's width is counted on both sides, so the item text stays centred with
                // the label beside it.
                max += centerPaint.measureText(label) * 2;
            }
            // The extra itemHeight adds horizontal margin.
            width = resolveSize((int) max + itemHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        }
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;
        float lineTop = centerY - itemHeight / 2F;
        float lineBottom = centerY + itemHeight / 2F;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
        if (count == 0) {
            return;
        }
        // Three rows on each side, one more than the five visible, so a row sliding in during a
        // drag is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            Paint paint = i == 0 ? centerPaint : textPaint;
            // ascent is negative, so this puts the middle of the text height on y.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
            if (i == 0 && label != null) {
                float textWidth = paint.measureText(text);
                // The label sits right of the centre text, with a 4 px gap.
                canvas.drawText(label, centerX + textWidth / 2 + paint.measureText(label) / 2 + 4, baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty lets the touch go to other views.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                dragStartItem = currentItem;
                for (OnWheelChangedListener l : new ArrayList<>(changedListeners)) {
                    l.onPickerScrolling(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                scrollByOffset();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling moves on by one item per 1000 px/s, then the wheel snaps to a row.
                int extra = (int) (velocity / 1000);
                // Example: row 40 px, offset 25 and velocity 2500 px/s give round(0.625) = 1 plus
                // 2, so 3, and item 7 becomes 4. Downward drags give positive values and move to
                // earlier items, and speeds under 1000 px/s add nothing.
                int items = Math.round(offset / itemHeight) + extra;
                offset = 0;
                setCurrentItem(currentItem - items);
                invalidate();
                // Only a drag that ends on a different item is reported, with its start and end
                // items.
                if (currentItem != dragStartItem) {
                    for (OnWheelScrollListener l : new ArrayList<>(scrollListeners)) {
                        l.onScrollChanged(this, dragStartItem, currentItem);
                    }
                }
                break;
        }
        return true;
    }

    /** Turns whole item heights of drag into item changes; stops at the ends unless cyclic. */
    private void scrollByOffset() {
        int count = itemsCount();
        // Each pass moves one item and takes one row height off the offset: row 40 and offset 50
        // give item - 1 and offset 10.
        while (offset > itemHeight / 2F) {
            if (!cyclic && currentItem == 0) {
                // At the first item of a non-cyclic wheel, the offset is held at half a row, so
                // the wheel cannot be pulled further.
                offset = Math.min(offset, itemHeight / 2F);
                return;
            }
            offset -= itemHeight;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -itemHeight / 2F) {
            // The same rule holds at the last item for upward drags.
            if (!cyclic && currentItem == count - 1) {
                offset = Math.max(offset, -itemHeight / 2F);
                return;
            }
            offset += itemHeight;
            setCurrentItem(currentItem + 1);
        }
    }
}
