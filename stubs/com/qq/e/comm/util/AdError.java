// Stand-in for the GDT ads SDK's com.qq.e.comm.util.AdError: why no ad was shown.
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
