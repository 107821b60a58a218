package com.quavatra.base.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * The chart colour palette, tinted drawables and rounded backgrounds.
 */
public class ChartColorUtils {
    private static final int[] COLORS = {
            Color.parseColor("#F76A6A"), Color.parseColor("#FFA25F"), Color.parseColor("#FFD34F"),
            Color.parseColor("#8CD366"), Color.parseColor("#4FC7C0"), Color.parseColor("#5BA6F0"),
            Color.parseColor("#7C83F0"), Color.parseColor("#B87AF0"), Color.parseColor("#F07AC4"),
            Color.parseColor("#A0A0A0")};

    /** Palette colour for an index; indexes past the end wrap around. */
    public static int getColor(int index) {
        return COLORS[Math.abs(index) % COLORS.length];
    }

    /** Rounded rectangle: fill colour, stroke colour, stroke width (px), corner radius (dp). */
    public static Drawable createBackgroundDrawable(int fillColor, int strokeColor, int strokeWidth, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(DensityUtil.dp2px(radius));
        return drawable;
    }

    // Other names the callers use for the rounded background.
    public static Drawable createRoundDrawable(int fillColor, int strokeColor, int strokeWidth, float radius) {
        return createBackgroundDrawable(fillColor, strokeColor, strokeWidth, radius);
    }

    public static Drawable createRoundedBackground(int fillColor, int strokeColor, int strokeWidth, float radius) {
        return createBackgroundDrawable(fillColor, strokeColor, strokeWidth, radius);
    }

    public static Drawable createShapeDrawable(int fillColor, int strokeColor, int strokeWidth, float radius) {
        return createBackgroundDrawable(fillColor, strokeColor, strokeWidth, radius);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    /** Tints with the palette colour of the index. */
    public static Drawable tintDrawable(Drawable drawable, int index) {
        return tintDrawable(drawable, ColorStateList.valueOf(getColor(index)));
    }

    public static Drawable tint(Drawable drawable, int index) {
        return tintDrawable(drawable, index);
    }
}
