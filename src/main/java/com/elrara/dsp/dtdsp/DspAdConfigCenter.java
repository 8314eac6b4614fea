/*
 * Static holder for the dt and gdt credentials and ad slot ids, read by the rest of the SDK.
 * setupDt must be called before init: init configures logging and chooses the server first, but it
 * only starts the HTTP client and the ConfigManager channel fetch when a dt app id is set.
 */
package com.elrara.dsp.dtdsp;

import android.content.Context;
import android.text.TextUtils;

import com.elrara.dsp.dtdsp.config.ConfigManager;
import com.elrara.dsp.dtdsp.config.ServerConfig;
import com.elrara.dsp.dtdsp.util.Logger;
import com.elrara.dsp.dtdsp.util.http.HttpRequest;

public class DspAdConfigCenter {
	///////////0是dt  1是gdt
	public static final int[] DATA_TYPE_ARRAY = new int[]{0, 1, 2, 3};
	private static String appId;
	private static String appKey;
	private static String gdtAppId;
	private static String gdtNativeAdvertId;
	private static String gdtBannerId;
	private static String gdtSplashId;
	/**
	 * When true, ConfigResponseHandler forces the channel to 1 whatever the server replies, even
	 * on devices that PhonePlatformFilter would block.
	 */
	public static boolean INTERNAL_DEBUG = false;

	/**
	 * 设置dt应用id
	 * @param appId
	 * @param appKey
	 */
	public static void setupDt(String appId, String appKey) {
		DspAdConfigCenter.appId = appId;
		DspAdConfigCenter.appKey = appKey;
	}

	/**
	 * 设置gdt应用id以及广告位id
	 * @param gdtAppId       gdt应用appId
	 * @param gdtNativeAdvertId  gdt信息流广告位id
	 * @param gdtBannerId    gdt横幅广告位id
	 * @param gdtSplashId    gdt开屏广告位id
	 */
	public static void setupGdt(String gdtAppId, String gdtNativeAdvertId, String gdtBannerId, String gdtSplashId) {
		DspAdConfigCenter.gdtAppId = gdtAppId;
		DspAdConfigCenter.gdtNativeAdvertId = gdtNativeAdvertId;
		DspAdConfigCenter.gdtBannerId = gdtBannerId;
		DspAdConfigCenter.gdtSplashId = gdtSplashId;
	}

	/**
	 * 初始化
	 * @param context
	 * @param useTestServer 是否使用测试服务器，正式接入时设为false
	 * @param isDebug 是否为调试模式，如设置为调试模式，将会输出log日志
	 */
	public static void init(Context context, boolean useTestServer, boolean isDebug) {
		// These two settings come before the app id check, so they still apply when init returns
		// early.
		Logger.setDebug(isDebug);
		ServerConfig.setUseTestServer(useTestServer);
		// A null or empty app id stops here, so no config request is sent and
		// ConfigManager.getChannelType stays -1.
		if (TextUtils.isEmpty(appId)) {
			Logger.w(DspAdConfigCenter.class.getSimpleName(), "_appId null,please setup first");
			return;
		}
		HttpRequest.initClient();
        ConfigManager.init(context);
	}

	/**
	 * Sent as the appid parameter of the config request.
	 */
	public static String getAppId() {
		return appId;
	}

	public static String getGdtAppId() {
		return gdtAppId;
	}

	public static String getGdtNativeAdvertId() {
		return gdtNativeAdvertId;
	}

	public static String getGdtSplashId() {
		return gdtSplashId;
	}

	public static String getAppKey() {
		return appKey;
	}
}
