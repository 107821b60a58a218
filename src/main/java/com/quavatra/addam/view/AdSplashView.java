/*
 * Shows a splash ad inside an inflated layout and reports what happens to it through an
 * AdHelper.AdResultCallback. Construction inflates, binds views, sizes the container and loads the
 * ad, in that order. The load compares a random roll with a stored level to choose between an ad
 * rendered in the layout and one created against the skip label, then hands it to AdHelper. The
 * inner listener updates AdHelper's shared callbackState and forwards close, click and failure
 * results to the callback, sending nothing once the state is TIMEOUT.
 */
package com.quavatra.addam.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.addam.AdConfig;
import com.quavatra.addam.AdHelper;
import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.AppConfig;
import com.quavatra.base.util.Prefs;
import com.quavatra.lib_ad.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

/**
 * Splash ad container. It inflates its own layout and starts loading an ad from the constructor,
 * so creating the view triggers an ad request; its results go to the callback handed in.
 */
public class AdSplashView extends RelativeLayout {
    private Context context;
    private RelativeLayout layout;
    private TextView skipView;
    /**
     * Only one of these is created per load, depending on the roll in loadAd.
     */
    private SplashAD skipAd, splashAd;
    private AdHelper.AdResultCallback callback;
    private SplashListener listener = new SplashListener();

    public AdSplashView(Context context, AdHelper.AdResultCallback callback){
        super(context);
        this.context = context;
        this.callback = callback;
        // The layout must be inflated and attached first so bindViews can find its children, and
        // setupLayout needs layout bound before it sizes it and starts the load.
        LayoutInflater.from(context).inflate(R.layout.view_splash_ad,this,true);
        bindViews();
        setupLayout();
        afterInit();
    }
    private void bindViews(){
        layout = (RelativeLayout) findViewById(R.id.layoutSplash);
        skipView = (TextView) findViewById(R.id.skip_view);
    }
    private void setupLayout(){
        AdConfig.appId = "YOUR_GDT_APP_ID";
        // Height uses integer arithmetic with the multiply first, so a 1920-pixel screen gives
        // 1920 * 4 = 7680, then 7680 / 5 = 1536 pixels, and the width fills the parent.
        ViewGroup.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.screenHeight * 4/5);
        layout.setLayoutParams(layoutParams);
        loadAd();
    }
    private void loadAd(){
        final String jump_rate = Prefs.getString("jump_level");
        // A missing or empty stored level becomes -1, and a stored value that is not a whole
        // number makes parseInt throw here, inside the constructor.
        final int jump_level = Integer.parseInt(TextUtils.isEmpty(jump_rate)?"-1":jump_rate);
        // roll is 0 to 39 and is drawn before posting, so the Runnable only compares fixed values.
        final int roll = new Random().nextInt(40);
        BaseApplication.post(new Runnable() {
            @Override
            public void run() {
                // Level -1 never takes this branch, level 10 takes it for rolls 0 to 10 (11 of 40
                // cases), and any level of 39 or more always takes it.
                if (roll <= jump_level) {
                    splashAd = new SplashAD(context, layout, "YOUR_GDT_SPLASH_POS_ID", listener, 0);
                    AdHelper.getInstance().showSplashAd(splashAd, layout, callback);
                } else {
                    // The ad is created against skipView here, while AdHelper still receives
                    // layout as the container.
                    skipAd = new SplashAD(context, skipView, "YOUR_GDT_SPLASH_POS_ID", listener, 0);
                    AdHelper.getInstance().showSkipAd(skipAd, layout, callback);
                }
            }
        });
    }
    private void afterInit(){}
    private final class SplashListener implements SplashADListener {
        /**
         * %d takes the whole seconds left, as computed in onADTick.
         */
        final String skipFormat = "点击跳过 %d";
        @Override
        public void onADDismissed() {
            // Once AdHelper has marked a timeout, a later dismissal neither changes the state nor
            // calls back.
            if(AdHelper.getInstance().callbackState != AdHelper.CallbackEnum.TIMEOUT){
                AdHelper.getInstance().callbackState = AdHelper.CallbackEnum.CLOSE;
                callback.onResult("gdtSplash","closed", -1024);
            }
        }
        @Override
        public void onNoAD(AdError adError) {
            if(AdHelper.getInstance().callbackState == AdHelper.CallbackEnum.TIMEOUT)
                return;
            // Unless the state is NONEXT, the failure goes to AdHelper to request another ad into
            // the same layout and callback, and only with NONEXT is the error code reported.
            if(AdHelper.getInstance().callbackState != AdHelper.CallbackEnum.NONEXT){
                AdHelper.getInstance().requestNextAd(null,1,layout,callback);
            } else {
                AdHelper.getInstance().callbackState = AdHelper.CallbackEnum.ERROR;
                callback.onResult("gdtSplash","onNoAD code = " + adError.getErrorCode(), -1024);
            }
        }
        @Override
        public void onADPresent() {
            if(skipView != null) skipView.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(context,"gdt_splash_show");
            // The show time is stored as epoch milliseconds in string form.
            Prefs.putString("last_ad_time",System.currentTimeMillis()+"");
            AdHelper.getInstance().callbackState = AdHelper.CallbackEnum.SHOW;
        }
        @Override
        public void onADClicked() {
            // The click event is logged even after a timeout; only the state change and the
            // callback are suppressed.
            MobclickAgent.onEvent(context,"ad_cilck");
            if(AdHelper.getInstance().callbackState != AdHelper.CallbackEnum.TIMEOUT){
                AdHelper.getInstance().callbackState = AdHelper.CallbackEnum.CLICK;
                callback.onResult("gdtSplash","click",-1024);
            }
        }
        @Override
        public void onADTick(long millisUntilFinished) {
            // Milliseconds are rounded to the nearest second, so 2600 ms shows 3 and 2400 ms shows
            // 2.
            if(skipView != null) skipView.setText(String.format(skipFormat, Math.round(millisUntilFinished / 1000f)));
        }
        @Override
        public void onADExposure() { }
        @Override
        public void onADLoaded(long expireTimestamp) { }
    }
}
