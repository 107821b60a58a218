/*
 * Stores and reads long values in the "commerce" SharedPreferences file, which is opened on first
 * use and cached in a static field. Only the first call's Context is used to open it. Missing keys
 * read as 0, and putLong writes synchronously through commit.
 */
package com.beldenia.commerce.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {


    public static SharedPreferences prefs;

    public static long getLong(Context context, String key) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("commerce", Context.MODE_MULTI_PROCESS);
        }
        return prefs.getLong(key, 0L);
    }


    public static void putLong(Context context, String key, long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("commerce", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }
}
