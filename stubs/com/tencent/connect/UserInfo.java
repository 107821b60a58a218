// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: the profile of the signed-in QQ
// account of this device. A token the sign-in service (Tencent stand-in) did not issue, or that has
// expired, is answered with ret 100030 as the QQ API does.
package com.tencent.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        SharedPreferences account = Tencent.accounts(context);
        String openId = account.getString("openid", null);
        boolean valid = token != null && token.isSessionValid() && openId != null
                && openId.equals(token.getOpenId())
                && token.getAccessToken().equals(account.getString("access_token", null))
                && System.currentTimeMillis() < account.getLong("expires", 0);
        final JSONObject json = new JSONObject();
        try {
            if (valid) {
                json.put("ret", 0);
                json.put("msg", "");
                json.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
            } else {
                json.put("ret", 100030);
                json.put("msg", "token invalid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
    }
}
