/*
 * Builds a popup message step by step. makeText stores the anchor, text and duration, the setters
 * change colour and gravity, and create builds a rounded TextView inside a PopupWindow. show
 * places the popup over the anchor's window and dismisses it after duration milliseconds. Setters
 * called after create do not change a popup that is already built.
 */
package com.quavatra.base.util;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A message shown over the anchor view's window for a given time (ms), with its own background
 * colour and gravity: Toaster.makeText(view, text, ms).setBackgroundColor(c).setGravity(g).create().show().
 */
public class Toaster {
    private final View anchor;
    private final String text;
    private final int duration;
    /**
     * Black with 0xCC alpha, which is about 80 percent opaque.
     */
    private int backgroundColor = 0xCC000000;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private PopupWindow popup;

    private Toaster(View anchor, String text, int duration) {
        this.anchor = anchor;
        this.text = text;
        this.duration = duration;
    }

    public static Toaster makeText(View anchor, String text, int duration) {
        return new Toaster(anchor, text, duration);
    }

    public Toaster setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public Toaster setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Toaster create() {
        TextView view = new TextView(anchor.getContext());
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        // 12dp at the sides and half that at top and bottom; at density 2 that is 24px by 12px.
        int padding = DensityUtil.dp2px(12);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(DensityUtil.dp2px(6));
        view.setBackground(background);
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public void show() {
        // show builds the popup itself when create was skipped in the chain.
        if (popup == null) {
            create();
        }
        // showAtLocation needs a window token, which a view lacks before it is attached; without
        // one, the text goes out as a plain toast instead.
        if (anchor.getWindowToken() == null) {
            Logger.showMessage(text);
            return;
        }
        popup.showAtLocation(anchor, gravity, 0, 0);
        // Posted on the anchor, so the dismiss runs on the main thread; the isShowing check skips
        // a popup that is already gone.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        }, duration);
    }
}
