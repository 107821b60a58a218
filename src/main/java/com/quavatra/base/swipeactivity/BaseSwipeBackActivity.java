/*
 * Every setContentView path ends in the View overloads, which set the content, run setupView for
 * the status bar and spacer, and let SkinManager inject the skin into the new views. SkinManager
 * registration in onCreate is paired with unregistration in onDestroy. One progress dialog is
 * created on first use, reused by later calls, and dismissed when the activity is destroyed.
 */
package com.quavatra.base.swipeactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zhy.changeskin.SkinManager;

/**
 * Base of the app's screens: transparent status bar, skin applied to the content, a progress dialog,
 * and a click listener that subclasses override.
 */
public class BaseSwipeBackActivity extends FragmentActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;

    /** Transparent status bar; shows the layout's "emptyView" spacer when it has one. */
    public static void setupView(Activity activity, View parent) {
        Window window = activity.getWindow();
        // getIdentifier gives 0 when the package has no such id, so the spacer is only looked up
        // when the id exists.
        int emptyViewId = activity.getResources().getIdentifier("emptyView", "id", activity.getPackageName());
        if (null != parent && emptyViewId != 0 && null != parent.findViewById(emptyViewId)) {
            parent.findViewById(emptyViewId).setVisibility(View.VISIBLE);
        }
        // From API 21 the content is laid out under a transparent status bar, while older versions
        // only get the translucent status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setupSwipeBack(Activity activity, View parent) {
        setupView(activity, parent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so that the View overload does the setup and skinning; the
        // layout root's own layout params are not kept.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupView(this, view);
        SkinManager.getInstance().injectSkin(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupView(this, view);
        SkinManager.getInstance().injectSkin(view);
    }

    public void showProgressDialog(String message) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        // Calling again while the dialog is showing only changes its message.
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
