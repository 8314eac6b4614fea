/*
 * Turns user actions into JSON report records and hands their string form to the ReportManager
 * singleton, which caches and uploads them asynchronously. Every report overload funnels into
 * dealReportData, which builds one object with the action, a session id, optional params and a
 * time in whole seconds. The session id is shared static state: created on the first report,
 * reused by every later one, and cleared by reportSessionEnd so the next report opens a new
 * session. reportSessionStart adds device and app details as params.
 */
package com.obrabex.apps.guimiquan.report;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportClient {

	private static final String TAG = "ReportClient";
	
	/**
	 * Null until the first record is built; reset to null by reportSessionEnd.
	 */
	private static String sessionId;
	
	/**
	 * 上报用户行为
	 * 
	 * @param context
	 * @param action
	 */
	public static void report(Context context, String action){
		dealReportData(context, action, null);
	}
	
	/**
	 * 上报用户行为
	 * 
	 * @param context
	 * @param action
	 * @param params
	 */
	public static void report(Context context, String action, HashMap<String, String> params){
		dealReportData(context, action, params);
	}
	
	/**
	 * 上报用户行为
	 * 
	 * @param context
	 * @param action
	 * @param key
	 * @param value
	 */
	public static void report(Context context, String action, String key, String value){
		// A pair with a null or empty key or value drops the whole report, not just its params.
		if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
			return;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put(key, value);
		report(context, action, param);
	}

	/**
	 * 程序启动时候，上报
	 * 
	 * @param context
	 */
	public static void reportSessionStart(Context context){
		// Builds the SessionStart params on the calling thread, so the device and screen lookups
		// run before queuing.
		dealReportData(context, "SessionStart", initReportActionStartParams(context));
	}
	
	/**
	 * app退出时，上报
	 * 
	 * @param context
	 */
	public static void reportSessionEnd(Context context){
		// SessionEnd is built while the old id is still set, so it carries the same sid as the
		// session's other records; only afterwards is the id cleared.
		dealReportData(context, "SessionEnd", null);
		sessionId = null;
		// Stops both worker loops and drops the singleton, so the next getInstance call builds a
		// new manager with new threads.
		ReportManager.getInstance(context).closeReportThreadLooper();
	}
	
	/**
	 * 处理上报数据
	 * 
	 * @param context
	 * @param action
	 * @param params
	 */
	private static void dealReportData(Context context, String action, Map<String, String> params){
		//处理上报字符串的格式
		JSONObject reportData = reportActionToJson(action, params);
		// Null only when building the JSON threw; the action is then dropped without being
		// reported.
		if(reportData == null){
			return;
		}
		
		//将数据交给上报管理类，将会被异步上报
		ReportManager.getInstance(context).setReportDataToCache(reportData.toString());
	}
	
	/**
	 * 将上报信息转为JSON形式
	 * 
	 * @param action
	 * @param params
	 * @return 
	 */
	private static JSONObject reportActionToJson(String action, Map<String, String> params){
		try {
			JSONObject reportJson = new JSONObject();
			
			/*
			 * 行为
			 */
			reportJson.put("action", action);
			
			/*
			 * sid
			 */
			if(TextUtils.isEmpty(sessionId)){
				// A new UUID is made only when no session is open, e.g. after startup or after
				// reportSessionEnd.
				sessionId = IdUtil.getUUID();
			}
			reportJson.put("sid", sessionId);
			
			// Null or empty params leave out the params key entirely rather than sending an empty
			// object.
			if(params != null && params.size() > 0){
				Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
				JSONObject paramsJson = new JSONObject();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					paramsJson.put(entry.getKey(), entry.getValue());
				}
				reportJson.put("params", paramsJson);
			}
			
			/*
			 * report time
			 */
			reportJson.put("time", String.valueOf(System.currentTimeMillis()/1000));
			
			log("report.json=" + reportJson);
			return reportJson;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 程序启动时的上报内容
	 * 
	 * @param context
	 * @return
	 */
	private static HashMap<String, String> initReportActionStartParams(Context context){
		// All values are strings; resolution is width*height, e.g. 1080*1920.
		HashMap<String, String> params = new HashMap<String, String>();
		//device unique id
		params.put("did", IdUtil.getDeviceUniqueId(context));
		//platform
		params.put("platform", "Android");
		//resolution
		params.put("resolution", String.valueOf(DeviceInfo.getScreenWidth(context)) + "*" + DeviceInfo.getScreenHeight(context));
		//os
		params.put("os", DeviceInfo.getVersionRelease());
		//client version
		params.put("version", GmqUtil.getVersionName(context));
		//install channel
		params.put("channel", GmqUtil.getInstallChannel(context));
		
		return params;
	}
	
	private static void log(String msg){
		SwitchLogger.d(TAG, msg);
	}
}
