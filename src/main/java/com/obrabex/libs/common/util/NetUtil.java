/*
 * Wraps ConnectivityManager for connection checks and posts url-encoded forms through one lazily
 * created OkHttpClient, unless the request is routed to WnsMgr. The route depends on the static
 * connect type set through setConnectType, on the request type, and on whether WNS is ready at
 * that moment.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obrabex.libs.wns.WnsMgr;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network state and form posting. Requests of type 1 (the app's own) go over WNS while the
 * connect type is 2 and the WNS client is ready; everything else is posted over plain HTTP.
 */
public class NetUtil {

	private static final String LOG_TAG = "NetUtil";

	/** 1: plain http, 2: wns */
	private static int _connectType = 1;

	private static OkHttpClient _client;

	public static void setConnectType(int type) {
		_connectType = type;
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** ConnectivityManager type of the active network (TYPE_WIFI is 1), -1 when there is none. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info == null ? -1 : info.getType();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Posts params as a form and returns the response body on HTTP 200, else null.
	 * @param type 1 for the app's requests (may go over wns), 0 for direct ones
	 */
	public static String httpPost(String url, Map<String, String> params, String userAgent, int type) {
		// All three conditions must hold. Otherwise, including while WNS is not ready yet, the
		// request goes over plain HTTP. The WNS reply is returned as is.
		if (type == 1 && _connectType == 2 && WnsMgr.getInstance().isWnsReady()) {
			return WnsMgr.getInstance().sendPostRequest(url, params, userAgent);
		}

		FormBody.Builder form = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Null values are sent as empty fields, so FormBody never receives null.
				form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		Request.Builder request = new Request.Builder().url(url).post(form.build());
		if (!TextUtils.isEmpty(userAgent)) {
			request.header("User-Agent", userAgent);
		}

		SwitchLogger.d(LOG_TAG, "post " + url + " " + params);
		try {
			// execute blocks the calling thread, so this must not run on the main thread.
			Response response = client().newCall(request.build()).execute();
			try {
				// Any status other than 200, including other 2xx codes, is treated as failure.
				if (response.code() != 200) {
					SwitchLogger.e(LOG_TAG, "http request fail, status code = " + response.code());
					return null;
				}
				return response.body().string();
			} finally {
				// Closing releases the connection for reuse. It runs after the body has been read
				// into a string.
				response.close();
			}
		} catch (Exception e) {
			SwitchLogger.e(e);
			SwitchLogger.e(LOG_TAG, "http request fail, exception occur");
			return null;
		}
	}

	/**
	 * Synchronized so concurrent first calls share a single client and its connection pool.
	 */
	private static synchronized OkHttpClient client() {
		if (_client == null) {
			_client = new OkHttpClient();
		}
		return _client;
	}
}
