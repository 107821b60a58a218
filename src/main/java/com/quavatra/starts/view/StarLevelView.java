/*
 * Star rating view that paints a level from 0 to 5 as a pink star strip clipped to the level's
 * share of the width, with a gray strip filling the rest. setLevel clamps, notifies the listener
 * and redraws. setLevelWithAnimation starts a Scroller whose x runs from 0 to 100 over two seconds
 * and scales the pink share. When editable, touches set whole-number levels.
 */
package com.quavatra.starts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.quavatra.starts.R;

@SuppressWarnings("deprecation")
public class StarLevelView extends View {

	private boolean editable = false;
	private float level;

	private LevelChangeListener scoreChangeListener;

	private Scroller scroller;

	/**
	 * Shared by all instances and loaded on first draw; bounds are reset on each draw to this
	 * view's size.
	 */
	public static BitmapDrawable pinkStar;
	public static BitmapDrawable grayStar;

	public interface LevelChangeListener {
		public void onLevelChanged(int score);
	}

	public StarLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Keeps requesting frames until the reveal animation ends.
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

		if (pinkStar == null) {
			pinkStar = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_pink);
		}
		if (grayStar == null) {
			grayStar = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.star_gray);
		}
		 pinkStar.setBounds(0, 0, getWidth(), getHeight());
		 grayStar.setBounds(0, 0, getWidth(), getHeight());

		// While animating, the scroller's x runs from 0 to 100 as the reveal percentage
		canvas.save();
		if (scroller.computeScrollOffset()) {
			canvas.clipRect(0, 0, (getWidth() * (level / 5.0f) * scroller.getCurrX() / 100.0f), getHeight());
		} else {
			// Example: width 500 and level 3 clip the pink strip to 300 pixels; during animation
			// at x 50 it shows 150.
			canvas.clipRect(0, 0, (int) (getWidth() * (level / 5.0f)), getHeight());
		}
		pinkStar.draw(canvas);
		canvas.restore();

		canvas.save();
		if (scroller.computeScrollOffset()){
			canvas.clipRect((getWidth() * (level / 5.0f) * scroller.getCurrX() / 100.0f), 0, getWidth(), getHeight());
		}else{
			canvas.clipRect((int)(getWidth() * (level / 5.0f)), 0, getWidth(), getHeight());
		}
		grayStar.draw(canvas);
		canvas.restore();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editable) {
			// Views that are not editable leave touch handling to View.
			return super.onTouchEvent(event );
		}
		super.onTouchEvent(event);
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE: {
			// Adding 0.5 before truncation rounds to the nearest star: width 500 and x 230 give
			// 2.8, so level 2; x 280 gives 3.3, so level 3.
			float level = event .getX() * 5.0f / getWidth() + 0.5f;
			setLevel((int) (level));
			break;
		}
		}
		return true;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setLevel(int level) {
		if (level < 0)
			level = 0;
		if (level > 5)
			level = 5;
		this.level = level;
		if (scoreChangeListener != null) {
			scoreChangeListener.onLevelChanged(level);
		}
		postInvalidate();
	}
	
    /**
     * Accepts fractional levels and, unlike setLevel, does not call the listener.
     */
    public void setLevelWithAnimation(float level) {
        if(level < 0) {
            level = 0;
        }
        this.level = (level > 5) ? 5 : level ;
        scroller.startScroll(0, 0, 100, 0, 2000);
        postInvalidate();
    }

	public void setScoreChangeListener(LevelChangeListener scoreChangeListener) {
		this.scoreChangeListener = scoreChangeListener;
	}
}
