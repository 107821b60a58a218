package com.quavatra.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatra.base.util.DensityUtil;

/**
 * An ImageView that draws the download percentage in its centre while its image loads.
 * setProgress may be called from any thread; a negative bytesRead means the load is over.
 */
public class ProgressImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile int percent = -1;

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dp2px(14));
    }

    public void setProgress(long bytesRead, long contentLength) {
        if (bytesRead < 0) {
            percent = -1;
        } else if (contentLength > 0) {
            percent = (int) Math.min(100, bytesRead * 100 / contentLength);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent >= 0) {
            canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
