/*
 * Static handlers behind the Mi push receiver. Pass-through messages go to PushMsgHandler. A
 * tapped notification's JSON is parsed into a PushMsg and turned into a service start. A
 * successful registration reconciles the client's alias and topic subscriptions with the current
 * state: the reset steps read the current list, drop entries that no longer match, and add the
 * expected one only when it is missing.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.DevicePlatformInfo;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushReceiveLogic {
	private static final String TAG = "MiPushReceiveLogic";
	
	public static void handlerPassThroughMsg(Context context, String msg) {
		PushMsgHandler.getInstance(context).handleMessage(msg);
	}
	
	public static void handlerMsgClick(Context context, String msg) {
		try {
			JSONObject jsonObject = new JSONObject(msg);
			PushMsg pushMsg = new PushMsg(jsonObject);
			actionClick(context, pushMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public static void handlerReigsterCommandResult(Context context) {
		resetPushInfo(context);	
	}

	private static void resetPushInfo(Context context) {
		resetPushAlias(context);
		resetPushTopic(context);
	}
	
	private static void clearPushTopic(Context context) {
		List<String> allTopicList =  MiPushClient.getAllTopic(context);
		if (allTopicList != null && allTopicList.size() > 0) {
			for (String topic : allTopicList) {
				MiPushClient.unsubscribe(context, topic, null);
			}
		}
	}
	
	/**
	 * Off MIUI, every topic is dropped. On MIUI, the device ends up with one VERSION_ topic, one
	 * CHANNEL_ topic and the all-MIUI topic. The list is read once and shared by both resets;
	 * their prefixes differ, so neither step affects the other's matches.
	 */
	private static void resetPushTopic(Context context) {
		if (!DevicePlatformInfo.getInstance().isMIUI(context)) {
			clearPushTopic(context);
			return;
		}
		
		List<String> allTopicList =  MiPushClient.getAllTopic(context);
		
		//版本号
		resetVersionTopic(context, allTopicList);
		//渠道
		resetChannalTopic(context, allTopicList);
		//MIUI 总开关
		MiPushClient.subscribe(context, "GMQ_TAG_MIUI_ALL", null);
	}
	
	/**
	 * Example: version name 3.1.0 gives VERSION_3.1.0. A listed VERSION_3.0.0 is unsubscribed and
	 * VERSION_3.1.0 is subscribed, while a listed VERSION_3.1.0 is left as is. Topics without the
	 * prefix are untouched.
	 */
	private static void resetVersionTopic(Context context, List<String> allTopicList) {
		
		String regestVersion = "VERSION_" 
				+ GmqUtil.getVersionName(context);
		
		if (allTopicList != null && allTopicList.size() > 0) {
			boolean versionTopicExist = false;
			for (String topic : allTopicList) {
				if (topic.startsWith("VERSION_")) {
					SwitchLogger.d(TAG, "version topic :" + topic);
					if (!regestVersion.equals(topic)) {
						MiPushClient.unsubscribe(context, topic, null);
					} else {
						versionTopicExist = true;
					}
				}
			}
			if (!versionTopicExist) {
				MiPushClient.subscribe(context, regestVersion, null);
			}

		} else {
			MiPushClient.subscribe(context, regestVersion, null);
		}
		
	}
	
	/**
	 * Same reconciliation as the version topic, keyed on the CHANNEL_ prefix and the install
	 * channel.
	 */
	private static void resetChannalTopic(Context context, List<String> allTopicList) {
		
		String regestChannal = "CHANNEL_" 
				+ GmqUtil.getInstallChannel(context);
		
		if (allTopicList != null && allTopicList.size() > 0) {
			boolean channalTopicExist = false;
			for (String topic : allTopicList) {
				if (topic.startsWith("CHANNEL_")) {
					SwitchLogger.d(TAG, "channal topic :" + topic);
					if (!regestChannal.equals(topic)) {
						MiPushClient.unsubscribe(context, topic, null);
					} else {
						channalTopicExist = true;
					}
				}
			}
			if (!channalTopicExist) {
				MiPushClient.subscribe(context, regestChannal, null);
			}

		} else {
			MiPushClient.subscribe(context, regestChannal, null);
		}
		
	}
	
	private static void clearPushAlias(Context context, List<String> aliasAllList) {
		//清除
		if (aliasAllList != null && aliasAllList.size() > 0) {
			for (String alias : aliasAllList) {
				MiPushClient.unsetAlias(context, alias, null);
			}
		}
	}
	
	/**
	 * Logged out, every alias is unset. Logged in, the uid becomes the only alias: other aliases
	 * are unset, and the uid is set only if it is not already listed.
	 */
	private static void resetPushAlias(Context context) {
		
		List<String> aliasAllList =  MiPushClient.getAllAlias(context);
		
		if (!LoginBusiness.getInstance().isLogon()) {
			clearPushAlias(context, aliasAllList);
			return;
		}
		
		String regestAlias = LoginBusiness.getInstance().getAccount().getUid();
		if (aliasAllList != null && aliasAllList.size() > 0) {
			boolean aliasExist = false;
			for (String alias : aliasAllList) {
				if (regestAlias.equals(alias)) {
					aliasExist = true;
				} else {
					MiPushClient.unsetAlias(context, alias, null);
				}
			}
			if (!aliasExist) {
				MiPushClient.setAlias(context, regestAlias, null);
			}

		} else {
			MiPushClient.setAlias(context, regestAlias, null);
		}
	}
	
	private static void actionClick(Context context, PushMsg pushMsg){
		Intent intent = PushUtil.getPushClickIntent(context, pushMsg);
		context.startService(intent);
	}
}
