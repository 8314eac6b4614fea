/*
 * Sends friend request actions to the server and reports back through Callback: ignore (optionally
 * with blacklisting), accept, report, and clearing all requests. ignore and accept post on a plain
 * thread with GmqHttpUtil and return results through a Handler. report and clearAllMsg go through
 * HttpRequestHelper. A successful ignore or report removes the item from MFRModel's cache, and
 * clearAllMsg empties that cache.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyFriendsRequest logic
 */
public class MFRLogic {
	
	private static final String LOG_TAG = MFRLogic.class.getSimpleName();
	
	public interface Callback {
		public void onSucc();
		public void onFail(int error);
	}
	
	private Context _context = null;
	private MFRModel _model = null;
	private LoginBusiness _loginBusiness = null;
	
	public MFRLogic(Context context, MFRModel model, LoginBusiness loginBusiness) {
		_context = context;
		_model = model;
		_loginBusiness = loginBusiness;
	}
	
	/**
	 * The Handler is created on the calling thread, so this must be called from a thread with a
	 * Looper, normally the main thread, and the callback runs there. A message with what 0 means
	 * success. A message with what 1 carries the error in arg1: -1 for no response or bad JSON,
	 * otherwise the server's nonzero ret.
	 */
	public void ignore(final int position, final MFRItem item, final boolean isBlackList, final Callback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The cache is updated before the callback, so the receiver already sees the
					// item gone.
					_model.removeFromCach(item);
					callback.onSucc();
					break;
				case 1:
					callback.onFail(msg.arg1);
					break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Account account = _loginBusiness.getAccount();
				params.put("auth", account.getAuth());
				params.put("pauth", account.getPauth());
				params.put("id", item.id);
				// blacklist is sent as 1 or 0, so one endpoint serves both a plain ignore and an
				// ignore with blacklisting.
				if(isBlackList) {
					params.put("blacklist", "1");
				} else {
					params.put("blacklist", "0");
				}
				
				String url = "/mobi/v3/friend/vali_ignore.json";
				String responseString = GmqHttpUtil.post(_context, url, params);
				if (responseString == null) {
					handler.obtainMessage(1, -1, -1).sendToTarget();
					return;
				}
				
				SwitchLogger.d(LOG_TAG, "url=" + url);
				SwitchLogger.d(LOG_TAG, "recv response=" + responseString);
				try {
					JSONObject responseJsonObject = new JSONObject(responseString);
					int ret = responseJsonObject.getInt("ret");

					if (ret != 0) {
						handler.obtainMessage(1, ret, -1).sendToTarget();
					} else {
						handler.sendEmptyMessage(0);
					}
					
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.obtainMessage(1, -1, -1).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Uses the same thread, Handler and error mapping as ignore, but a success leaves the cache
	 * untouched.
	 */
	public void accept(final MFRItem item, final Callback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					callback.onSucc();
					break;
				case 1:
					callback.onFail(msg.arg1);
					break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				Account account = _loginBusiness.getAccount();
				params.put("auth", account.getAuth());
				params.put("pauth", account.getPauth());
				params.put("id", item.id);
				
				String url = "/mobi/v3/friend/vali_agree.json";
				String responseString = GmqHttpUtil.post(_context, url, params);
				if (responseString == null) {
					handler.obtainMessage(1, -1, -1).sendToTarget();
					return;
				}
				
				SwitchLogger.d(LOG_TAG, "url=" + url);
				SwitchLogger.d(LOG_TAG, "recv response=" + responseString);
				try {
					JSONObject responseJsonObject = new JSONObject(responseString);
					int ret = responseJsonObject.getInt("ret");

					if (ret != 0) {
						handler.obtainMessage(1, ret, -1).sendToTarget();
					} else {
						handler.sendEmptyMessage(0);
					}
					
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.obtainMessage(1, -1, -1).sendToTarget();
				}
			}
		}.start();
	}
	
	/**
	 * Sends uid and reportType with the shared auth params; doParse ignores the body, so only
	 * success or the error code matters, and a success drops the item from the cache.
	 */
	public void report(final int position, String reportType, final MFRItem item, final Callback callback) {
		Map<String, String> params = getPublicParams(_context);
		params.put("uid", item.userId);
		params.put("type", reportType);
		
		new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object result) {
				_model.removeFromCach(item);
				callback.onSucc();
			}
			@Override
			public void onError(int error) {
				callback.onFail(error);
			}
			@Override
			public Object doParse(JSONObject jObject) throws JSONException {
				return null;
			}
		}).startGetting("/mobi/v3/friend/vali_report_user.json", params);
	}
	
	/**
	 * Reads auth and pauth from the LoginBusiness singleton rather than the instance passed to the
	 * constructor, and returns a new mutable map for the caller to add to.
	 */
	private Map<String, String> getPublicParams(Context context) {
		LoginBusiness loginBusiness = LoginBusiness.getInstance();

		String auth = loginBusiness.getAccount().getAuth();
		String pauth = loginBusiness.getAccount().getPauth();
		Map<String, String> params = new HashMap<String, String>();

		params.put("auth", auth);
		params.put("pauth", pauth);

		return params;
	}
	
	/**
	 * On success, clears the latest-message preview that TalkModel keeps under that key, empties
	 * the model cache, then calls back.
	 */
	public void clearAllMsg(final Callback callback) {
		Map<String, String> params = getPublicParams(_context);
		new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object result) {
				TalkModel.instance().updateLatestMsg("00003", "");
				_model.removeAllCach();
				callback.onSucc();
			}
			@Override
			public void onError(int error) {
				callback.onFail(error);
			}
			@Override
			public Object doParse(JSONObject jObject) throws JSONException {
				return null;
			}
		}).startGetting("/mobi/v3/friend/vali_cleanup.json", params);
	}
}
