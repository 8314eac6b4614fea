/*
 * Encrypts byte arrays with AES in ECB mode with PKCS5 padding, building a fresh key from the
 * static keyBytes array on every call. Failures are printed and turned into a null result rather
 * than thrown, so callers must check for null.
 */
package com.obrabex.apps.guimiquan.report;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des:aes算法加密数据(aes/ecb/pkcs5padding)
 */
public class AESUtil {
    // placeholder: set the real 16-byte AES key
    private static byte[] keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private static Key generateKey() throws Exception {
        try {
            Key key = new SecretKeySpec(keyBytes, "AES");
            return key;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 数据aes加密
     *
     * @param data 数据
     * @return 返回加密结果，失败返回null
     */
    public static byte[] encrypt(byte[] data) {
        try {
            Key key = generateKey();
            // The transformation string fixes both mode and padding; PKCS5 padding always adds a
            // block, so 20 input bytes give 32 output bytes and exactly 16 also give 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
