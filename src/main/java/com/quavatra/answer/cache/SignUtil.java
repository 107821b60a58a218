/*
 * Signs requests with a lowercase hex MD5 of url followed by time.
 */
package com.quavatra.answer.cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {

	// privateKey 不参与签名
	public static String signWithMd5(String url, String time, String privateKey) {
		String sign = url + time;
		return md5(sign);

	}

	public static String md5(String value) {
		String res = "";
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			byte[] signatureBytes = md5.digest(value.getBytes());
			StringBuffer md5StrBuff = new StringBuffer();
			for (byte b : signatureBytes) {
				String hex = Integer.toHexString(0xFF & b);
				// Pads single-digit bytes, e.g. 0x0a gives "a" and becomes "0a", which keeps the
				// digest at 32 hex characters.
				if (hex.length() == 1) {
					md5StrBuff.append("0");
				}
				md5StrBuff.append(hex);
			}
			res = md5StrBuff.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return res;

	}
}
