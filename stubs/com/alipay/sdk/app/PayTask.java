// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not on Maven Central under this API).
// No payment service is reachable from this build: an Alipay pay URL is taken over and answered unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Takes an Alipay pay URL over (true) and answers it as the Alipay app does when nothing was paid: a result
     * without return URL. Other URLs are left to the page (false).
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        if (!url.contains("alipay.com")) {
            return false;
        }
        callback.onPayResult(new H5PayResultModel());
        return true;
    }
}
