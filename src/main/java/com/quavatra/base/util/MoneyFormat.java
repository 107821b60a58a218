/*
 * Formats amounts with two decimals and wraps a private SharedPreferences file, named by
 * PREFS_NAME, behind many alias methods. It also holds a few unrelated helpers: a mobile-number
 * check, the Wi-Fi MAC lookup and an MD5 signature of a parameter string. Every store call reaches
 * BaseApplication.instance, so the application must be created first.
 */
package com.quavatra.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.quavatra.base.BaseApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Money formatting and the app's SharedPreferences store.
 */
public class MoneyFormat {
    private static final String PREFS_NAME = "quavatra_prefs";

    private static SharedPreferences prefs() {
        // The file is looked up on every call, and Android hands back the same SharedPreferences
        // instance for the same name.
        return BaseApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 1234.5 -> "1234.50" */
    public static String format(double value) {
        // DecimalFormat rounds HALF_EVEN and uses the default locale's symbols, so the decimal
        // separator follows the device locale.
        return new DecimalFormat("0.00").format(value);
    }

    /** 1234.5 -> "1,234.50" */
    public static String formatMoney(double value) {
        return new DecimalFormat("#,##0.00").format(value);
    }

    public static String getString(String key) {
        // An absent key gives null.
        return prefs().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        // An absent key reads as 0.
        return prefs().getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // Other names the callers use for the same store.
    public static String getStringWithDefault(String key, String defValue) { return getString(key, defValue); }

    public static String getStringOrDefault(String key, String defValue) { return getString(key, defValue); }

    public static String getPreference(String key) { return getString(key); }

    public static String getPreference(String key, String defValue) { return getString(key, defValue); }

    public static String getPref(String key) { return getString(key); }

    public static void putPref(String key, String value) { putString(key, value); }

    public static String getValue(String key) { return getString(key); }

    public static void saveValue(String key, String value) { putString(key, value); }

    public static String getConfig(String key) { return getString(key); }

    public static boolean isPhoneNumber(String phone) {
        // Matches exactly 11 digits, where the first is 1 and the second is 3 to 9; null or empty
        // text fails before the regex runs.
        return !TextUtils.isEmpty(phone) && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static String getMacAddress(Context context) {
        try {
            // If getSystemService returns null, the NullPointerException is caught like any other
            // failure and the method gives "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** MD5 of the parameter string, as 32 lower-case hex digits. */
    public static String signParams(String params) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(params.getBytes("UTF-8"));
            // Signum 1 reads the 16 digest bytes as unsigned, but toString drops leading zeros, so
            // the loop pads back to 32 digits. For example, a digest starting with byte 0x0A
            // prints as 31 digits before padding.
            String hex = new BigInteger(1, digest).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            // Any failure, a null params included, is rethrown unchecked, so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }
}
