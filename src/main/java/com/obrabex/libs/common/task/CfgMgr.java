/*
 * Keeps one process-wide manager, built on the application context. It fetches a config by posting
 * urlParams to url on a new thread, lets the caller's GetCallback turn the answer into JSON, and
 * stores the accepted JSON as text in private SharedPreferences under urlKey. getLocal reads that
 * stored text back, so a caller passes its result to get as localCfgJson to learn whether the
 * config changed. Results are delivered through a Handler on the main looper.
 */
package com.obrabex.libs.common.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches configs from the server and keeps the last one of each url key on the device.
 */
public class CfgMgr {

	private static final String LOG_TAG = "CfgMgr";

	/** Where a config is fetched from (url, urlParams) and kept under (urlKey). */
	public static class UrlEntity {
		public String url;
		public String urlKey;
		public Map<String, String> urlParams;
	}

	public interface GetCallback {
		/** Turns the server's answer into the config to keep; null rejects it. */
		JSONObject onResponse(UrlEntity urlEntity, String data);

		/**
		 * @param cfgUpdated whether the new config differs from the one kept before
		 * @param oldCfgJson the config kept before the fetch, null when there was none
		 */
		void onSucc(UrlEntity urlEntity, boolean cfgUpdated, JSONObject latestCfgJson, JSONObject oldCfgJson);

		void onFail(UrlEntity urlEntity);
	}

	private static CfgMgr _instance;

	private Context _context;
	/**
	 * Bound to the main looper, so onSucc and onFail reach the caller on the UI thread whatever
	 * thread get was called from.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());

	public static synchronized CfgMgr getInstance(Context context) {
		if (_instance == null) {
			// The application context is kept instead of the caller's, so the long-lived singleton
			// does not hold an activity.
			_instance = new CfgMgr(context.getApplicationContext());
		}
		return _instance;
	}

	private CfgMgr(Context context) {
		_context = context;
	}

	private SharedPreferences prefs() {
		return _context.getSharedPreferences("com.obrabex.libs.common.task.CfgMgr", Context.MODE_PRIVATE);
	}

	/** The config kept under urlKey, null when none or unreadable. */
	public JSONObject getLocal(String urlKey) {
		String text = prefs().getString(urlKey, null);
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			SwitchLogger.e(e);
			return null;
		}
	}

	/**
	 * Fetches the config on a worker thread; a config the callback accepts is kept and handed to
	 * onSucc, anything else ends in onFail. Both run on the main thread.
	 */
	public void get(final UrlEntity urlEntity, final JSONObject localCfgJson, final GetCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Type 1 marks this as the app's own request, which NetUtil may route over WNS. A
				// null answer, from a non-200 status or an error, counts as failure without
				// calling onResponse.
				String data = NetUtil.httpPost(urlEntity.url, urlEntity.urlParams, "", 1);
				JSONObject latest = null;
				if (data != null) {
					latest = callback.onResponse(urlEntity, data);
				}
				if (latest == null) {
					SwitchLogger.e(LOG_TAG, "get cfg fail, urlKey=" + urlEntity.urlKey);
					_handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail(urlEntity);
						}
					});
					return;
				}
				// Compared by serialized text, so the same content written in a different key
				// order counts as an update. A missing local config always counts as updated.
				final boolean updated = localCfgJson == null || !localCfgJson.toString().equals(latest.toString());
				// commit writes synchronously, which is fine because this runs on the worker
				// thread. The stored text is rewritten even when nothing changed.
				prefs().edit().putString(urlEntity.urlKey, latest.toString()).commit();
				final JSONObject latestCfg = latest;
				_handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSucc(urlEntity, updated, latestCfg, localCfgJson);
					}
				});
			}
		}).start();
	}
}
