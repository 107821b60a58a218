package com.beldenia.commerce.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.avos.avoscloud.AVUser;
import com.quavatra.base.util.DensityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.beldenia.commerce.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateUtils {
    /**
     * Used only for timestamps at least seven days old, and produces year/month/day separated by
     * slashes.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * 构建日期
     */
    public static String formatRelativeTime(final long longTime) {
        final long currentTime = System.currentTimeMillis();
        // Elapsed milliseconds. A timestamp in the future gives a negative value, which lands in
        // the first branch with a negative minute count and returns 刚刚.
        long diffTime = currentTime - longTime;

        if (diffTime < 60 * 60 * 1000) {//1小时内,显示分钟前
            long minute = diffTime / (60 * 1000);
            // Anything under ten minutes collapses to 刚刚. For example, diffTime 1,500,000 ms gives
            // minute 25 and returns 25分钟前.
            if (minute < 10) {
                return "刚刚";
            }
            return minute + "分钟前";
        }

        // Hours are truncated, so 3 h 50 min gives 3小时前.
        if (diffTime < 24 * 60 * 60 * 1000) {//1天内,显示小时前
            return diffTime / (60 * 60 * 1000) + "小时前";
        }
        //7天内,显示天数前
        int week = 7 * 24 * 60 * 60 * 1000;
        // week is 604,800,000 ms, which still fits in an int. An age of 6.9 days gives 6天前, while
        // exactly 7 days falls through to the date.
        if (diffTime < week) {
            return diffTime / (24 * 60 * 60 * 1000) + "天前";
        }
        //超过7天,显示年月日
        return dateFormat.format(new Date(longTime));
    }

    /**
     * Loading, empty URI and failure all show the default user icon. Bitmaps decode as ARGB_4444
     * and are drawn with rounded corners of radius DensityUtil.dp2px(100.0F).
     */
    public static DisplayImageOptions buildAvatarOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.commerce_default_user_icon);
        builder.showImageForEmptyUri(R.drawable.commerce_default_user_icon);
        builder.showImageOnFail(R.drawable.commerce_default_user_icon);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.ARGB_4444);
        builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(DensityUtil.dp2px(100.0F)));
        builder.considerExifParams(true);
        return builder.build();
    }

    /**
     * 获取用户头像URL
     */
    public static String getAvatarUrl(AVUser user) {
        // Order of precedence: "photo" first, then the avatar inside userInfo JSON, then the
        // default drawable URI. A loginType other than qq or weixin falls back to the default
        // drawable URI.
        if (user == null) {
            return "drawable://" + R.drawable.commerce_default_user_icon;
        }
        // A non-empty photo field wins outright, whatever the loginType.
        String photo = user.getString("photo");
        if (!TextUtils.isEmpty(photo)) return photo;

        String loginType = user.getString("loginType");
        if (!TextUtils.isEmpty(loginType)) {
            String userInfo = user.getString("userInfo");
            try {
                // A null result means the loginType matched neither qq nor weixin. Exceptions that
                // escape getThirdPartyAvatar are printed and also end at the default icon.
                String avatarUrl = EvaluateUtils.getThirdPartyAvatar(loginType, userInfo);
                if (avatarUrl != null) return avatarUrl;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "drawable://" + R.drawable.commerce_default_user_icon;
    }

    //获取第三方头像
    private static String getThirdPartyAvatar(String loginType, String userInfo) {
        if (TextUtils.isEmpty(loginType)) return null;
        // Matched by prefix here, while getDisplayName uses contains. For qq, figureurl_qq_2 wins
        // over figureurl_qq_1 when both exist. A parse failure returns the default drawable URI.
        if (loginType.startsWith("qq")) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                if (userInfoJson.has("figureurl_qq_2")) {
                    return userInfoJson.getString("figureurl_qq_2");
                }
                return userInfoJson.getString("figureurl_qq_1");
            } catch (JSONException e) {
                e.getMessage();
                return "drawable://" + R.drawable.commerce_default_user_icon;
            }
        } else if (loginType.startsWith("weixin")) {
            try {
                JSONObject userInfoJson = new JSONObject(userInfo);
                return userInfoJson.getString("headimgurl");
            } catch (JSONException e) {
                e.printStackTrace();
                return "drawable://" + R.drawable.commerce_default_user_icon;
            }
        }
        return null;
    }

    public static String getDisplayName(AVUser user) {
        if (user == null) {
            return "商城用户";
        }
        String nickName = user.getString("nickname");
        if (!TextUtils.isEmpty(nickName)) return nickName;

        String loginType = user.getString("loginType");
        String userInfo = user.getString("userInfo");
        // Unlike a null user, a user with neither a nickname nor a loginType yields null rather
        // than 商城用户, so callers must handle null.
        if (TextUtils.isEmpty(loginType)) return null;

        //qq和微信登录原始用户名存储在userInfo中
        if (loginType.contains("qq")) {
            try {
                // A null userInfo is replaced by an empty string, which org.json rejects with
                // JSONException, so the result is 商城用户. A JSON object that lacks nickname ends the
                // same way.
                JSONObject qqObj = new JSONObject(userInfo == null ? "" : userInfo);
                return qqObj.getString("nickname");
            } catch (JSONException e) {
                e.getMessage();
                return "商城用户";
            }
        } else if (loginType.contains("weixin")) {
            try {
                JSONObject weixinObj = new JSONObject(userInfo == null ? "" : userInfo);
                return weixinObj.getString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
                return "商城用户";
            }
        } else {
            return "商城用户";
        }
    }
}
