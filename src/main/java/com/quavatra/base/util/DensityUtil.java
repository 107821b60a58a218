/*
 * Converts dp to pixels with the system display density, and renders a laid-out view into an ARGB
 * bitmap that saveBitmap can write out as a PNG. Used together, getViewBitmap and saveBitmap turn
 * a view into a file path, or null on failure.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * dp to px, and view snapshots saved as PNG files.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest for positive input: 5dp at density 2.75 is
        // 13.75, plus 0.5 gives 14.25, which becomes 14. The density comes from the system
        // resources, not from any particular context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    // Other names the callers use for dp2px.
    public static int dip2px(float dp) { return dp2px(dp); }

    public static int dp(float dp) { return dp2px(dp); }

    public static int dpToPx(float dp) { return dp2px(dp); }

    public static Bitmap getViewBitmap(View view) {
        // Sizes are clamped to at least 1 because createBitmap rejects zero, which a view reports
        // before layout; such a view yields a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** Writes the bitmap as dir + name (PNG) and returns that path, or null when it fails. */
    public static String saveBitmap(String dir, String name, Bitmap bitmap) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // If the folder cannot be made, the FileOutputStream below throws and the method
            // returns null.
            folder.mkdirs();
        }
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String saveBitmap(Context context, String dir, String name, Bitmap bitmap) {
        return saveBitmap(dir, name, bitmap);
    }
}
