/*
 * Signs an object id by passing it to MD5.getsign together with timestamp t written as decimal
 * text.
 */
package com.quavatra.cloud.util;

public class SignUtil {

	public static String getSign(String objectId,long t){
		String params = ""+t;
		return MD5.getsign(objectId, params, "UTF-8");
	}
	
}
