/*
 * Static helpers for big-endian conversion between numbers and bytes, dotted IPv4 text, hex, and
 * Android Base64, plus thin wrappers over ByteArrayInputStream reads. Several methods are aliases
 * of one another: toIpBytes and intToIpBytes, and the three ip-to-string forms. The array readers
 * do not check length, so an array that is too short throws ArrayIndexOutOfBoundsException.
 */
package ralraro.codec;

import android.util.Base64;

import java.io.ByteArrayInputStream;

/**
 * Byte helpers of the WNS wire format: big-endian numbers, IPv4 addresses, Base64 text and stream
 * reads.
 */
public class ByteCodec {

    public static byte[] intToBytes(int n) {
        // The byte cast keeps the low 8 bits of each shift: 0x01020304 becomes {1, 2, 3, 4}, and
        // -1 becomes four 0xFF bytes.
        return new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n};
    }

    public static byte[] shortToBytes(short n) {
        return new byte[] {(byte) (n >>> 8), (byte) n};
    }

    public static int toInt(byte[] b) {
        return readInt(b, 0);
    }

    /**
     * & 0xFF stops sign extension, so {0xFF, 0, 0, 1} gives 0xFF000001, which is -16777215.
     */
    public static int readInt(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
    }

    public static short toShort(byte[] b) {
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    public static long toLong(byte[] b) {
        long n = 0;
        for (int i = 0; i < 8; i++) {
            // Reads the first eight bytes in order; any further bytes of a longer array are
            // ignored.
            n = (n << 8) | (b[i] & 0xFF);
        }
        return n;
    }

    /** A number from text, or the default when it is not one. */
    public static int toInt(String s, int def) {
        try {
            // parseInt does not trim, so " 5" returns def; null also throws NumberFormatException
            // and returns def.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** The next len bytes of the stream (fewer at its end). */
    public static byte[] readBytes(ByteArrayInputStream in, int len) {
        // Clamps len to the bytes left, and a negative len to 0, so the array is never longer than
        // what remains: with 10 bytes left, len 16 gives a 10-byte array.
        byte[] b = new byte[Math.max(0, Math.min(len, in.available()))];
        in.read(b, 0, b.length);
        return b;
    }

    public static int readInto(ByteArrayInputStream in, byte[] b, int off, int len) {
        return in.read(b, off, len);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** An IPv4 address kept as an int, high byte first. */
    public static byte[] intToIpBytes(int ip) {
        return intToBytes(ip);
    }

    public static byte[] toIpBytes(int ip) {
        return intToBytes(ip);
    }

    public static String ipToString(byte[] ip) {
        if (ip == null || ip.length != 4) {
            return "";
        }
        // & 0xFF makes bytes above 127 print correctly: the byte -64 prints as 192.
        return (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
    }

    public static String toIpString(byte[] ip) {
        return ipToString(ip);
    }

    public static String bytesToIp(byte[] ip) {
        return ipToString(ip);
    }

    public static String toHexString(byte[] b) {
        if (b == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Character.forDigit gives lowercase digits, so {0x0A, -1} becomes "0aff".
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString();
    }

    /** The first len bytes as text, for logs. */
    public static String bytesToString(byte[] b, int len) {
        // Decodes with the platform default charset and throws on a null array.
        return new String(b, 0, Math.min(len, b.length));
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /** An int as short Base64 text, e.g. for request ids. */
    public static String encodeInt(int n) {
        // Four bytes become 6 characters because padding is dropped, and URL_SAFE writes - and _
        // in place of + and /.
        return Base64.encodeToString(intToBytes(n), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }
}
