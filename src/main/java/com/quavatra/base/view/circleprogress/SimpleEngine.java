/*
 * A low-cost engine in which a single linear animator turns the start angle from 0 to 360 every
 * two seconds. Each update invalidates the drawable, and draw paints a 300 degree arc from that
 * angle with the paint it is given. The arc's length and colour never change here.
 */
package com.quavatra.base.view.circleprogress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

/**
 * Power-save engine: a fixed 300 degree arc that turns once every two seconds.
 */
class SimpleEngine implements ProgressEngine {
    private static final int SWEEP_ANGLE = 300;
    private final CircularProgressDrawable drawable;
    private final ValueAnimator rotation;
    private float angle;

    SimpleEngine(final CircularProgressDrawable drawable) {
        this.drawable = drawable;
        rotation = ValueAnimator.ofFloat(0f, 360f);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(2000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                drawable.invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawArc(drawable.getArcBounds(), angle, SWEEP_ANGLE, false, paint);
    }

    @Override
    public void start() {
        // ValueAnimator.start begins again from 0 degrees; the cancel in stop leaves the last
        // angle in place for any later draw.
        rotation.start();
    }

    @Override
    public void stop() {
        rotation.cancel();
    }
}
