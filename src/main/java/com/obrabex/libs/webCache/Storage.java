/*
 * Each url maps to one file in the given folder, named by StringUtil.md5sum of the url, so equal
 * urls share a file and a later set replaces it. get only checks that the file exists. set streams
 * content into a ".tmp" sibling and then renames it into place. The File overload opens the local
 * file and delegates to the stream form.
 */
package com.obrabex.libs.webCache;

import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The disk side of a web cache: one file per url, named by the url's md5, in the cache's folder.
 */
public class Storage {

	private File _dir;

	Storage(File dir) {
		_dir = dir;
	}

	File getDir() {
		return _dir;
	}

	private File fileOf(String url) {
		return new File(_dir, StringUtil.md5sum(url));
	}

	/** The cached file of url, null when url is not cached. */
	public File get(String url) {
		if (url == null) {
			return null;
		}
		File file = fileOf(url);
		// isFile rather than exists, so a missing file or a folder of that name both read as not
		// cached.
		return file.isFile() ? file : null;
	}

	/**
	 * Stores the stream's content as url's file; written to a temporary file first so a broken
	 * write never stands as cached.
	 * @return the cached file, null when writing failed
	 */
	public synchronized File set(String url, InputStream in) {
		// Called on every write so the folder is recreated after it was cleared; if it cannot be
		// made, the FileOutputStream below throws.
		_dir.mkdirs();
		File file = fileOf(url);
		File tmp = new File(_dir, file.getName() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
			// When the rename fails, the temp file is removed so no ".tmp" is left behind.
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			SwitchLogger.e(e);
			tmp.delete();
			return null;
		}
	}

	/** Copies a local file in as url's file. */
	public File set(String url, File localFile) {
		try {
			// The stream is closed in finally whatever set returns. set(url, in) catches its own
			// errors, so this catch mainly covers a missing or unreadable local file.
			FileInputStream in = new FileInputStream(localFile);
			try {
				return set(url, in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
			return null;
		}
	}
}
