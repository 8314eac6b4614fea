/*
 * Posts parameters to a URL through GmqHttpUtil on a new thread, then parses the reply there. The
 * outcome is handed to a Handler, so the Callback runs on the thread whose Looper was current when
 * the helper was built. Replies map to callbacks as follows: an empty reply gives onError(-1), bad
 * JSON gives onError(-2), a failing doParse gives onError(-3), a nonzero "ret" gives onError(ret),
 * and anything else gives onSuccess with the parsed object.
 */
package com.obrabex.apps.guimiquan.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请使用NHttpRequestHelper
 */
@SuppressLint("HandlerLeak")
public class HttpRequestHelper {

	private Context context;
	private Callback callback;

	public HttpRequestHelper(Context context, Callback callback) {
		// Keeping the application context means the background thread does not hold on to a
		// short-lived context such as an Activity.
		this.context = context.getApplicationContext();
		this.callback = callback;

	}

	public void startGetting(final String url,
			final Map<String, String> params) {
		// Each call starts its own thread; nothing here stops or cancels a call once it has
		// started.
		Thread getter = new Thread() {
			@Override
			public void run() {
				String msg = GmqHttpUtil.post(context, url, params);
				parserMsg(msg);
			}
		};
		getter.start();
	}

	// message codes: -1 success, -2 connect failed, -3 ret error, -4 json error, -5 doParse error
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example: the reply {"ret":5} becomes message -3 with arg1 5, which ends here as
			// onError(5).
			if (-2 == msg.what) {
				Alog.logConnect("connect failed");
				if (callback != null) {
					callback.onError(-1);
				}
			}
			else if (-4 == msg.what) {
				Alog.logConnect("back message to json error");
				if (callback != null) {
					callback.onError(-2);
				}
			} else if (-3 == msg.what) {
				Alog.logConnect("ret error : ret = " + msg.arg1);
				if (callback != null) {
					callback.onError(msg.arg1);
				}
			} else if (-1 == msg.what) {
				if (callback != null) {
					callback.onSuccess(msg.obj);
				}
			} else if (-5 == msg.what) {
				Alog.loge("解析失败，请联系Dana");
				Alog.logConnect("doParse error");
				if (callback != null) {
					callback.onError(-3);
				}
			}
		};
	};

	private void parserMsg(String msg) {
		// A null or empty reply is treated as a failed connection.
		if (msg == null || msg.equals("")) {
			handler.sendEmptyMessage(-2);
			return;
		}
		JSONObject json;
		int ret;

		try {
			json = new JSONObject(msg);
			ret = json.getInt("ret");
			// A nonzero ret skips doParse entirely and passes the server's code through.
			if (0 != ret) {
				Message message = new Message();
				message.what = -3;
				message.arg1 = ret;
				handler.sendMessage(message);
			} else {
				Object obj = null;
				// With a null callback the reply is still checked, but the resulting messages
				// deliver nothing.
				if (callback != null) {
					try {
						obj = callback.doParse(json);
					} catch (Exception e) {
						SwitchLogger.e(e);
						handler.sendEmptyMessage(-5);
						return;
					}
				}
				Message outMessage = new Message();
				outMessage.what = -1;
				outMessage.obj = obj;
				handler.sendMessage(outMessage);
			}
		} catch (JSONException e) {
			SwitchLogger.e(e);
			handler.sendEmptyMessage(-4);
		} catch (Exception e) {
			SwitchLogger.e(e);
			handler.sendEmptyMessage(-4);
		}
	}

	public interface Callback {
		Object doParse(JSONObject json) throws JSONException;

		void onError(int ret);

		void onSuccess(Object obj);
	}
}
