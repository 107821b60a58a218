/*
 * Base activity that registers with SkinManager for its lifetime, skins its content view and lets
 * that content draw behind a transparent status bar. Every setContentView overload applies the
 * status bar handling, and the layout-id overload runs through the View overload. As a
 * SwipeFinishListener it closes itself when a swipe is reported complete.
 */
package com.quavatra.starts.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zhy.changeskin.SkinManager;

public class StarBaseSwipeBackActivity extends FragmentActivity implements SwipeFinishListener {

    /**
     * On KitKat the status bar becomes translucent; on Lollipop and later those flags are cleared
     * and replaced by a fullscreen, stable layout with a transparent bar colour.
     */
    public static void applyTransparentStatusBar(Activity activity, View parent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The id is looked up by name, so a layout containing a view with that id name gets it
            // shown and other layouts are left unchanged.
            int emptyViewId = activity.getResources().getIdentifier("emptyView", "id",
                    activity.getPackageName());
            if (null != parent && null != parent.findViewById(emptyViewId)) {
                parent.findViewById(emptyViewId).setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onSwipeFinished(int sideFlag) {
        // sideFlag is not checked; any completed swipe closes the activity.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent and passing the View on applies the status bar and skin
        // through the other overload, then injects the skin again.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        applyTransparentStatusBar(this, view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        // This overload applies the status bar handling but does not call injectSkin.
        applyTransparentStatusBar(this, view);
    }
}
