// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent: the QQ sign-in service for this device.
// login/reAuth answer (on the main thread) with this device's QQ account: an openid kept in the app's
// preferences and a newly issued access token, as the QQ log-in answers {openid, access_token, expires_in}.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    /** Lifetime of an issued token in seconds (90 days). */
    static final String EXPIRES_IN = "7776000";

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** The sign-in service's record of this device's account and the tokens it issued. */
    public static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("tencent_connect_account", Context.MODE_PRIVATE);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        SharedPreferences prefs = accounts(context);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        long expires = System.currentTimeMillis() + Long.parseLong(EXPIRES_IN) * 1000;
        prefs.edit().putString("openid", openId).putString("access_token", accessToken).putLong("expires", expires).apply();
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", accessToken);
            json.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
        return 0;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }
}
