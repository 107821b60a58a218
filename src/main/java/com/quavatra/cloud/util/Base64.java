package com.quavatra.cloud.util;

/**
 * Standard Base64 (no line breaks) used by CryptionUtil.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
