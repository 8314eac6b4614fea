/*
 * Application class that initialises process-wide services once, at process start. It publishes
 * the application context and the main activity as statics for code without a context at hand.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.push.PushClient;
import com.obrabex.apps.guimiquan.sdk.MTASdk;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * The app's process: keeps the application context for code that has none at hand, the main
 * screen while it is up, and starts logging, statistics, the global instances, push and WNS.
 */
public class GmqApplication extends Application {

	public static Context applicationContext;

	/** Set by MainActivity when it is created. */
	public static Activity mainActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so everything initialised below can already reach the static context.
		applicationContext = getApplicationContext();
		// Both the logger and the statistics SDK take the same LOG_OPEN switch from ReleaseConfig.
		SwitchLogger.setPrintLog(ReleaseConfig.LOG_OPEN);
		MTASdk.init(this, ReleaseConfig.LOG_OPEN);
		InstanceManager.initGlobalInstance(this);
		PushClient.init(this);
		// Runs last; startWns only starts WNS when an auth id is configured.
		ServerCfg.startWns(this);
	}
}
