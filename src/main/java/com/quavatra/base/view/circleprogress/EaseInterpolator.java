package com.quavatra.base.view.circleprogress;

import android.view.animation.Interpolator;

/**
 * Ease in and out: slow at both ends, fastest in the middle.
 */
class EaseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
