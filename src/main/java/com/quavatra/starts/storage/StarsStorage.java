package com.quavatra.starts.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The horoscope page's own store: the chosen sign and the fetched data of the day (strings).
 */
public class StarsStorage {

    private static final String NAME = "quavatra_stars";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().commit();
    }
}
