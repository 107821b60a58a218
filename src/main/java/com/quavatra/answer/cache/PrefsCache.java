/*
 * Static string storage over the "rhythm_answer" SharedPreferences, opened on first use through
 * BaseApplication.instance; a missing key reads back as the empty string.
 */
package com.quavatra.answer.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatra.base.BaseApplication;

public class PrefsCache {

	public static SharedPreferences prefs;

	public static String getString(String key){
		if(prefs == null){
			prefs = BaseApplication.instance.getSharedPreferences("rhythm_answer", Context.MODE_MULTI_PROCESS);
		}
		return prefs.getString(key, "");
	}

	public static void putString(String key, String value){
		if(prefs == null){
			prefs = BaseApplication.instance.getSharedPreferences("rhythm_answer", Context.MODE_MULTI_PROCESS);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit blocks the calling thread until the value is written to storage.
		editor.commit();
	}

}
