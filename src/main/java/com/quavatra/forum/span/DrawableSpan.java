package com.quavatra.forum.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

/**
 * An image span of the rich text that knows its image index and tells a listener when tapped.
 */
public class DrawableSpan extends ImageSpan {

    public interface ImageClickListener {
        void onImageClick(int index);
    }

    private int index;
    private ImageClickListener clickListener;

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }

    public void setClickListener(int index, ImageClickListener listener) {
        this.index = index;
        this.clickListener = listener;
    }

    public void performClick(View widget) {
        onSpanClick(widget);
    }

    public void onSpanClick(View widget) {
        if (clickListener != null) {
            clickListener.onImageClick(index);
        }
    }
}
