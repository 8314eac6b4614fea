/*
 * Produces a request signature as the lower-case hexadecimal MD5 digest of the UTF-8 bytes of the
 * given string. content must not be null.
 */
package com.elrara.dsp.dtdsp.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a request: the lower-case hex MD5 of its sorted "key=value&…" parameter string, which
 * includes the app key.
 */
public class SignUtil {

    public static String sign(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encoding is fixed to UTF-8, so non-ASCII parameter values hash the same on every
            // device.
            byte[] digest = md.digest(content.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff lifts the signed byte into 0..255, and %02x pads it to two digits. Byte
                // -1 gives "ff", byte 5 gives "05", and the 16-byte digest always yields 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not an expected path.
            throw new IllegalStateException(e);
        }
    }
}
