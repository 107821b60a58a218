/*
 * Holds the values the engines read straight from its package-private fields; the constructor sets
 * every field once.
 */
package com.quavatra.base.view.circleprogress;

import android.view.animation.Interpolator;

/**
 * The settings a built progress drawable animates with.
 */
class ProgressSpec {
    final Interpolator rotationInterpolator;
    final Interpolator sweepInterpolator;
    final float strokeWidth;
    /**
     * The array is stored by reference, not copied.
     */
    final int[] colors;
    /**
     * This and rotationSpeed divide the sweep and rotation durations in DefaultEngine, so larger
     * values animate faster.
     */
    final float sweepSpeed;
    final float rotationSpeed;
    final int minSweepAngle;
    /**
     * DefaultEngine doubles this and divides it by sweepSpeed to get the length of one grow or
     * shrink phase.
     */
    final int duration;
    final int segmentCount;

    ProgressSpec(Interpolator rotationInterpolator, Interpolator sweepInterpolator, float strokeWidth, int[] colors,
                 float sweepSpeed, float rotationSpeed, int minSweepAngle, int duration, int segmentCount) {
        this.rotationInterpolator = rotationInterpolator;
        this.sweepInterpolator = sweepInterpolator;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
        this.sweepSpeed = sweepSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweepAngle = minSweepAngle;
        this.duration = duration;
        this.segmentCount = segmentCount;
    }
}
