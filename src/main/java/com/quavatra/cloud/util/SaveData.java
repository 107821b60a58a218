/*
 * Stores and reads string values in one private SharedPreferences file, using the context held by
 * the QuavatraCloud singleton, which must be available before either method is called.
 */
package com.quavatra.cloud.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.quavatra.cloud.QuavatraCloud;

public class SaveData {

	
	private static String sName = "quavatra_cloud_share";
	
	public static String getValue(String key){
		SharedPreferences settings = QuavatraCloud.getInstance().getContext().getSharedPreferences(sName, Activity.MODE_PRIVATE);
		// A missing key yields an empty string, not null.
		return settings.getString(key, "");
	}
	
	public static void saveValue(String key , String value){
		SharedPreferences mySharedPreferences= QuavatraCloud.getInstance().getContext().getSharedPreferences(sName, 
		        Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value); 
		editor.commit(); 
	}
}
