package crypto.codec;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the pay parameters: AES with a 128-bit key taken from the SHA-256 of the given key
 * bytes. mode is Cipher.ENCRYPT_MODE (1) or Cipher.DECRYPT_MODE (2).
 */
public class PayCipher {

    public byte[] crypt(byte[] key, byte[] data, int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, keySpec);
        return cipher.doFinal(data);
    }
}
