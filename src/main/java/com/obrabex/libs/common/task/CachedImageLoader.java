/*
 * Serves decoded bitmaps from an in-memory LRU cache keyed by url. On a miss it asks the WebCache
 * for the file, decodes it through BitmapUtil.getSuitableBitmap, stores the bitmap under the url
 * and reports it. Progress and failure from the web cache are passed straight to the caller's
 * Callback.
 */
package com.obrabex.libs.common.task;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

/**
 * Loads pictures through a web cache, keeping the decoded ones of this loader in memory so a
 * picture shown again (a recycled list row) comes back at once. Callbacks run on the main thread
 * for downloads, on the caller's thread otherwise.
 */
public class CachedImageLoader {

	public interface Callback {
		void onSucc(String url, Bitmap bitmap);

		void onProgress(String url, int progress);

		void onFail(String url);
	}

	/**
	 * The cap is 4 MiB of pixel bytes rather than a number of entries, because sizeOf returns each
	 * bitmap's byte count; for example a 640x480 ARGB_8888 bitmap counts as 1,228,800 bytes, so
	 * about three fit.
	 */
	private LruCache<String, Bitmap> _memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public void loadImage(String url, WebCache webCache, final Callback callback) {
		// A null url skips the memory lookup, since LruCache.get rejects null keys, and goes
		// straight to the web cache.
		Bitmap bitmap = url == null ? null : _memory.get(url);
		if (bitmap != null) {
			callback.onSucc(url, bitmap);
			return;
		}
		webCache.get(url, new WebCache.GetCallback() {
			@Override
			public void onProgress(String url, int progress, Object target) {
				callback.onProgress(url, progress);
			}

			@Override
			public void onFail(String url, int code, Object target) {
				callback.onFail(url);
			}

			@Override
			public void onDone(String url, File file, Object target) {
				Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
				if (bitmap == null) {
					callback.onFail(url);
					return;
				}
				_memory.put(url, bitmap);
				callback.onSucc(url, bitmap);
			}
		});
	}
}
