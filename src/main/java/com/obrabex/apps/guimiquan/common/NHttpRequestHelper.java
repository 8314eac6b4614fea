/*
 * Posts a parameter map to a URL on a background thread, parses the JSON reply there, and delivers
 * the outcome on the thread that constructed the helper. The worker turns the reply into a message
 * code for the Handler, which maps it to onSuccess or onError. doParse runs on the worker thread,
 * while onSuccess and onError run on the Handler's thread.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @comment 网络请求的封装类
 */
public class NHttpRequestHelper<T> {

	public interface Callback<T> {
		public void onSuccess(T t);
		public void onError(int errorCode, JSONObject json);
		public T doParse(JSONObject res) throws JSONException;
	}
	
	private Callback<T> callback;
	
	private Context  context;
	
	public NHttpRequestHelper(Context context, Callback<T> callback) {
		this.context = context;
		this.callback = callback;
	}
	
	/**
	 * @comment 子线程联网并解析，主线程回调
	 * @param url 网络请求的URL地址
	 * @param params 网络请求的参数
	 */
	public void startGetting(final String url, final Map<String, String> params) {
		new Thread() {

			@Override
			public void run() {
				String res = GmqHttpUtil.post(context, url  , params);
				parserMsg(res);
			}

		}.start();
	}
	
	/**
	 * Codes passed to onError: -1 for a null or empty reply; -2 when the reply is not JSON, lacks
	 * an integer "ret", or any other exception occurs, including a non-JSON exception from
	 * doParse; -3 when doParse throws JSONException; otherwise the server's own nonzero ret,
	 * together with the full JSON.
	 */
	private void parserMsg(String result) {
		T resultObj = null;
		if(null != result && !result.equals("")){
			try {
				JSONObject json = new JSONObject(result);
				int ret = json.getInt("ret");
				if(0 == ret){
					if(callback != null){
						try {
							resultObj = callback.doParse(json);
						} catch (JSONException e) {
							SwitchLogger.e(e);
							handler.sendEmptyMessage(-5);// 解析失败
							return;
						}
					}

					// With no callback, the success message carries null.
					Message m = new Message();
					m.what = -1;
					m.obj = resultObj;
					handler.sendMessage(m);
				} else {
					JSONObject errorJson = json;
					Message msg = new Message();
					msg.what = -3;
					msg.arg1 = ret;
					msg.obj = errorJson;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				SwitchLogger.e(e);
				handler.sendEmptyMessage(-4);
			} catch (Exception e) {
				SwitchLogger.e(e);
				handler.sendEmptyMessage(-4);
			}
		} else {
			handler.sendEmptyMessage(-2);
		}
	
	}

	/**
	 * Created at field initialization, so it binds to the Looper of the thread that constructs the
	 * helper, and that thread needs one.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				if(callback != null){
					T resultObj =(T) msg.obj;
					callback.onSuccess(resultObj);
				}
				break;
			case -2:
				Alog.logConnect("connect failed");
				if(callback != null){
					callback.onError(-1, null);
				}
				break;
			case -3:{
				int ret = msg.arg1;
				Alog.logConnect("ret error : ret = " + ret);
				JSONObject json = (JSONObject) msg.obj;
				if(callback != null){
					callback.onError(ret, json);
				}
				break;
			}
			
			case -4:
				Alog.logConnect("back message to json error");
				if(callback != null){
					callback.onError(-2, null);
				}
				break;
			case -5:
				Alog.loge("解析失败，请联系Dana");
				Alog.logConnect("doParse error");
				if(callback != null){
					callback.onError(-3, null);
				}
				break;

			}
		}
	};
	
}
