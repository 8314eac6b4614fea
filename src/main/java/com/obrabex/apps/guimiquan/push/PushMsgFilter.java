/*
 * Turns a raw push string into a PushMsg and decides whether this install should act on it.
 * filterMsg first parses the JSON and drops types PushConfig does not accept, then checks the
 * message's version and channel sets against the running app. Any failure yields null, which the
 * caller treats as "ignore".
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;

import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgFilter {
	private static final String TAG = PushMsgFilter.class.getSimpleName();
	
	public static PushMsg filterMsg(Context context, String xgMsg) {
		PushMsg pushMsg = parseMsg(xgMsg);
		if (pushMsg == null) {
			return null;
		}
		if (!filterMsgTarget(context, pushMsg)) {
			return null;
		}
		return pushMsg;
	}
	
	/**
	 * An empty set means no restriction, so a message whose sets are both empty passes on every
	 * version and channel; otherwise the current version name and install channel must each appear
	 * in their set.
	 */
	private static boolean filterMsgTarget(Context context, PushMsg pushMsg) {
		HashSet<String> validVersionSet = pushMsg.getVersionSet();
		HashSet<String> validChannelSet = pushMsg.getChannelSet();
		
		String version = ActivityUtil.getCurrentVersionName(context);
		String channelId = GmqUtil.getInstallChannel(context);
		
		boolean validVersion = (validVersionSet.size() == 0 ? true : validVersionSet.contains(version));
		boolean validChannel = (validChannelSet.size() == 0 ? true : validChannelSet.contains(channelId));
		
		if (validVersion && validChannel) {
			return true;
		}else {
			SwitchLogger.d(TAG, "version or channel is out of settings");
			return false;
		}
	}
	
	private static PushMsg parseMsg(String xgMsg) {
		PushMsg pushMsg = null;
		try {
			// A parse failure is caught and logged, leaving pushMsg null for the check below.
			JSONObject msgJo = new JSONObject(xgMsg);
			pushMsg = new PushMsg(msgJo);
		} catch (JSONException e) {
			SwitchLogger.e(e);
		}
		
		if (pushMsg == null) {
			SwitchLogger.e(TAG, "textMessage(): pushMsg is null");
			return null;
		}
		
		if (!PushConfig.isValidType(pushMsg.getType())) {
			SwitchLogger.e(TAG, "textMessage(): pushMsg.type invalid, type=" + pushMsg.getType());
			return null;
		}
		
		return pushMsg;
	}
}
