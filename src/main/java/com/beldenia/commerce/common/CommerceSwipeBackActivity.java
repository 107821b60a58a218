package com.beldenia.commerce.common;

import android.app.ProgressDialog;

import com.quavatra.base.swipeactivity.BaseSwipeBackActivity;

import imagepreview.lib.browser.view.dialog.BrowserDialog;

/**
 * Base of the shop screens: a loading dialog for the shop's messages (showProgressDialog and
 * dismissProgressDialog come from BaseSwipeBackActivity), and the image preview dialog shared by
 * the image cells of the screen.
 */
public class CommerceSwipeBackActivity extends BaseSwipeBackActivity {

    public BrowserDialog previewDialog;

    private ProgressDialog loadingDialog;

    public void showLoading(String message) {
        showLoading(message, true);
    }

    public void showLoading(String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * Changes the text of the loading dialog, showing it if needed.
     */
    public void showLoadingMessage(String message) {
        showLoading(message, true);
    }

    public void showProgress(String message, boolean cancelable) {
        showLoading(message, cancelable);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
