/*
 * Tracks third-party login state and reads or writes profile fields on the current AVUser. The
 * LOGIN_STATUS pref holds the state: empty means logged out. Otherwise its text, containing "qq"
 * or "weixin" and possibly a suffix, picks the stored openid and cached profile JSON to use.
 * Nickname and avatar lookups fall back from user fields to the saved userInfo JSON, then to
 * defaults. Subclasses supply the default avatar and react to login and logout.
 */
package com.quavatra.base.login;

import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.quavatra.base.util.DisplayInfo;
import com.quavatra.base.util.MoneyFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginManager {


    public interface LoginCallback {

       public void onResult(int success);

    }

    /**
     * Example: status "qq123" contains "qq", so qq_openid is returned; a weixin status returns the
     * pref keyed "wexin_openid"; anything else gives null.
     */
    private String getStoredOpenId() {
        String loginType = MoneyFormat.getPref("LOGIN_STATUS");
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }
        // Checked before weixin, so a status containing both strings is treated as QQ.
        if (loginType.equals("qq") || loginType.contains("qq")) {
            return MoneyFormat.getPref("qq_openid");
        } else if (loginType.equals("weixin") || loginType.contains("weixin")) {
            return MoneyFormat.getPref("wexin_openid");
        } else {
            return null;
        }
    }

    public static String getPhoneNumber() {
        if (AVUser.getCurrentUser() == null) {
            return "";
        }
        return AVUser.getCurrentUser().getString("mobilePhoneNumber");
    }

    /**
     * QQ prefers figureurl_qq_2 and falls back to figureurl_qq_1; WeChat uses headimgurl. A parse
     * error or a missing key is caught and gives null.
     */
    private static String extractAvatarUrl(String loginType, String userInfo) {
        if (TextUtils.isEmpty(loginType)) {
            return null;
        }
        if (loginType.equals("qq") || loginType.contains("qq")) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                if (userInfoJson.has("figureurl_qq_2")) {
                    return userInfoJson.getString("figureurl_qq_2");
                } else {
                    return userInfoJson.getString("figureurl_qq_1");
                }
            } catch (JSONException e) {
                e.getMessage();
            }
        } else if (loginType.equals("weixin") || loginType.contains("weixin")) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                return userInfoJson.getString("headimgurl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getBirthday() {
        if (AVUser.getCurrentUser() == null) {
            return "";
        }
        return AVUser.getCurrentUser().getString("birthday");
    }

    public String getAvatarUrl(AVUser user) {
        if (user == null) {
            return "drawable://" + getDefaultAvatarRes();
        }
        String photo = user.getString("photo");
        if (!TextUtils.isEmpty(photo)) {
            return photo;
        }
        String userLoginType = user.getString("loginType");
        if (!TextUtils.isEmpty(userLoginType)) {
            String userInfo = user.getString("userInfo");
            try {
                String avatarUrl = extractAvatarUrl(userLoginType, userInfo);
                if (avatarUrl != null) {
                    return avatarUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "drawable://" + getDefaultAvatarRes();
    }

    /**
     * Same lookup order as getAvatarUrl, but the caller chooses the fallback drawable id.
     */
    public String getAvatarUrlOrDefault(AVUser user, int defaultIcon) {
        if (user == null) {
            return "drawable://" + defaultIcon;
        }
        String photo = user.getString("photo");
        if (!TextUtils.isEmpty(photo)) {
            return photo;
        }
        String userLoginType = user.getString("loginType");
        if (!TextUtils.isEmpty(userLoginType)) {
            String userInfo = user.getString("userInfo");
            try {
                String avatarUrl = extractAvatarUrl(userLoginType, userInfo);
                if (avatarUrl != null) {
                    return avatarUrl;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "drawable://" + defaultIcon;
    }

    /**
     * Picks the provider by the leading key of the serialised authData, e.g. {"qq":{...}} reads
     * qq.openid; if neither key comes first, or reading fails, it uses the stored openid instead.
     */
    public String getOpenId() {
        AVUser avUser = AVUser.getCurrentUser();
        JSONObject authData = avUser.getJSONObject("authData");
        if (authData != null) {
            if (authData.toString().startsWith("{\"qq\":")) {
                try {
                    authData = authData.getJSONObject("qq");
                    return authData.getString("openid");
                } catch (Exception e) {
                    return getStoredOpenId();
                }
            } else if (authData.toString().startsWith("{\"weixin\":")) {
                try {
                    authData = authData.getJSONObject("weixin");
                    return authData.getString("openid");
                } catch (Exception e) {
                    return getStoredOpenId();
                }
            } else {
                return getStoredOpenId();
            }
        } else {
            return getStoredOpenId();
        }
    }


    /**
     * Returns the nickname field, else the nickname inside the userInfo JSON, else the fixed
     * anonymous label; with an empty loginType the JSON is still tried, but an unrecognised
     * loginType skips it.
     */
    public String getNickname(AVUser user, String defaultName) {


        if (user == null) {
            return "匿名用户";
        }
        String nickname = user.getString("nickname");
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }

        String loginType = user.getString("loginType");
        String userInfo = user.getString("userInfo");

        if (TextUtils.isEmpty(loginType)) {
            try {
                // A null userInfo becomes "", which fails to parse and falls through to the
                // anonymous label.
                JSONObject json = new JSONObject(userInfo == null ? "" : userInfo);
                return json.getString("nickname");
            } catch (JSONException e) {
                e.getMessage();
            }

            return "匿名用户";
        } else if (loginType.equals("qq") || loginType.contains("qq")) {
            try {
                JSONObject json = new JSONObject(userInfo == null ? "" : userInfo);
                return json.getString("nickname");
            } catch (JSONException e) {
                e.getMessage();
            }
        } else if (loginType.equals("weixin") || loginType.contains("weixin")) {
            try {
                JSONObject json = new JSONObject(userInfo == null ? "" : userInfo);
                return json.getString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "匿名用户";
    }

    /**
     * Checks only the LOGIN_STATUS pref, not the AVUser session.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(MoneyFormat.getPref("LOGIN_STATUS"));
    }

    public boolean isCurrentUser(AVUser mUser) {
        // Compares by objectId, so two separate AVUser instances of the same account match.
        return AVUser.getCurrentUser() != null && mUser != null && AVUser.getCurrentUser().getObjectId().equals(mUser.getObjectId());
    }

    /**
     * The pref is cleared before onLoggedOut, so the hook already sees isLoggedIn as false.
     */
    public void logout() {
        MoneyFormat.putPref("LOGIN_STATUS", "");
        onLoggedOut();
    }

    public void saveLoginStatus(String status) {
        MoneyFormat.putPref("LOGIN_STATUS", status);
        onLoggedIn();
    }

    /**
     * Writes the provider tag plus mSaveThirdId into loginType and the cached provider JSON into
     * userInfo, then saves in the background; after the early return the callback is never called.
     */
    public void saveLoginInfo(String mSaveThirdId, SaveCallback saveCallback) {

        if (!isLoggedIn() || AVUser.getCurrentUser() == null) {
            return;
        }

        String loginType = MoneyFormat.getPref("LOGIN_STATUS");

        AVUser user = AVUser.getCurrentUser();
        if (loginType.equals("qq") || loginType.contains("qq")) {
            user.put("loginType", "qq" + mSaveThirdId);
            user.put("userInfo", MoneyFormat.getPref("qq_json_result"));
        } else if (loginType.equals("weixin") || loginType.contains("weixin")) {
            user.put("loginType", "weixin" + mSaveThirdId);
            user.put("userInfo", MoneyFormat.getPref("weixin_json_result"));
        }
        user.put("loginChannel", DisplayInfo.channel);
        user.put("version", "2");
        user.setFetchWhenSave(true);
        user.saveInBackground(saveCallback);
    }

    /**
     * Writes the number, sets mobilePhoneVerified to true and saves in the background; when logged
     * out it returns without calling the callback.
     */
    public void bindPhoneNumber(String mobilePhoneNumber, SaveCallback saveCallback) {

        if (!isLoggedIn() || AVUser.getCurrentUser() == null) {
            return;
        }

        AVUser user = AVUser.getCurrentUser();
        user.put("mobilePhoneNumber", mobilePhoneNumber);
        user.put("mobilePhoneVerified", true);
        user.setFetchWhenSave(true);
        user.saveInBackground(saveCallback);
    }

    public abstract void onLoggedIn();

    public abstract void onLoggedOut();

    public abstract int getDefaultAvatarRes();
}
