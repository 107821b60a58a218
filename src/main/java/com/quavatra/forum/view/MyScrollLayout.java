/*
 * Lays its children side by side horizontally and pages between them with drag and fling gestures,
 * treating each page as one container width. onInterceptTouchEvent takes over a gesture once it
 * moves mostly horizontally by at least 3 dp, or at once when a snap animation is still running.
 * onTouchEvent then drags the scroll position and, on release, picks a page by fling velocity or
 * nearest position. snapToScreen starts a 300 ms Scroller animation that computeScroll drives
 * frame by frame, and updates currentScreen and notifies the listener as it starts. onMeasure
 * re-aligns the scroll to currentScreen, which is how setScreen takes effect.
 */
package com.quavatra.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quavatra.base.listener.OnPageChangeListener;
import com.quavatra.base.util.DensityUtil;

/**
 * 可水平滑动的分页容器
 */
public class MyScrollLayout extends ViewGroup {
    /**
     * Index of the page last snapped to or set; the page math uses currentScreen * getWidth() as
     * its scroll origin.
     */
    private int currentScreen;

    /**
     * 0 while a gesture's direction is undecided, 1 once it has been judged vertical; reset on
     * each ACTION_DOWN.
     */
    private int gestureAxis;

    private int initialScreen = 0;
    private OnPageChangeListener screenChangeListener;
    private Scroller scroller;

    private VelocityTracker velocityTracker;
    /**
     * lastX is the previous move position, used for step direction; downX is the gesture's
     * horizontal anchor, which onTouchEvent adjusts for an interrupted snap.
     */
    private float lastX;
    private float downX;
    private float downY = 0;

    /**
     * 1 while this view owns the horizontal drag, 0 otherwise.
     */
    private int isDragging = 0;

    public MyScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * offset is lastX minus the current x, so a positive value means the finger moves left and the
     * content scrolls forward. Scrolling back is refused at or before page 0, and scrolling
     * forward at or past the last page's origin: with 3 pages 1000 px wide and scrollX 2000, an
     * offset of 5 returns false and -5 returns true.
     */
    private boolean canScroll(int offset) {
        if ((getScrollX() <= 0) && (offset < 0)) {
            return false; // 当已经在第一页，并且向右滑，不允许处理该事件
        }

        if ((getScrollX() < (getChildCount() - 1) * getWidth()) || (offset <= 0)) {
            return true; // 正常范围内的滑动
        }

        return false;
    }

    private void init(Context context) {
        currentScreen = initialScreen;
        scroller = new Scroller(context);
    }

    public void setScreenChangeListener(OnPageChangeListener onScreenChangeListener) {
        screenChangeListener = onScreenChangeListener;
    }

    @Override
    public void computeScroll() {
        // Each draw pass applies the next animated position and schedules another pass, until
        // computeScrollOffset reports the animation finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public void snapToNearestScreen() {
        final int width = getWidth();
        // Rounds to the nearest page origin: with width 1000, scrollX 1499 gives 1999 / 1000 =
        // page 1, and 1500 gives page 2.
        int targetScreen = (getScrollX() + (width / 2)) / width;

        snapToScreen(targetScreen);
    }

    public void snapToScreen(int targetScreen) {
        // 判断当前停留的页面，保证 targetScreen 在 0 – getChildCount() - 1 区间内
        targetScreen = Math.max(0, Math.min(targetScreen, getChildCount() - 1));
        // 只有当计算出来当前停留页面,和当前显示页面不一致时，才进行更新
        if (getScrollX() != (targetScreen * getWidth())) {
            int delta = targetScreen * getWidth() - getScrollX();
            scroller.startScroll(getScrollX(), 0, // 开始坐标
                    delta, 0, // 滑动距离
                    300);
            // currentScreen and the listener are updated when the animation starts, not when it
            // ends; snapping to the page already shown changes nothing and sends no callback.
            currentScreen = targetScreen;
            invalidate();

            // 通知监听方当前页面的变化
            if (screenChangeListener != null)
                screenChangeListener.onPageChanged(currentScreen);
        }
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {


        final int action = ev.getAction();


        // Once a drag has begun, later moves are claimed at once without updating the tracker or
        // checking thresholds.
        if ((action == MotionEvent.ACTION_MOVE) && (isDragging != 0)) {
            return true;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                final int xDiff = (int) Math.abs(downX - x);
                final int yDiff = (int) Math.abs(downY - y);

                if (xDiff == 0 && yDiff == 0) {
                    return false;
                }

                // Movement under 3 dp on both axes is left to the child, so taps and small jitters
                // still reach it.
                boolean viewtouched = xDiff < DensityUtil.dp2px(3) && yDiff < DensityUtil.dp2px(3);
                if (viewtouched) {
                    return false;
                }

                // Horizontal-dominant movement starts a drag unless the gesture was already judged
                // vertical; that lock holds until the next ACTION_DOWN, so a vertical scroll that
                // turns sideways is never taken over.
                if (xDiff >= yDiff && gestureAxis != 1) {
                    if (isDragging == 0) {
                        isDragging = 1;
                    }
                } else {
                    if (gestureAxis == 0) {
                        gestureAxis = 1;
                    }
                }

                break;
            }
            case MotionEvent.ACTION_DOWN: {
                lastX = x;
                downX = x;
                downY = y;
                // A touch that lands while a snap animation is running is claimed immediately, so
                // the page can be caught mid-flight.
                isDragging = scroller.isFinished() ? 0 : 1;
                gestureAxis = 0;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                isDragging = 0;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Returning true hands the rest of the gesture to onTouchEvent, and the child receives
        // ACTION_CANCEL.
        return isDragging != 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int childCount = getChildCount();
        int childLeft = 0;

        int childTop = 0;

        // 根据当前的屏幕宽度，给子控件按照 1 : 1 的比例进行分配.
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                final View childView = getChildAt(i);
                // GONE children take no horizontal space, so the children after them shift left.
                if (childView.getVisibility() != View.GONE) {
                    // 使用循环给每个子控件分配显示区域.
                    final int childWidth = childView.getMeasuredWidth();
                    childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childView.getMeasuredHeight());
                    childLeft += childWidth;
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the container's own width spec, so with an exact width a page can
            // match getWidth(), which the page math assumes.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        // Keeps the scroll aligned to the current page after a size change and applies an index
        // stored by setScreen; for example page 2 at width 1080 scrolls to 2160.
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastX = x;
                // Offsets the gesture start by the distance from the current page, so dragging
                // continues from where an interrupted snap stopped.
                downX = x + getScrollX() - currentScreen * getWidth();

                break;

            case MotionEvent.ACTION_MOVE:
                final int deltaX = (int) (lastX - x);
                if (canScroll(deltaX)) {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    lastX = x;
                    // The position is absolute from the gesture anchor, not added up per step: on
                    // page 1 at width 1000, with downX 400 and x 100, it scrolls to 300 + 1000 =
                    // 1300. lastX advances only on steps that canScroll allowed.
                    scrollTo((int) (downX - x) + currentScreen * getWidth(), 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                // 当抬起手指时，根据滑行速度,确定最终展示的页面
                int velocityX = 0;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    // Velocity is in pixels per second; a positive value means the finger moved
                    // right, toward the previous page.
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityX = (int) velocityTracker.getXVelocity();
                }

                if ((velocityX > 300) && (currentScreen > 0)) {
                    // 向右滑行速度超过300时,滚动到上一屏
                    snapToScreen(currentScreen - 1);
                } else if ((velocityX < -300) && (currentScreen < getChildCount() - 1)) {
                    // 向左滑行速度超过300时,滚动到下一屏
                    snapToScreen(currentScreen + 1);
                } else {
                    // 如果滑行速度不够,则采用另外一种确定当前显示估值的方案.
                    snapToNearestScreen();
                }

                // 完成停止滑动时再释放velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ignores velocity and settles on the nearest page.
                snapToNearestScreen();
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Consumes every event, so the whole gesture stays with this view once it arrives here.
        return true;
    }

    /**
     * Only stores the index: no animation, no listener call and no scroll until the next measure
     * pass, and the value is not clamped to the child count.
     */
    public void setScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }
}
