/*
 * Draws text with a white outline by keeping a hidden TextView whose paint fills and strokes
 * thickly, keeping its text, size, position and layout params in step with this view, and painting
 * it beneath the normal text in onDraw.
 */
package com.quavatra.bill.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 带描边的字体样式
 */
public class StrokeTextView extends AppCompatTextView {
	/**
	 * Never added to a parent, so it is measured, laid out and drawn only through this view's
	 * overrides.
	 */
	private TextView shadowView = null;

	public StrokeTextView(Context context)
	{
		super(context);
		shadowView = new TextView(context);
		applyStroke();
	}

	/**
	 * 描边
	 */
	public void applyStroke(){
		TextPaint tp = shadowView.getPaint();
		// A 12 px stroke with fill widens each glyph, so the white copy shows as a rim around the
		// normal text; gravity is copied only once here.
		tp.setStrokeWidth(12);
		tp.setStyle(Paint.Style.FILL_AND_STROKE);
		tp.setFakeBoldText(true);
		tp.setShadowLayer(2, 0, 0, Color.parseColor("#ffffff"));
		shadowView.setTextColor(Color.parseColor("#ffffff"));
		shadowView.setGravity(getGravity());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Brings the outline text up to date even when setText skipped a measure pass.
		CharSequence shadowText = shadowView.getText();
		if (shadowText == null || !shadowText.equals(this.getText())) {
			shadowView.setText(this.getText());
		}
		// Drawn first so super.onDraw paints the normal text on top.
		shadowView.draw(canvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		shadowView.layout(l, t, r, b);
	}

	@Override
	protected void onMeasure(int w, int h) {
		CharSequence shadowText = shadowView.getText();
		if (shadowText == null || !shadowText.equals(this.getText())) {
			shadowView.setText(this.getText());
			// Requests a redraw so the outline shows the new text.
			this.postInvalidate();
		}
		super.onMeasure(w, h);
		shadowView.measure(w, h);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		shadowView.setLayoutParams(params);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowView = new TextView(context, attrs);
		applyStroke();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shadowView = new TextView(context, attrs, defStyle);
		applyStroke();
	}
}
