/*
 * Wraps one shared DES instance with string helpers that convert between UTF-8 text, Base64 and
 * key bytes, and return the literal string "error" for null input or any caught failure.
 */
package com.quavatra.cloud.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CryptionUtil {
	private static DES des = new DES();
		
	public static String decrypt(String text, String key){
		if(text == null || key == null){
			return "error";
		}
		try {
			// The ciphertext arrives Base64-encoded and is decoded before crypt, mirroring encrypt
			// below, which Base64-encodes its output.
			return new String(des.crypt(Base64.decode(text), key.getBytes("UTF-8"), 0),"UTF-8");
		} catch (Exception e) {
			System.out.println("CryptionUtil->decrypt->Exception->"+e);
			return "error";
		} 		
	}

	public static String decryptOther(String text, String key){
		if(text == null || key == null){
			return "error";
		}
		try {
			// Unlike decrypt, the key here is URL-decoded and then Base64-decoded, while the text
			// is passed as raw UTF-8 bytes.
			key = URLDecoder.decode(key, "UTF-8");
			return new String(des.crypt(text.getBytes("UTF-8"), Base64.decode(key), 0),"UTF-8");
		} catch (Exception e) {
			System.out.println("CryptionUtil->decryptOther->Exception->"+e);
			return "error";
		} 	
	}
	
	public static String encrypt(String text, String key){
		if(text == null || key == null){
			return "error";
		}
		try {
			byte[] encrypted = des.crypt(text.getBytes("UTF-8"), key.getBytes("UTF-8"), 1);
			return Base64.encode(encrypted);
		} catch (UnsupportedEncodingException e) {
			System.out.println("CryptionUtil->encrypt->UnsupportedEncodingException->"+e);
			return "error";
		} 		
	}
}
