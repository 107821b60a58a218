/*
 * Holds one day's star reading, with formatStar normalising its text fields before display.
 */
package com.quavatra.starts.model;

import android.text.TextUtils;

import java.io.Serializable;

public class TodayStars implements Serializable{

	public String resultcode;
	public int error_code;
	public String all;
	public String health;
	public String money;
	public String love;
	public String work;
	public String QFriend;
	public String summary;
	public String color;
	public String name;
	public String datetime;
	public int date;
	public int number;


	/**
	 * Empty or null score fields become "0" and empty text fields a fixed placeholder; then every
	 * "%" is removed, so "85%" becomes "85". The same object is modified and returned, and name
	 * and datetime are untouched.
	 */
	public static TodayStars formatStar(TodayStars data){
		if(TextUtils.isEmpty(data.all)){
			data.all = "0";
		}
		if(TextUtils.isEmpty(data.health)){
			data.health = "0";
		}
		if(TextUtils.isEmpty(data.money)){
			data.money = "0";
		}
		if(TextUtils.isEmpty(data.love)){
			data.love = "0";
		}
		if(TextUtils.isEmpty(data.work)){
			data.work = "0";
		}
		if(TextUtils.isEmpty(data.QFriend)){
			data.QFriend = "无";
		}
		if(TextUtils.isEmpty(data.color)){
			data.color = "无";
		}
		if(TextUtils.isEmpty(data.summary)){
			data.summary = "无";
		}
		// replaceAll takes a regular expression, and "%" matches the literal character.
		data.all = data.all.replaceAll("%", "");
		data.health = data.health.replaceAll("%","");
		data.money = data.money.replaceAll("%","");
		data.love = data.love.replaceAll("%","");
		data.work = data.work.replaceAll("%","");
		data.QFriend = data.QFriend.replaceAll("%","");
		data.color = data.color.replaceAll("%","");
		data.summary = data.summary.replaceAll("%","");
		return data;
	}

}
