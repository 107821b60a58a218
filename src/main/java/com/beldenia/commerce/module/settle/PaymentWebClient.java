/*
 * Steers every navigation inside the payment web view. WeChat pay URLs go to an external app
 * through an ACTION_VIEW intent and mark the activity as awaiting a result, which its onResume
 * then polls. Alipay URLs go to the Alipay SDK's interceptor, whose result returns through
 * AlipayResultCallback. Any other URL is reloaded in the same view with a Referer header, and
 * network-level load errors end the payment screen.
 */
package com.beldenia.commerce.module.settle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.quavatra.base.util.Logger;
import com.beldenia.commerce.module.order.OrderMainActivity;

import java.util.HashMap;
import java.util.Map;

class PaymentWebClient extends WebViewClient {
    final SettleMainActivity activity;
    final String payObjectId;

    PaymentWebClient(SettleMainActivity activity, String payObjectId) {
        this.activity = activity;
        this.payObjectId = payObjectId;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only DNS, connection and timeout failures are acted on: the order list opens with
        // argument 1 and this screen closes. Other error codes are ignored.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT) {
            OrderMainActivity.launch(activity, 1);
            Logger.e("支付遇到问题了，请联系客服");
            activity.finish();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Setting payPending and zeroing queryAttempts before leaving the app makes
        // SettleMainActivity.onResume start a fresh round of up to three status queries when the
        // user returns.
        if (url.contains("weixin://wap/pay")) {
            activity.payPending = true;
            activity.queryAttempts = 0;
            activity.dismissLoading();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e("未找到可处理支付的应用");
            }
            return true;
        }
        if (url.contains("alipay")) {
            activity.dismissLoading();
            PayTask payTask = new PayTask(activity);
            // When the SDK does not take the URL, the web view loads it itself so the page flow
            // continues.
            boolean handled = payTask.payInterceptorWithUrl(url, true, new AlipayResultCallback(this, view));
            if (!handled) {
                view.loadUrl(url);
            }
            return true;
        }
        // Each branch returns true, so WebView never loads the URL on its own. Here it is reloaded
        // with the Referer header, or dropped if the activity is finishing or the load throws.
        try {
            if (!activity.isFinishing()) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", com.quavatra.cloud.common.ServerConfig.url("http://pay.shop.example"));
                view.loadUrl(url, extraHeaders);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
