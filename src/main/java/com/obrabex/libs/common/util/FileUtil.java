/*
 * Checks external storage and copies a file byte for byte through an 8 KB buffer, closing both
 * streams whatever happens.
 */
package com.obrabex.libs.common.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Copies the file at source to target, creating target's folder.
	 * @return false when source is missing or the copy fails
	 */
	public static boolean copy(String source, String target) {
		File src = new File(source);
		if (!src.isFile()) {
			return false;
		}
		File dst = new File(target);
		if (dst.getParentFile() != null) {
			// mkdirs' result is ignored. If the folder cannot be made, opening the output fails
			// and copy returns false.
			dst.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 only at end of stream. Only the n bytes actually read are written
			// each time, so a short last chunk is handled.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			SwitchLogger.e(e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Close errors are dropped, so they cannot replace the copy's result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
