package crypto.codec;

import android.util.Base64;

/**
 * Text form of the encrypted pay parameters (Base64, one line).
 */
public class Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
