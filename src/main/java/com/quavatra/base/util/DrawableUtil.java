/*
 * Builds StateListDrawable backgrounds from two drawables, two colours or two drawable resources.
 * The colour and resource overloads wrap their inputs and hand them to the drawable version, so
 * every selector has the same state order.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Background selectors: the normal drawable, and the pressed one while pressed (or selected).
 */
public class DrawableUtil {

    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // States are matched in the order they were added, so the empty state set must come last.
        // If it were added first it would match every state, and the pressed drawable would never
        // show.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_selected}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    public static Drawable createSelector(int normalColor, int pressedColor) {
        return createSelector(new ColorDrawable(normalColor), new ColorDrawable(pressedColor));
    }

    public static Drawable createSelector(Context context, int normalRes, int pressedRes) {
        return createSelector(ContextCompat.getDrawable(context, normalRes), ContextCompat.getDrawable(context, pressedRes));
    }
}
