/*
 * Drives QQ and WeChat sign-in. For QQ, qqAuthorize creates the shared Tencent client if needed,
 * logs out any live session and starts a login. It stores the token, expiry and openid, then
 * loginWithQq fetches the profile. On return code 100030 the profile listener reauthorises once on
 * the main thread and fetches again without a further retry. A successful profile JSON is cached
 * as qq_json_result and passed to the AuthCallback with code 0. WeChat only sends an auth request
 * through BaseApplication.wxApi and keeps the callback in loginCallback.
 */
package com.quavatra.base.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavatra.base.BaseApplication;
import com.quavatra.base.util.Logger;
import com.quavatra.base.util.MoneyFormat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLogin {

    /**
     * Created by the first qqAuthorize call; loginWithQq and the retry task assume it is already
     * set.
     */
    static Tencent qqTencent;

    public static AuthCallback loginCallback;

    /**
     * retryOnExpired allows one reauthorise-and-refetch round when the profile call returns
     * 100030.
     */
    public static void loginWithQq(Activity activity, boolean retryOnExpired, AuthCallback callback) {
        QQToken token = qqTencent.getQQToken();
        IUiListener listener = new QqLoginListener(callback, retryOnExpired, activity);
        new com.tencent.connect.UserInfo(BaseApplication.instance, token).getUserInfo(listener);
    }

    public static final boolean isAppInstalled(Context context, String packagename) {
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept, so true
            // does not prove a runnable install.
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void qqAuthorize(AuthCallback callback, Activity activity) {
        if (qqTencent == null) {
            qqTencent = Tencent.createInstance(BaseApplication.instance.getAppKey(), BaseApplication.instance);
        }
        String scope = "all";
        // A valid session is logged out first, so each call starts a new login rather than reusing
        // the old one.
        if (qqTencent.isSessionValid()) {
            qqTencent.logout(activity);
        }
        qqTencent.login(activity, scope, new IUiListener() {

            @Override
            public void onComplete(Object response) {
                JSONObject json = null;
                try {
                    json = (JSONObject) response;
                    String accessToken = json.getString("access_token");
                    String expires = json.getString("expires_in");
                    String openID = json.getString("openid");
                    MoneyFormat.putPref("qq_token", accessToken);
                    MoneyFormat.putPref("qq_expires", expires);
                    MoneyFormat.putPref("qq_openid", openID);
                    // The values are stored in prefs even when empty, but the client gets them
                    // only as a complete set.
                    if (!TextUtils.isEmpty(accessToken)
                            && !TextUtils.isEmpty(expires)
                            && !TextUtils.isEmpty(openID)) {
                        qqTencent.setAccessToken(accessToken, expires);
                        qqTencent.setOpenId(openID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even if parsing failed; the profile request then uses whatever token the
                // client already holds.
                loginWithQq(activity, true, callback);
            }

            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onLoginResult(error.errorCode, error.errorMessage);
                }
            }

            // A cancel reports nothing, so the callback gets no result.
            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Holds the listener so reAuth can reuse its activity and the retry listener can reach its
     * callback.
     */
    static final class QqRetryTask implements Runnable {
        final QqLoginListener listener;

        QqRetryTask(QqLoginListener qqLoginListener) {
            this.listener = qqLoginListener;
        }

        @Override
        public void run() {
            qqTencent.reAuth(listener.activity, "all", new QqRetryListener(this));
        }
    }

    static final class QqRetryListener implements IUiListener {
        final QqRetryTask task;

        QqRetryListener(QqRetryTask task) {
            this.task = task;
        }

        @Override
        public void onComplete(Object response) {
            QqLoginListener listener = task.listener;
            // Fetches again with retry off, so a second 100030 ends in the failure message instead
            // of another loop.
            loginWithQq(listener.activity, false, listener.callback);
        }

        @Override
        public void onError(UiError uiError) {
            QqLoginListener listener = task.listener;
            if (listener.callback != null) {
                listener.callback.onLoginResult(uiError.errorCode, uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
        }
    }

    static final class QqLoginListener implements IUiListener {
        final AuthCallback callback;
        final boolean retryOnExpired;
        final Activity activity;


        QqLoginListener(AuthCallback callback, boolean retryOnExpired, Activity activity) {
            this.callback = callback;
            this.retryOnExpired = retryOnExpired;
            this.activity = activity;
        }

        @Override
        public void onError(UiError uiError) {
            if (callback != null) {
                callback.onLoginResult(uiError.errorCode, uiError.errorMessage);
            }
        }

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                int result = json.getInt("ret");
                if (result == 100030) {
                    if (retryOnExpired) {
                        // 返回码100030时先重新授权,再取用户信息
                        BaseApplication.postToMain(new QqRetryTask(this));
                    } else {
                        callback.onLoginResult(100030, "授权失败,请尝试重新登录");
                    }
                } else {
                    // Any other ret, including non-zero values, is cached and reported as success
                    // with code 0.
                    if (callback != null) {
                        MoneyFormat.putPref("qq_json_result", json.toString());
                        callback.onLoginResult(0, json.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {

        }
    }


    /**
     * Sent as the request's state value, so whatever handles the reply can compare it with this.
     */
    public static String wechatLoginState = "quavatra_wechat_login";

    public static void loginWithWeChat(AuthCallback login) {

        // Stored before the install check, so it is set even when no request is sent.
        ThirdPartyLogin.loginCallback = login;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = wechatLoginState;
        // Without WeChat installed it calls Logger.showMessage and returns without sending the
        // request or calling the callback.
        if (!BaseApplication.wxApi.isWXAppInstalled()) {
            Logger.showMessage("请先安装微信！", Toast.LENGTH_SHORT);
            return;
        }
        BaseApplication.wxApi.sendReq(req);
    }

}
