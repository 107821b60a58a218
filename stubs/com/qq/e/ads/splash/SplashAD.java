// Stand-in for the GDT ads SDK's com.qq.e.ads.splash.SplashAD: shows no ad and tells the listener
// (on the main thread) that there is none.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** The ad SDK's code for "no ad to show". */
    public static final int NO_AD = 5004;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener, int fetchDelay) {
        reportNoAd(listener);
    }

    public SplashAD(Context context, View container, String posId, SplashADListener listener, int fetchDelay) {
        reportNoAd(listener);
    }

    private static void reportNoAd(final SplashADListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(NO_AD)));
        }
    }
}
