/*
 * Bridges page JavaScript to WebBrowserActivity. Each annotated method posts its work to the
 * WebView's thread, parses or builds JSON, and answers through BridgeCore_Native.invokeCallback
 * with a status and, on success, data. Share data is split into one ShareEntity per listed
 * platform, and share outcomes go back through shareResultCallback.
 */
package com.obrabex.apps.guimiquan.find;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obrabex.libs.common.util.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsInterface {
	
	private WebBrowserActivity _activity;
	private WebView _webView;
	
	public WebJsInterface(WebBrowserActivity activity, WebView webView){
		_activity = activity;
		_webView = webView;
	}
	
	/**
	 * Expects JSON with a "platform" array and the string keys title, desc, link and image. A
	 * missing key or bad JSON replies with status 2. For example, platform ["qq","weibo"] stores
	 * two identical entities. Unknown names are dropped by addShareEntity but the reply is still a
	 * success.
	 */
	@JavascriptInterface
	public void Obrabex_SetShareData(final String shareData, final String callbackId){
		_webView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(shareData);
					
					JSONArray jsonArray = json.getJSONArray("platform");
					String title = json.getString("title");
					String desc = json.getString("desc");
					String link = json.getString("link");
					String image = json.getString("image");
					
					for(int i = 0; i != jsonArray.length(); i++){
						String platform = jsonArray.getString(i);
						WebBrowserActivity.ShareEntity entity = new WebBrowserActivity.ShareEntity(title, desc, image, link);
						
						_activity.addShareEntity(platform, entity);
					}
					
					callbackSucc(callbackId, new JSONObject());
					
					
				} catch (JSONException e) {
					callbackFail(callbackId, 2);
				}
			}
		});
	}
	
	@JavascriptInterface
	public void Obrabex_GetAppInfo(String shareData, final String callbackId){
		_webView.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("model", DeviceInfo.getDeviceModel());
					json.put("system", DeviceInfo.getVersionRelease());
					
					callbackSucc(callbackId, json);
					
				} catch (JSONException e) {
					callbackFail(callbackId, 3);
				}
			}
		});
	}
	
	/**
	 * Status 0 marks success, and the payload sits under "data". An empty payload gives
	 * {"status":0,"data":{}}.
	 */
	public void callbackSucc(String callbackId, JSONObject data){
		try {
			JSONObject result = new JSONObject();
			result.put("status", 0);
			result.put("data", data);
			
			call(callbackId, result);
		} catch (JSONException e) {

		}
	}
	
	public void callbackFail(String callbackId, int status){
		try {
			JSONObject result = new JSONObject();
			result.put("status", status);
			
			call(callbackId, result);
		} catch (JSONException e) {

		}
	}
	
	private void call(String callbackId, JSONObject data){
		// A numeric id goes to the page as the number it gave; any other id as a quoted string.
		String id = callbackId != null && callbackId.matches("\\d+") ? callbackId : JSONObject.quote(callbackId).replace("%", "\\u0025");
		_webView.loadUrl("javascript:BridgeCore_Native.invokeCallback("+id+","+data.toString()+")");
	}
	
	/**
	 * Sends status 0 to the page's share result handler. onShareFail sends 1001 the same way.
	 */
	public void onShareSucc(){
		try {
			JSONObject result = new JSONObject();
			result.put("status", 0);
			_webView.loadUrl("javascript:BridgeCore_Native.shareResultCallback(" + result.toString() + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onShareFail(){
		try {
			JSONObject result = new JSONObject();
			result.put("status", 1001);
			_webView.loadUrl("javascript:BridgeCore_Native.shareResultCallback(" + result.toString() + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
