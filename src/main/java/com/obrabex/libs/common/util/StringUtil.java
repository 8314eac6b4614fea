/*
 * Format checks for phone numbers and e-mail addresses, MD5 hex digests, and reading a stream into
 * a string.
 */
package com.obrabex.libs.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isLegalPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isLegalEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String md5sum(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 and padding to two digits keeps leading zeros, so every digest
				// gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The Java platform requires MD5 and UTF-8 support, so this is not expected to happen
			// in practice.
			throw new RuntimeException(e);
		}
	}

	/** Reads the stream to its end as UTF-8; the stream is left open. */
	public static String inputStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// Bytes are collected first and decoded once, so a multi-byte character split across reads
		// stays intact.
		return out.toString("UTF-8");
	}
}
