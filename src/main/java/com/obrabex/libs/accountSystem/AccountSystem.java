/*
 * Runs each login or register request on a new thread, parses the reply there and saves a
 * successful account through AccountKeeper before posting the outcome to the main thread. The
 * account is never cached in memory: getAccount, isLogon and logout always go to preferences, so
 * they see whatever the last save or clear wrote.
 */
package com.obrabex.libs.accountSystem;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

import java.util.Map;

/**
 * Signs the user in and up against the server and holds the resulting account.
 * A reply {"ret":0,"data":{"userid","auth","pauth",...}} stores the account and hands data to
 * Callback.onSucc; any other ret goes to onError(ret), a failed request or unreadable reply to
 * onError(-1). Callbacks run on the main thread.
 */
public class AccountSystem {

	private static final String LOG_TAG = "AccountSystem";

	public interface Callback {
		void onSucc(JSONObject result);

		void onError(int resultCode);
	}

	private static AccountSystem _instance;

	private Context _context;
	private Handler _handler = new Handler(Looper.getMainLooper());

	public static synchronized AccountSystem instance(Context context) {
		if (_instance == null) {
			// The application context is kept, so the singleton does not hold on to the Activity
			// or Service that first asked for it.
			_instance = new AccountSystem(context.getApplicationContext());
		}
		return _instance;
	}

	private AccountSystem(Context context) {
		_context = context;
	}

	public Account getAccount() {
		return AccountKeeper.fetch(_context);
	}

	public boolean isLogon() {
		return getAccount().isLogon();
	}

	public void logout() {
		AccountKeeper.clear(_context);
	}

	/** @param type way of login: 1 own account, 2 QQ, 3 Weibo, 4 WeChat */
	public void login(String url, Map<String, String> params, int type, String userAgent, Callback callback) {
		post(url, params, type, userAgent, callback);
	}

	public void register(String url, Map<String, String> params, String userAgent, Callback callback) {
		// Registering always stores the account with type 1.
		post(url, params, 1, userAgent, callback);
	}

	private void post(final String url, final Map<String, String> params, final int type, final String userAgent,
			final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = NetUtil.httpPost(url, params, userAgent, 1);
				// ret stays -1 when the response is null.
				int ret = -1;
				JSONObject data = null;
				try {
					if (response != null) {
						JSONObject json = new JSONObject(response);
						ret = json.getInt("ret");
						if (ret == 0) {
							data = json.optJSONObject("data");
							// A success reply without a data object still saves an account, with
							// empty uid and auth, so isLogon stays false and onSucc gets an empty
							// object.
							if (data == null) {
								data = new JSONObject();
							}
							AccountKeeper.saveAccount(_context, new Account(data.optString("userid"),
									data.optString("auth"), data.optString("pauth"), type));
						}
					}
				} catch (Exception e) {
					SwitchLogger.e(e);
					// Also overwrites a ret already read, so any exception, including one while
					// saving, ends as onError(-1).
					ret = -1;
				}
				SwitchLogger.d(LOG_TAG, "post " + url + " ret=" + ret);
				final int resultCode = ret;
				final JSONObject result = data;
				// Posted after saving, so onSucc can already read the new account through
				// getAccount.
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (resultCode == 0) {
							callback.onSucc(result);
						} else {
							callback.onError(resultCode);
						}
					}
				});
			}
		}).start();
	}
}
