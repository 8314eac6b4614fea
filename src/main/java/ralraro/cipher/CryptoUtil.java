/*
 * encrypt and decrypt are inverses over the same key bytes, and any key length works because the
 * key is hashed before use. Every call builds its own Cipher, so the only shared state is the
 * SecureRandom. Callers pass a range of a larger array, and the IV is read from the start of that
 * range.
 */
package ralraro.cipher;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packet cipher of the WNS client: AES-128/CBC/PKCS5 with the MD5 of the session key as the
 * AES key; a random 16-byte IV leads the cipher text. Null on any failure (wrong key, bad data).
 */
public final class CryptoUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    private static SecretKeySpec keyOf(byte[] key) throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key), "AES");
    }

    public static byte[] encrypt(byte[] data, int offset, int length, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] body = c.doFinal(data, offset, length);
            // Worked example: 20 data bytes pad to 32 cipher bytes, for 48 in total; an empty
            // range still gives one 16-byte padding block, for 32 in total.
            byte[] out = new byte[16 + body.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, int offset, int length, byte[] key) {
        // 32 is the smallest valid input, 16 IV bytes plus one padded block. Anything shorter
        // returns null without touching the cipher. A wrong key usually fails the padding check in
        // doFinal and so also returns null.
        if (data == null || key == null || length < 32) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(data, offset, 16));
            return c.doFinal(data, offset + 16, length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
