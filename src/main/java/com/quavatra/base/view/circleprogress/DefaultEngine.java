/*
 * Draws an arc that one animator spins while a second animator makes its length grow and shrink,
 * switching direction on each repeat of the sweep animator. Both update listeners only store an
 * angle and invalidate the drawable; draw combines the rotation, the start offset and the sweep
 * into the arc. During growth the arc's start stays put and its end moves ahead. During shrinking
 * the end stays put and the start catches up; then the start offset moves on and the paint takes
 * the next colour.
 */
package com.quavatra.base.view.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The arc turns steadily while its sweep grows to (360 - minSweepAngle) degrees and shrinks back to
 * minSweepAngle; each shrink ends on the next colour of the spec.
 */
class DefaultEngine implements ProgressEngine {
    private static final int ROTATION_DURATION = 2000;
    private final CircularProgressDrawable drawable;
    private final ProgressSpec spec;
    private final ValueAnimator rotation;
    private final ValueAnimator sweep;
    private float rotationAngle;
    private float sweepAngle;
    private float startOffset;
    private boolean growing = true;
    private int colorIndex;

    DefaultEngine(final CircularProgressDrawable drawable, final ProgressSpec spec) {
        this.drawable = drawable;
        this.spec = spec;
        // Example: minSweepAngle 20 gives maxSweep 320, so the drawn sweep runs from 20 up to 340
        // degrees and back.
        final int maxSweep = 360 - 2 * spec.minSweepAngle;

        rotation = ValueAnimator.ofFloat(0f, 360f);
        rotation.setInterpolator(spec.rotationInterpolator);
        // A higher rotationSpeed shortens one full turn: speed 2 gives 1000 ms.
        rotation.setDuration((long) (ROTATION_DURATION / spec.rotationSpeed));
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotationAngle = (float) animation.getAnimatedValue();
                drawable.invalidateSelf();
            }
        });

        sweep = ValueAnimator.ofFloat(0f, maxSweep);
        sweep.setInterpolator(spec.sweepInterpolator);
        // One growth or one shrink lasts this long; the floor of 1 ms keeps the duration above
        // zero.
        sweep.setDuration(Math.max(1, (long) (spec.duration * 2 / spec.sweepSpeed)));
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.setRepeatMode(ValueAnimator.RESTART);
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // While shrinking, the value is mirrored, so sweepAngle falls from maxSweep to 0.
                sweepAngle = growing ? value : maxSweep - value;
                drawable.invalidateSelf();
            }
        });
        sweep.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!growing) {
                    // The shrunk arc moves its start on, so the next growth starts where it ended.
                    startOffset = (startOffset + maxSweep) % 360;
                    colorIndex = (colorIndex + 1) % spec.colors.length;
                    drawable.getPaint().setColor(spec.colors[colorIndex]);
                }
                growing = !growing;
            }
        });
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float start = rotationAngle + startOffset;
        float sweepNow = sweepAngle + spec.minSweepAngle;
        if (!growing) {
            // Moving the start on by the part already shrunk keeps the end fixed: with maxSweep
            // 320 and sweepAngle 100, the start moves 220 degrees on.
            start += (360 - 2 * spec.minSweepAngle) - sweepAngle;
        }
        canvas.drawArc(drawable.getArcBounds(), start, sweepNow, false, paint);
    }

    @Override
    public void start() {
        // Each start begins with growth; the start offset and colour index keep their last values.
        growing = true;
        rotation.start();
        sweep.start();
    }

    @Override
    public void stop() {
        rotation.cancel();
        sweep.cancel();
    }
}
