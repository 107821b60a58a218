package com.quavatra.starts.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The starts pickers' wheel: base's wheel with the listener API the starts pickers call
 * (changing listeners told old and new item, scrolling listeners told when a drag starts and ends).
 */
public class WheelView extends com.quavatra.base.view.datepicker.WheelView {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    public void setCurrentItem(int index) {
        int oldValue = getCurrentItem();
        super.setCurrentItem(index);
        int newValue = getCurrentItem();
        if (newValue != oldValue) {
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, oldValue, newValue);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && isEnabled() && getAdapter() != null
                && getAdapter().getItemsCount() > 0) {
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
        boolean handled = super.onTouchEvent(event);
        if (handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
        return handled;
    }
}
