/*
 * Frame layout that lets the user drag its content to the right and tells a SwipeFinishListener
 * once it settles fully open. onInterceptTouchEvent decides whether a gesture is a horizontal drag
 * to take from children, and onTouchEvent moves the content with scrollTo while the finger moves.
 * On release, dragTo adds the drag distance to scrollOffset and settle animates the Scroller to 0
 * or the full width. computeScroll applies each animation step and fires the listener at the end.
 */
package com.quavatra.starts.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class StarBaseSwipeLayout extends FrameLayout {

    private SwipeFinishListener positionListener;
    private VelocityTracker velocityTracker;
    /**
     * Set to the view width in onLayout, so touches starting inside the view are eligible for
     * dragging.
     */
    private int minX = 0;
    private int width;
    private Scroller scroller;
    private float downX;
    private float downY = 0;
    /**
     * Distance the content has moved right, in pixels, applied as a negative scrollX.
     */
    private float scrollOffset;
    private int targetScrollX;
    private int settleDuration = 500;
    /**
     * 1 while a horizontal drag runs or an animation was still going at touch down;
     * directionLocked becomes 1 once the gesture is judged vertical.
     */
    private int dragging = 0;
    private int directionLocked;

    public StarBaseSwipeLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    private void settle() {
        int velocityX = 0;
        if (velocityTracker != null) {
            // Units of 1000 give pixels per second, the scale of the 600 thresholds below.
            velocityTracker.computeCurrentVelocity(1000);
            velocityX = (int) velocityTracker.getXVelocity();
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        scroller.abortAnimation();

        // A fast fling decides the side; otherwise snap to the nearer edge
        int finalX = 0;
        if (velocityX > 600) {
            finalX = width;
        } else if (velocityX < -600) {
            finalX = 0;
        } else if (Math.abs(scrollOffset % width) < width / 2) {
            finalX = 0;
        } else {
            finalX = width;
        }

        scroller.startScroll((int) scrollOffset, 0, finalX, 0, settleDuration);
        // startScroll takes finalX as a delta, and setFinalX then pins the end point, so the
        // animation runs from the current offset to the chosen edge.
        scroller.setFinalX(finalX);
        postInvalidate();
    }

    private void dragTo(MotionEvent ev) {
        // Touches that started beyond minX are ignored.
        if (downX > minX) {

        } else {
            scrollOffset += ev.getX() - downX;
            settle();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            // The listener fires only when the animation lands on the full width.
            if (scrollOffset == scroller.getFinalX()) {
                if (scrollOffset == width) {
                    if (null != positionListener) {
                        positionListener.onSwipeFinished(0);
                    }
                }
            }
            scrollTo((int) -scrollOffset, 0);
            postInvalidate();
        }
    }

    public Scroller getScroller() {
        return scroller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragging != 0 && downX < minX) {
                return true;
            }
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // Touching down while the settle animation runs starts in the dragging state, so
                // the gesture is intercepted at once.
                dragging = scroller.isFinished() ? 0 : 1;
                directionLocked = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int dx = (int) Math.abs(downX - x);
                final int dy = (int) Math.abs(downY - y);
                if (dx == 0 && dy == 0) {
                    return super.onInterceptTouchEvent(ev);
                }

                // Moves under 10 pixels on both axes stay unclassified, leaving taps to children.
                if (dx < 10 && dy < 10) {
                    return super.onInterceptTouchEvent(ev);
                }

                // A gesture first seen as more vertical than horizontal stays locked vertical and
                // never starts a drag.
                if (dx < dy || directionLocked == 1) {
                    if (directionLocked == 0) {
                        directionLocked = 1;
                    }
                } else {
                    if (dragging == 0) {
                        dragging = 1;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = 0;
                // The tracker is released before dragTo, so settle sees no velocity here and picks
                // the edge by position alone.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragTo(ev);
                break;
            }
            default:
                break;
        }
        if (downX > minX) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return dragging == 0 ? false : true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = getWidth();
        minX = width;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are swallowed while the settle animation runs.
        if (scroller.computeScrollOffset()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downX < minX) {
                    final float x = ev.getX();
                    // Example: offset 0, downX 100 and x 400 give -300, moving content 300 pixels
                    // right; the clamp stops it moving left of its origin. scrollOffset changes
                    // only on release.
                    targetScrollX = -(int) (scrollOffset + x - downX);
                    if (targetScrollX > 0) {
                        targetScrollX = 0;
                    }
                    scrollTo(targetScrollX, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragTo(ev);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }

        if (downX > minX) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setSlidePositionListener(SwipeFinishListener positionListener) {
        this.positionListener = positionListener;
    }
}
