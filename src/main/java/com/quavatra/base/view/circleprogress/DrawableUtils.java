/*
 * Static helpers for the progress builder. Each check throws IllegalArgumentException for a bad
 * argument and returns quietly otherwise, and the power helpers read whether the system is in
 * battery-saver mode.
 */
package com.quavatra.base.view.circleprogress;

import android.content.Context;
import android.os.PowerManager;

/**
 * Argument checks of the progress builder, and the power-save state that picks the engine.
 */
class DrawableUtils {

    static PowerManager getPowerManager(Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    static boolean isPowerSaveMode(PowerManager powerManager) {
        // A missing PowerManager counts as not saving power.
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    static void checkColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("You must provide at least 1 color");
        }
    }

    static void checkSpeed(float speed) {
        // Zero is rejected as well as negatives; DefaultEngine divides animation durations by the
        // speed.
        if (speed <= 0f) {
            throw new IllegalArgumentException("Speed must be >= 0");
        }
    }

    static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Value must be >= 0: " + value);
        }
    }

    static void checkStrokeWidth(float strokeWidth, String name) {
        if (strokeWidth < 0f) {
            throw new IllegalArgumentException(name + " must be >= 0: " + strokeWidth);
        }
    }
}
