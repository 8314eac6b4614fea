/*
 * Keeps one helper per cache name. Each helper has its own started Volley RequestQueue, whose
 * DiskBasedCache lives in a folder of that name under the app's cache folder, plus an in-memory
 * LruCache of decoded bitmaps. loadImage goes through ImageLoader, which asks the memory cache
 * first and otherwise queues a request.
 */
package com.obrabex.libs.webCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley image loading with a disk cache of its own name and a small memory cache.
 */
public class VolleyHelper {

	private static Map<String, VolleyHelper> _instances = new HashMap<String, VolleyHelper>();

	private ImageLoader _imageLoader;

	public static synchronized VolleyHelper getInstance(Context context, String cacheName) {
		VolleyHelper helper = _instances.get(cacheName);
		if (helper == null) {
			// The application context is used so the helper kept in the map holds no Activity.
			helper = new VolleyHelper(context.getApplicationContext(), cacheName);
			_instances.put(cacheName, helper);
		}
		return helper;
	}

	private VolleyHelper(Context context, String cacheName) {
		File dir = new File(context.getCacheDir(), cacheName);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(dir), new BasicNetwork(new HurlStack()));
		// start launches the queue's dispatcher threads; until then, queued requests would never
		// run.
		queue.start();
		// The limit counts bytes because sizeOf returns getByteCount: 8 * 1024 * 1024 = 8388608.
		// Two 1080x1920 ARGB_8888 bitmaps at 8294400 bytes each cannot both stay.
		final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		_imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return memory.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				memory.put(url, bitmap);
			}
		});
	}

	public ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
		return _imageLoader.get(url, listener);
	}
}
