/*
 * Decides whether to show a splash ad in a caller's container and reports the outcome through one
 * Callback. showSplash first applies a cooldown from stored settings. It then uses a stored digit
 * and a random draw to pick either a self-hosted splash or a SplashAD network splash. Both paths
 * share callbackState: a two-second timer moves it from NONE to TIMEOUT and reports "noAd", and
 * the ad listeners test for TIMEOUT before they report anything. Each showSplash call overwrites
 * the callback, container and context fields on the one shared instance, so the helper serves one
 * splash at a time.
 */
package com.quavatra.addam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.listener.CenterClickListener;
import com.quavatra.base.util.MoneyFormat;
import com.quavatra.base.util.ToastUtil;
import com.quavatra.lib_ad.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class AddamBannerHelper {

    private static AddamBannerHelper instance = null;

    private Callback callback;
    private Context context;
    private ViewGroup container;

    /**
     * Records what the current request last did. NONE means nothing has happened yet, and it is
     * the only state in which the two-second timer reports "noAd". Moving to SHOW, ERROR or CLICK
     * therefore also stops that timer report.
     */
    private CallbackEnum callbackState = CallbackEnum.NONE;

    /**
     * Receives every outcome as a source, a detail and a number. In this class the source is
     * "noAd", "gdtSplash" or "selfSplash", and the number is always -1024.
     */
    public interface Callback {
        void onCallback(String from, Object obj, int i);
    }

    private enum CallbackEnum {
        TIMEOUT,
        SHOW,
        CLICK,
        ERROR,
        CLOSE,
        NONE;

    }

    public static AddamBannerHelper getInstance() {
        if (instance == null) {
            instance = new AddamBannerHelper();
        }
        return instance;
    }

    public void showSplash(ViewGroup container, Callback callback) {
        // Reset so that state left over from a previous request does not silence the timer or the
        // listeners of this one.
        callbackState = CallbackEnum.NONE;

        this.callback = callback;
        this.container = container;
        context = container.getContext();

        int maxAd = 0;

        // last_ad_time holds epoch milliseconds, written when a network splash is presented, and
        // delay_time holds minutes. With delay "5" the window is 300000 ms, so a splash presented
        // 200000 ms ago makes this call report "noAd" at once without arming the timer. Stored
        // text that is not numeric throws NumberFormatException out of this method.
        String lastAdTime = MoneyFormat.getString("last_ad_time");
        String delayTime = MoneyFormat.getString("delay_time");
        if (!TextUtils.isEmpty(lastAdTime) && !TextUtils.isEmpty(delayTime)) {
            long lastAd = Long.parseLong(lastAdTime);
            int delay = Integer.parseInt(delayTime);
            if (System.currentTimeMillis() - lastAd <= delay * 60 * 1000) {
                if (this.callback != null) {
                    this.callback.onCallback("noAd", "noAd", -1024);
                }
                return;
            }
        }

        // Only the first character of gdt_channel counts, read as a digit giving maxAd. A missing
        // or empty value leaves maxAd at 0, which reports "noAd" immediately in the else branch.
        String gdtChannel = MoneyFormat.getString("gdt_channel");
        if (!TextUtils.isEmpty(gdtChannel)) {
            maxAd = Integer.parseInt(gdtChannel.substring(0, 1));
        }

        if (maxAd != 0) {
            // random1 is uniform in 1..maxAd*10, and draws of 1..9 pick the self splash. For maxAd
            // 3 the range is 1..30, so 9 of 30 draws pick it; for maxAd 1, 9 of 10 draws do.
            int random1 = new Random().nextInt(maxAd * 10) + 1;

            // report "noAd" if nothing has happened within two seconds
            BaseApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    // Setting TIMEOUT here silences the ad listeners, because each of them tests
                    // for it before reporting.
                    if (callbackState == CallbackEnum.NONE && callback != null) {
                        callbackState = CallbackEnum.TIMEOUT;
                        callback.onCallback("noAd", "noAd", -1024);
                    }
                }
            }, 2000L);

            // only com.quavatra.anquanqi can get the self splash
            if (!"com.quavatra.anquanqi".equals(context.getPackageName()) && random1 < 10) {
                // Adding 10 lifts a draw of 1..9 to 11..19, so the test below then always picks
                // the network splash.
                random1 += 10;
            }

            if (random1 < 10) {
                showSelfSplash();
            } else {
                showGdtSplash();
            }
        } else {
            if (this.callback != null) {
                this.callback.onCallback("noAd", "noAd", -1024);
            }
        }
    }

    /**
     * Chooses a placement id by package name, and an unrecognised package leaves it empty. The
     * container's context must be an Activity, because it is cast to one for the SplashAD
     * constructor.
     */
    private void showGdtSplash() {
        String pkg = context.getPackageName();
        String placementId = "";
        if ("com.quavatra.bill".equals(pkg)) {
            placementId = "GDT_PLACEMENT_ID_BILL";
        } else if ("com.quavatra.girlscalendar".equals(pkg)) {
            placementId = "GDT_PLACEMENT_ID_GIRLSCALENDAR";
        } else if ("com.quavatra.anquanqi".equals(pkg)) {
            placementId = "GDT_PLACEMENT_ID_ANQUANQI";
        } else if ("com.quavatra.yima".equals(pkg)) {
            placementId = "GDT_PLACEMENT_ID_YIMA";
        }

         // Nothing else is called on the SplashAD object. Results reach this class only through
         // the listener below.
         new SplashAD((Activity) context, container, "GDT_APP_ID", placementId, new SplashADListener() {
             @Override
             public void onADClicked() {
                 if (callbackState != CallbackEnum.TIMEOUT && callback != null) {
                     callbackState = CallbackEnum.CLICK;
                     callback.onCallback("gdtSplash", "click", -1024);
                 }
             }

             @Override
             public void onADTick(long l) {

            }

             @Override
             public void onADPresent() {
                 // Writes the timestamp that the cooldown check in showSplash reads. It moves the
                 // state to SHOW without calling back, which keeps the two-second timer from
                 // reporting "noAd"; reports then come only from the click, dismiss or no-ad
                 // events.
                 MobclickAgent.onEvent(context, "gdt_splash_show");
                 MoneyFormat.putString("last_ad_time", System.currentTimeMillis() + "");
                 if (callbackState != CallbackEnum.TIMEOUT) {
                     callbackState = CallbackEnum.SHOW;
                 }
             }

             @Override
             public void onADExposure() {
             }

             @Override
             public void onADDismissed() {
                 if (callbackState != CallbackEnum.TIMEOUT && callback != null) {
                     callbackState = CallbackEnum.CLOSE;
                     callback.onCallback("gdtSplash", "closed", -1024);
                 }
             }

            @Override
            public void onNoAD(AdError adError) {
                if (callbackState != CallbackEnum.TIMEOUT && callback != null) {
                    callbackState = CallbackEnum.ERROR;
                    callback.onCallback("gdtSplash", "onNoAD code = " + adError.getErrorCode(), -1024);
                }
            }
        }, 3000);
    }

    /**
     * The cached value is read as "image|package". For "pic.jpg|some.app", the image path passed
     * to ServerConfig.url ends in pic.jpg, and an image tap opens the store page for id some.app.
     */
    private void showSelfSplash() {
        //先取缓存
        final String selfSplashValue = MoneyFormat.getString("self_splash");
        if (TextUtils.isEmpty(selfSplashValue)) {
            if(callback != null){
                // With nothing cached, the state becomes ERROR so the pending timer stays silent.
                // Both steps happen only when a callback is set.
                callbackState = CallbackEnum.ERROR;
                callback.onCallback("noAd", "noAd",-1024);
            }
        } else {
            // The view work is posted, so the inflate and addView run in the runnable
            // BaseApplication.postToMain executes, after this method returns.
            BaseApplication.postToMain(new Runnable() {
                @Override
                public void run() {
                    final View viewSelfSplash = LayoutInflater.from(context).inflate(R.layout.view_self_splash, null);
                    final ImageView img = (ImageView) viewSelfSplash.findViewById(R.id.img);
                    final TextView text = (TextView) viewSelfSplash.findViewById(R.id.text);
                    //自定义倒计时
                    final CountDownTimer countDownTimer =new CountDownTimer(6*1000, 1*1000){
                        @Override
                        public void onTick(long millisUntilFinished){
                            //TextView显示这个剩余时间， 秒为单位
                            text.setText(millisUntilFinished / 1000 + "S后跳过");
                        }
                        @Override
                        public void onFinish(){
                            text.setText("0S后跳过");

                            if (callbackState != CallbackEnum.TIMEOUT && callback != null) {
                                callbackState = CallbackEnum.CLICK;
                                callback.onCallback("selfSplash", "click", -1024);
                            }
                        }
                    };

                    // SHOW is set once the view is added, whether or not the timer has already
                    // reported. From then on only the tap and countdown handlers report.
                    container.addView(viewSelfSplash);
                    callbackState = CallbackEnum.SHOW;
                    countDownTimer.start();
                    ImageLoader.getInstance().displayImage(com.quavatra.cloud.common.ServerConfig.url("http://cdn.example/splash/" + selfSplashValue.split("\\|")[0]), img);

                    text.setOnClickListener(new CenterClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Cancelling first keeps onFinish from sending a second "click" after
                            // this one.
                            countDownTimer.cancel();
                            if (callbackState != CallbackEnum.TIMEOUT && callback != null) {
                                callbackState = CallbackEnum.CLICK;
                                callback.onCallback("selfSplash", "click", -1024);
                            }

                        }
                    });
                    // An image tap reports "click" like skip does, then tries to open the store
                    // page for the package after the bar.
                    img.setOnClickListener(new CenterClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            countDownTimer.cancel();
                            if (callbackState != CallbackEnum.TIMEOUT) {
                                if (callback != null) {
                                    callbackState = CallbackEnum.CLICK;
                                    callback.onCallback("selfSplash", "click", -1024);
                                }

                                // A value without a bar makes the index-1 lookup throw inside this
                                // try. It then ends in the same toast as a device with no store
                                // app.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=" + selfSplashValue.split("\\|")[1]));
                                    context.startActivity(intent);
                                }catch (Exception e){
                                    ToastUtil.show("您的手机上没有安装Android应用市场");
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                }
            });
        }
    }

}
