/*
 * Base64 encoding and decoding over byte arrays, using the 64-entry lookup table a to encode and
 * arithmetic on character codes to decode. The encoder turns each 3-byte group into 4 table
 * entries and pads a trailing 1- or 2-byte remainder with code 61. The two decoders share one
 * path: the one-argument form passes the whole array length to the two-argument form.
 */
package com.baidu.location.a.b;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码，编码时每 76 个字符插入一个换行
 */
public final class b {
    private static final byte[] a = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};

    /**
     * Builds the text in a byte buffer and then makes a String in charSet, so an unknown charset
     * name throws UnsupportedEncodingException. Sizing example for a 4-byte input: length is 16/3
     * = 5, and the buffer gets 5 + 0 + 3 = 8 slots. One full group writes 4 characters and the
     * 1-byte remainder writes 4 more, so index ends at exactly 8.
     */
    public static String a(byte[] input, String charSet) throws UnsupportedEncodingException {
        int i = 0;
        int length = (input.length * 4) / 3;
        byte[] temp = new byte[length + ((length / 76) + 3)];
        int modulusLength = input.length % 3;
        int lines = 0;
        int index = 0;
        int end = input.length - modulusLength;
        int out;
        while (i < end) {
            out = index + 1;
            temp[index] = a[(input[i] & 255) >> 2];
            index = out + 1;
            temp[out] = a[((input[i] & 3) << 4) | ((input[i + 1] & 255) >> 4)];
            out = index + 1;
            temp[index] = a[((input[i + 1] & 15) << 2) | ((input[i + 2] & 255) >> 6)];
            index = out + 1;
            temp[out] = a[input[i + 2] & 63];
            // Subtracting lines leaves only encoded characters in the count, so a newline goes in
            // after every 19 groups (76 characters), and inserted newlines never shift that
            // spacing.
            if ((index - lines) % 76 == 0 && index != 0) {
                out = index + 1;
                temp[index] = (byte) 10;
                lines++;
                index = out;
            }
            i += 3;
        }
        // A remainder of 1 gives two characters plus two pad bytes, and a remainder of 2 gives
        // three characters plus one pad byte. A remainder of 0 adds nothing.
        switch (input.length % 3) {
            case 1:
                out = index + 1;
                temp[index] = a[(input[end] & 255) >> 2];
                index = out + 1;
                temp[out] = a[(input[end] & 3) << 4];
                out = index + 1;
                temp[index] = (byte) 61;
                index = out + 1;
                temp[out] = (byte) 61;
                break;
            case 2:
                out = index + 1;
                temp[index] = a[(input[end] & 255) >> 2];
                index = out + 1;
                temp[out] = a[((input[end] & 3) << 4) | ((input[end + 1] & 255) >> 4)];
                out = index + 1;
                temp[index] = a[(input[end + 1] & 15) << 2];
                index = out + 1;
                temp[out] = (byte) 61;
                break;
        }
        return new String(temp, 0, index, charSet);
    }

    public static byte[] a(byte[] input) {
        return a(input, input.length);
    }

    /**
     * Decodes the first len bytes of input. Tab, LF, CR and space are skipped wherever they
     * appear. Any other byte outside the alphabet makes the method return null.
     */
    public static byte[] a(byte[] input, int len) {
        int paddingCount = 0;
        // outBuff is an upper bound, and the result is trimmed at the end. Inputs shorter than 4
        // bytes give an empty array.
        int len34 = (len / 4) * 3;
        if (len34 == 0) {
            return new byte[0];
        }
        byte[] outBuff = new byte[len34];
        int i = len;
        int len2;
        int chr4;
        // 从末尾跳过空白字符并统计 '=' 填充
        while (true) {
            i--;
            chr4 = input[i];
            if (!(chr4 == 10 || chr4 == 13 || chr4 == 32 || chr4 == 9)) {
                // Scanning backwards stops at the first byte that is neither whitespace nor 61.
                // len2 then marks where real data ends, so the forward loop never sees padding.
                if ((chr4 & 255) != 61) {
                    len2 = i + 1;
                    break;
                }
                paddingCount++;
            }
        }
        int accum = 0;
        int outIndex = 0;
        int index = 0;
        for (i = 0; i < len2; i++) {
            chr4 = input[i];
            if (!(chr4 == 10 || chr4 == 13 || chr4 == 32 || chr4 == 9)) {
                // Codes 65–90 map to 0–25, 97–122 map to 26–51, 48–57 map to 52–61, and 43 and 47
                // map to 62 and 63.
                if (chr4 >= 65 && chr4 <= 90) {
                    chr4 -= 65;
                } else if (chr4 >= 97 && chr4 <= 122) {
                    chr4 -= 71;
                } else if (chr4 >= 48 && chr4 <= 57) {
                    chr4 += 4;
                } else if (chr4 == 43) {
                    chr4 = 62;
                } else if (chr4 == 47) {
                    chr4 = 63;
                } else {
                    return null;
                }
                // Each character adds 6 bits at the bottom of accum. After every fourth valid
                // character, the low 24 bits hold 3 output bytes. Older bits that shift above bit
                // 23 are masked off.
                accum = (byte) chr4 | accum << 6;
                if (index % 4 == 3) {
                    outBuff[outIndex++] = (byte) ((16711680 & accum) >> 16);
                    outBuff[outIndex++] = (byte) ((65280 & accum) >> 8);
                    outBuff[outIndex++] = (byte) (accum & 255);
                }
                index++;
            }
        }
        // Leftover characters are left-aligned to 24 bits before output. With one pad, 3
        // characters (18 bits) shift by 6 and give 2 bytes. With two pads, 2 characters (12 bits)
        // shift by 12 and give 1 byte.
        if (paddingCount > 0) {
            int last = accum << (paddingCount * 6);
            outBuff[outIndex++] = (byte) ((16711680 & last) >> 16);
            if (paddingCount == 1) {
                outBuff[outIndex++] = (byte) ((65280 & last) >> 8);
            }
        }
        byte[] out = new byte[outIndex];
        System.arraycopy(outBuff, 0, out, 0, outIndex);
        return out;
    }
}
