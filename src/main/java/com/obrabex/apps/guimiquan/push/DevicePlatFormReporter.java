/*
 * Sends the device's OS type, MIUI or other, to the server together with the user's auth and
 * pauth. It retries with growing delays until a request succeeds or the delay limit passes. A
 * single shared instance holds the credentials, the pending retry and the in-flight request.
 * report resets that state when the credentials change, and clear stops and drops the instance.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.HttpRequestCommand;
import com.obrabex.apps.guimiquan.util.DevicePlatformInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DevicePlatFormReporter {

	private static final String TAG = "DevicePlatFormReporter";

	private static DevicePlatFormReporter _instance = null;
	private Context _context;
	private String _auth;
	private String _pauth;
	/**
	 * Set by clear(); once true, report() schedules nothing more.
	 */
	private boolean _isStop = false;
	private int _reportDelay = 0;
	private Handler _handler;
	private HttpRequestCommand<Object> _requestCommand;
	private DevicePlatFormReporter() { }
	
	public static synchronized DevicePlatFormReporter getInstance() {
		if (_instance == null) {
			_instance = new DevicePlatFormReporter();
		}
		return _instance;
	}
	
	public static synchronized void clear() {
		if (null != _instance) {
			_instance.stop();
		}
		_instance = null;
	}
	
	private void stop() {
		_isStop = true;
	}
	
	/**
	 * Returns early when auth and pauth match the last ones, so the same account does not restart
	 * the chain. Both must be non-null because equals is called on them.
	 */
	public void report(Context context, String auth, String pauth) {
		
		if (auth.equals(_auth) && pauth.equals(_pauth)) {
			SwitchLogger.d(TAG, "report with the same user info");
			return;
		}
		
		reset(context, auth, pauth);		
		report();
	}
	
	/**
	 * Cancels the in-flight request and the pending retry so that only one chain runs. The
	 * no-argument Handler binds to the calling thread's Looper.
	 */
	private void reset(Context context, String auth, String pauth) {
		SwitchLogger.d(TAG, "reset report info");
		_context = context;
		_auth = auth;
		_pauth = pauth;
		_reportDelay = 0;
		_isStop = false;
		if (null != _requestCommand) {
			_requestCommand.cancel();
			_requestCommand = null;
		}
		if (null == _handler) {
			_handler = new Handler();
		}
		else {
			_handler.removeCallbacks(_repeatRunnable);
		}
	}
	
	private Runnable _repeatRunnable = new Runnable() {
		
		@Override
		public void run() {
			reportPlatForm();
		}
	};
	
	/**
	 * Posts the next attempt, then adds 15 s to the delay if the network is connected now, else 30
	 * s. If it stays connected, attempts run at 0, 15 … 120 s; the delay then reaches 135 000 ms,
	 * which is past the limit, so the next failure clears the reporter.
	 */
	private void report() {
		if (_isStop) {
			return;
		}
		
		if (_reportDelay > 120 * 1000) {
			SwitchLogger.d(TAG, "delay attach max:" + _reportDelay + ",clear this report");
			DevicePlatFormReporter.clear();
			return;
		}
		_handler.postDelayed(_repeatRunnable, _reportDelay);
		SwitchLogger.d(TAG, "report delay:" + _reportDelay);
		if (NetUtil.isConnected(_context)) {
			SwitchLogger.d(TAG, "report delay add :" + 15 * 1000);
			_reportDelay += 15 * 1000;
		}
		else {
			SwitchLogger.d(TAG, "report delay add :" + 30 * 1000);
			_reportDelay += 30 * 1000;
		}
	}
	
	private void reportPlatForm() {
		SwitchLogger.d(TAG, "report device platform");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("auth", _auth);
		paramMap.put("pauth", _pauth);
		if (DevicePlatformInfo.getInstance().isMIUI(_context)) {
			paramMap.put("osType", "miui");
		}
		else {
			paramMap.put("osType", "other");
		}
    			
		_requestCommand = new HttpRequestCommand<Object>(_context,
    			new HttpRequestCommand.Callback<Object>() {

            @Override
            public Object doParse(JSONObject httpResultObj)
                    throws JSONException {
                return null;
            }

            @Override
            public void onSuccess(Object data) {
        		SwitchLogger.d(TAG, "report device platform succ with stop:" + _isStop);
        		// Skipping clear() once stopped keeps this reporter from nulling a newer instance
        		// that getInstance() may have created after it.
        		if (!_isStop) {
        			DevicePlatFormReporter.clear();
        		}
            }

    		@Override
    		public void onError(int status, JSONObject httpResultObj) {
        		SwitchLogger.d(TAG, "report device platform error ,ret:" + status);
    			// Any error status schedules the next attempt with the grown delay.
    			report();
    		}

    		@Override
    		public void onCancel() {
    		}
    	}, "/mobi/v1/user/bind_os_type.json", paramMap);
		_requestCommand.excute();
	}
}
