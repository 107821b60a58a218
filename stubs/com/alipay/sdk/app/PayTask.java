// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not on Maven Central under this API).
// No payment service is reachable from this build: the interceptor never takes a URL over, so nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Would hand an Alipay H5 pay URL to the Alipay app. Always false (not intercepted): the page loads as it is and
     * callback is never called, so the order stays unpaid.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        return false;
    }
}
