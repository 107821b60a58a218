/*
 * Receives the Alipay SDK's result for a payment URL the web client handed to it, and passes the
 * return URL unchanged to a runnable posted on the activity's UI thread.
 */
package com.beldenia.commerce.module.settle;

import android.webkit.WebView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;

class AlipayResultCallback implements H5PayCallback {
    final PaymentWebClient client;
    final WebView webView;

    AlipayResultCallback(PaymentWebClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void onPayResult(H5PayResultModel result) {
        final String returnUrl = result.getReturnUrl();
        client.activity.runOnUiThread(new AlipayResultRunnable(this, returnUrl));
    }
}
