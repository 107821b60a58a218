package com.quavatra.cloud.util;

import java.security.MessageDigest;

/**
 * Request signing of ServerUtil: sign = lowercase hex MD5 of (objectId + params) in the given
 * charset.
 */
public class MD5 {

    public static String getsign(String objectId, String params, String charset) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((objectId + params).getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
