/*
 * Chooses the push channels by platform. Mi push is initialized on both start paths, and the XG
 * SDK is initialized only on non-MIUI devices, bound to the uid when logged in and anonymous
 * otherwise. clear unregisters both and stops any device platform report.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.sdk.MiPushSdk;
import com.obrabex.apps.guimiquan.sdk.XgPushSdk;
import com.obrabex.apps.guimiquan.util.DevicePlatformInfo;
import com.obrabex.libs.accountSystem.Account;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushClient {
	
	public static void init(Context context) {
		if (DevicePlatformInfo.getInstance().isMIUI(context)) {
			return;
		}
		XgPushSdk.init(context, false, "");
	}
	
	/**
	 * Falls back to the anonymous start when nobody is logged in, which also clears the platform
	 * reporter.
	 */
	public static void start(Context context, String uid) {
		if (!LoginBusiness.getInstance().isLogon()) {
			start(context);
			return;
		}
		MiPushSdk.init(context);
		if (DevicePlatformInfo.getInstance().isMIUI(context)) {
			return;
		}
		XgPushSdk.init(context, true, uid);
	}
	
	public static void start(Context context) {
		MiPushSdk.init(context);
		DevicePlatFormReporter.clear();
		if (DevicePlatformInfo.getInstance().isMIUI(context)) {
			return;
		}
		XgPushSdk.init(context, false, "");
	}
	
	public static void clear(Context context) {
		MiPushClient.unregisterPush(context);
		DevicePlatFormReporter.clear();
		
		if (DevicePlatformInfo.getInstance().isMIUI(context)) {
			return;
		}
		XGPushManager.unregisterPush(context);
	}
	
	public static void reportDevicePlatform(Context context) {
		// The application context is passed because the reporter singleton keeps it for later
		// retries.
		Context applicationContext = context.getApplicationContext();
		if (!LoginBusiness.getInstance().isLogon()) {
			return;
		}
		Account account = LoginBusiness.getInstance().getAccount();
		DevicePlatFormReporter.getInstance().report(applicationContext, account.getAuth(), account.getPauth());
	}

}
