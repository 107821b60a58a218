// Stand-in for the Alipay SDK's com.alipay.sdk.util.H5PayResultModel (not on Maven Central under this API).
package com.alipay.sdk.util;

public class H5PayResultModel {

    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }
}
