/*
 * Draws a five-star rating by clipping a yellow star strip to the filled fraction of the width and
 * a gray strip to the rest. The fill is shown at once or grown over a 600 ms Scroller run. When
 * the view is editable, taps and drags become whole-star scores that are reported to a listener.
 */
package com.beldenia.commerce.module.evaluate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.beldenia.commerce.R;

public class StarLevelView extends View {

    private boolean editable = false;
    /**
     * These drawables are shared by all instances and loaded lazily on the first draw. Their
     * bounds are reset on every draw because each view may have a different size.
     */
    public static BitmapDrawable starYellow;
    public static BitmapDrawable starGray;
    private float level;
    private ScoreChangeListener scoreChangeListener;

    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    private Scroller scroller;
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            postInvalidate();
        }
    }

    public float getLevel() {
        return level;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (starYellow == null) {
            starYellow = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_yellow);
        }
        if (starGray == null) {
            starGray = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_gray);
        }
        starYellow.setBounds(0, 0, getWidth(), getHeight());
        starGray.setBounds(0, 0, getWidth(), getHeight());
        canvas.save();
        if (scroller.computeScrollOffset()) {
            // While the Scroller runs, currX climbs from 0 to 100 and scales the fill. With width
            // 200 and level 3.5, the fill is 140 px at the end and 70 px halfway.
            canvas.clipRect(0, 0, level / 5 * getWidth() * scroller.getCurrX() / 100, getHeight());
        } else {
            canvas.clipRect(0, 0, (int) (level / 5 * getWidth()), getHeight());
        }
        starYellow.draw(canvas);
        canvas.restore();
        canvas.save();
        if (scroller.computeScrollOffset()) {
            canvas.clipRect(level / 5 * getWidth() * scroller.getCurrX() / 100, 0, getWidth(), getHeight());
        } else {
            canvas.clipRect((int) (level / 5 * getWidth()), 0, getWidth(), getHeight());
        }
        starGray.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable) return super.onTouchEvent(event);
        super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Rounds the touch position to the nearest star. On a 200 px view, x = 90 gives 2.25 +
            // 0.5 = 2.75, which is truncated to 2; setLevel then clamps the result to 0..5.
            setLevel((int) (event.getX() * 5 / getWidth() + 0.5f));
        }
        // Returning true keeps move events arriving after the down event.
        return true;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Unlike setLevelWithAnimation, this takes whole stars and redraws without animation. It
     * notifies the listener on every call, including repeated move events.
     */
    public void setLevel(int level) {
        if (level < 0) level = 0;
        if (level > 5) level = 5;
        this.level = level;
        if(scoreChangeListener != null) scoreChangeListener.onScoreChanged(level);
        postInvalidate();
    }

    public void setLevelWithAnimation(float level) {
        if (level < 0) level = 0;
        if (level > 5) level = 5;
        this.level = level;
        scroller.startScroll(0, 0, 100, 0, 600);
        postInvalidate();
    }

    public void setScoreChangeListener(ScoreChangeListener listener){
        this.scoreChangeListener = listener;
    }

    public interface ScoreChangeListener{
        void onScoreChanged(int score);
    }
}
