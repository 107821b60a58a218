/*
 * Acts on an Alipay result on the UI thread. A non-empty return URL is loaded into the payment web
 * view and the order is saved, while an empty or null one fails the payment.
 */
package com.beldenia.commerce.module.settle;

import android.text.TextUtils;

class AlipayResultRunnable implements Runnable {
    final AlipayResultCallback callback;
    final String returnUrl;

    AlipayResultRunnable(AlipayResultCallback callback, String returnUrl) {
        this.callback = callback;
        this.returnUrl = returnUrl;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(returnUrl)) {
            callback.webView.loadUrl(returnUrl);
            callback.client.activity.saveOrder(callback.client.payObjectId);
        } else {
            callback.client.activity.onPayFailed();
        }
    }
}
