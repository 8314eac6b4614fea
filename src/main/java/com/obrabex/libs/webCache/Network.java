/*
 * Downloads run on a shared pool of three daemon threads, and each whole response body is read
 * into memory before it is handed over as a ByteArrayInputStream. get only queues the work and
 * returns at once. The OkHttpClient is created lazily on first use and, like the pool, is shared
 * by every Network instance. Callbacks are invoked on the worker thread: onProgress zero or more
 * times, then onSucc, or onFail with the HTTP status or -1.
 */
package com.obrabex.libs.webCache;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The fetching side of a web cache: downloads a url on the cache's worker threads and reports
 * progress and the whole body, or a failure, to the callback (on that worker thread).
 */
public class Network {

	private static final String LOG_TAG = "WebCache.Network";

	public static abstract class NetworkCallback {
		public abstract void onSucc(String url, ByteArrayInputStream bis);

		/** Failure with the HTTP status, or -1 when no answer came. */
		public void onFail(String url, int code) {
			// By default this forwards to the one-argument form, dropping the status, so a
			// subclass that implements only onFail(url) still hears of every failure.
			onFail(url);
		}

		public abstract void onFail(String url);

		public abstract void onProgress(String url, int progress);
	}

	private static OkHttpClient _client;
	/**
	 * Daemon threads keep the pool from holding the process open. At most three downloads run at
	 * once, and any further ones wait in the pool's queue.
	 */
	private static ExecutorService _executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "WebCache");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Synchronized so that concurrent first calls create only one client.
	 */
	static synchronized OkHttpClient client() {
		if (_client == null) {
			_client = new OkHttpClient();
		}
		return _client;
	}

	public void get(final String url, final NetworkCallback callback) {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				fetch(url, callback);
			}
		});
	}

	private void fetch(String url, NetworkCallback callback) {
		try {
			Response response = client().newCall(new Request.Builder().url(url).build()).execute();
			try {
				// Any status other than 200, such as 204 or 304, is reported as a failure carrying
				// that code.
				if (response.code() != 200) {
					SwitchLogger.e(LOG_TAG, "get " + url + " fail, status code = " + response.code());
					callback.onFail(url, response.code());
					return;
				}
				// contentLength is -1 when the length is unknown, and then no progress is
				// reported. Example: a total of 20000 read as 8192, 8192 and 3616 bytes reports
				// 40, 81 and 100.
				long total = response.body().contentLength();
				InputStream in = response.body().byteStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				long read = 0;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					read += n;
					if (total > 0) {
						callback.onProgress(url, (int) (read * 100 / total));
					}
				}
				callback.onSucc(url, new ByteArrayInputStream(out.toByteArray()));
			} finally {
				// Closed in finally so the connection is released even when reading fails or a
				// callback throws.
				response.close();
			}
		} catch (Exception e) {
			// Any exception lands here, including one thrown by onProgress or onSucc, and ends in
			// onFail with -1.
			SwitchLogger.e(e);
			callback.onFail(url, -1);
		}
	}
}
