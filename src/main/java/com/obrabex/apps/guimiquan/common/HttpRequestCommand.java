/*
 * Runs one request through NHttpRequestHelper so that it can be cancelled and cannot be started
 * again while it is still running. excute wraps the caller's Callback in an anonymous callback,
 * which clears the running flag before forwarding. That callback is wrapped again in a
 * CommondCallback, which is handed to a new helper. cancel marks that wrapper as cancelled so
 * later results are dropped, and then tells the caller through onCancel.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestCommand<T> {
	
	public interface Callback<T> extends NHttpRequestHelper.Callback<T> {
		
		public void onCancel();
	}
	
	private CommondCallback<T> _commondCallback;
	
	/**
	 * Set while a request is in flight: excute ignores calls while it is true, and cancel does
	 * nothing while it is false.
	 */
	private boolean _isExcuted = false;
	
	private Context _context;
	private Callback<T> _callback;
	private String _url;
	private Map<String, String> _params;
	
	public HttpRequestCommand(Context context, Callback<T> callback,
			String url, Map<String, String> params) {
		_context = context;
		_callback = callback;
		_url = url;
		_params = params;
	}
	
	public void excute() {		
		excute(_params);
	}
	
	public void excute(Map<String, String> params) {
		// A second call before the first one finishes or is cancelled is dropped, not queued.
		if (_isExcuted) {
			return;
		}
		_isExcuted = true;
		// A new wrapper is built for each run, so cancelling an earlier run's wrapper cannot
		// silence this one.
		_commondCallback = new CommondCallback<T>(new NHttpRequestHelper.Callback<T>() {

			@Override
			public void onSuccess(T data) {
				_isExcuted = false;
				_callback.onSuccess(data);
			}

			@Override
			public void onError(int ret, JSONObject json) {
				_isExcuted = false;
				_callback.onError(ret, json);
			}

			@Override
			public T doParse(JSONObject json) throws JSONException {
				// Parsing is only forwarded; the running flag is cleared only on success or error.
				return _callback.doParse(json);
			}
			
		});
		
		NHttpRequestHelper<T> helper = new NHttpRequestHelper<T>(_context, _commondCallback);
		helper.startGetting(_url, params);
	}
	
	public void cancel() {
		if (!_isExcuted) {
			return;
		}
		// The wrapper is cancelled before onCancel, so a late reply cannot reach _callback after
		// the caller has been told it was cancelled.
		_commondCallback.cancel();
		_callback.onCancel();
		_isExcuted = false;
	}	
	
	/**
	 * Gate that swallows every result once cancel() has been called; a cancelled doParse returns
	 * null instead of parsing.
	 */
	private static class CommondCallback<T> implements  NHttpRequestHelper.Callback<T> {
		
		private boolean _isCanceled = false;
		
		private NHttpRequestHelper.Callback<T> _callback;
		
		public CommondCallback(NHttpRequestHelper.Callback<T> callback) {
			_callback = callback;
		}
		
		@Override
		public void onSuccess(T data) {		
			if (_isCanceled) {
				return;
			}
			if (_callback != null) {
				_callback.onSuccess(data);
			}
		}

		@Override
		public void onError(int ret, JSONObject json) {
			if (_isCanceled) {
				return;
			}
			if (_callback != null) {
				_callback.onError(ret, json);
			}
		}

		@Override
		public T doParse(JSONObject json) throws JSONException {
			if (_isCanceled) {
				return null;
			}
			if (_callback != null) {
				return _callback.doParse(json);
			}
			else {
				return null;
			}
		}

		public void cancel() {
			_isCanceled = true;
		}
	}
}
