package com.quavatra.base.view.circleprogress;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws and animates the arc of a {@link CircularProgressDrawable}.
 */
interface ProgressEngine {
    void draw(Canvas canvas, Paint paint);

    void start();

    void stop();
}
