/*
 * Pairs a Storage folder at cache/web_cache/<type> with a Network, one WebCache per type string.
 * get checks disk first and, on a hit, calls back synchronously on the caller's thread. Otherwise
 * Network downloads on a worker, onSucc writes the bytes to Storage on that same worker, and the
 * outcome is posted to the main looper. getImage wraps get and decodes the file with BitmapUtil.
 * The static size and clear helpers work on the type folders directly, without instances.
 */
package com.obrabex.libs.webCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.StorageUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of downloaded files of one type (head images, post pictures, audio ...) kept on disk
 * under the app's cache folder. get() answers from disk when the url was fetched before, else
 * downloads it, stores it and then answers; callbacks of a download run on the main thread.
 */
public class WebCache {

	private static final String ROOT_DIR = "web_cache";

	public interface GetCallback {
		void onProgress(String url, int progress, Object target);

		/** @param code HTTP status of the failed download, -1 when no answer came */
		void onFail(String url, int code, Object target);

		void onDone(String url, File file, Object target);
	}

	public interface GetImageCallback {
		void onProgress(String url, int progress, ImageView imageView);

		void onFail(String url, int code, ImageView imageView);

		void onDone(String url, Bitmap bitmap, ImageView imageView);
	}

	/**
	 * Guarded only by the synchronized getInstance; entries are never removed.
	 */
	private static Map<String, WebCache> _instances = new HashMap<String, WebCache>();

	private Storage _storage;
	private Network _network;
	private Handler _handler = new Handler(Looper.getMainLooper());

	public static synchronized WebCache getInstance(Context context, String type) {
		WebCache cache = _instances.get(type);
		if (cache == null) {
			cache = new WebCache(typeDir(context, type));
			_instances.put(type, cache);
		}
		return cache;
	}

	/**
	 * For example, type "audio" gives <cacheDir>/web_cache/audio.
	 */
	private static File typeDir(Context context, String type) {
		return new File(new File(context.getApplicationContext().getCacheDir(), ROOT_DIR), type);
	}

	private WebCache(File dir) {
		_storage = new Storage(dir);
		_network = new Network();
	}

	public Storage getStorage() {
		return _storage;
	}

	public Network getNetwork() {
		return _network;
	}

	public boolean inCache(String url) {
		return _storage.get(url) != null;
	}

	/** Puts a file made on this device into the cache as url's content, so it is not downloaded again. */
	public void putLocalFile2Cache(String localPath, String url) {
		// Runs on the caller's thread and ignores whether the copy succeeded; the url then counts
		// as cached only if Storage.get finds the file.
		_storage.set(url, new File(localPath));
	}

	public void get(String url, GetCallback callback) {
		get(url, callback, null, false);
	}

	/**
	 * @param target handed back to the callback (the view the file is for)
	 * @param refresh true to download again even when the url is cached
	 */
	public void get(final String url, final GetCallback callback, final Object target, boolean refresh) {
		// refresh skips the disk lookup but leaves the old file in place; a new download replaces
		// it only when its write succeeds.
		File file = refresh ? null : _storage.get(url);
		if (file != null) {
			callback.onDone(url, file, target);
			return;
		}
		// Checked after the lookup because Storage.get already returns null for a null url. This
		// failure is reported synchronously, not posted.
		if (url == null) {
			callback.onFail(url, -1, target);
			return;
		}
		_network.get(url, new Network.NetworkCallback() {
			@Override
			public void onSucc(final String url, ByteArrayInputStream bis) {
				// The write runs on the download thread, so the main thread never touches disk on
				// this path. A null file means the write failed, and that is reported as code -1.
				final File file = _storage.set(url, bis);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (file != null) {
							callback.onDone(url, file, target);
						} else {
							callback.onFail(url, -1, target);
						}
					}
				});
			}

			@Override
			public void onFail(final String url, final int code) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onFail(url, code, target);
					}
				});
			}

			@Override
			public void onFail(String url) {
				// Routes to the posting form, so either failure entry reaches the caller on the
				// main thread.
				onFail(url, -1);
			}

			@Override
			public void onProgress(final String url, final int progress) {
				// Each chunk's progress is a separate posted message, and they arrive in order on
				// the main looper.
				_handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onProgress(url, progress, target);
					}
				});
			}
		});
	}

	/** Like get, handing over the picture decoded; an undecodable file counts as a failure. */
	public void getImage(String url, final GetImageCallback callback, ImageView imageView, boolean refresh) {
		get(url, new GetCallback() {
			@Override
			public void onProgress(String url, int progress, Object target) {
				// target is the imageView passed below, so the cast to ImageView always holds, and
				// null stays null.
				callback.onProgress(url, progress, (ImageView) target);
			}

			@Override
			public void onFail(String url, int code, Object target) {
				callback.onFail(url, code, (ImageView) target);
			}

			@Override
			public void onDone(String url, File file, Object target) {
				// After a download this decode runs on the main thread; on a cache hit it runs on
				// the caller's thread.
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
				if (bitmap == null) {
					callback.onFail(url, -1, (ImageView) target);
				} else {
					callback.onDone(url, bitmap, (ImageView) target);
				}
			}
		}, imageView, refresh);
	}

	/** Bytes held by the caches of the given types. */
	public static float calcWebCacheSize(Context context, List<String> types) {
		float size = 0;
		for (String type : types) {
			size += StorageUtil.calcCacheSize(typeDir(context, type), null);
		}
		return size;
	}

	public static void clearWebCache(Context context, List<String> types) {
		for (String type : types) {
			// listFiles returns null when the folder is missing or is not a folder, so that type
			// is skipped. Only the files directly inside are deleted; the folder stays, and
			// Storage.set recreates it anyway.
			File[] files = typeDir(context, type).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				file.delete();
			}
		}
	}
}
