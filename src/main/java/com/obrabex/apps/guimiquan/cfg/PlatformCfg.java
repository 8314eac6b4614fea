/*
 * Builds the QQ and Weibo platform config objects from constants in this class.
 */
package com.obrabex.apps.guimiquan.cfg;

import com.obrabex.libs.platform.sina.SinaCfg;
import com.obrabex.libs.platform.tencent.TencentCfg;

/**
 * The app's registrations with the QQ and Weibo platforms (placeholders: this build has none).
 */
public class PlatformCfg {

	private static final String TENCENT_APP_ID = "100000000";

	private static final String SINA_APP_KEY = "0000000000";
	private static final String SINA_REDIRECT_URL = "https://redirect.example";
	private static final String SINA_SCOPE = "all";

	/**
	 * A new config object is built on every call; nothing is cached.
	 */
	public static TencentCfg getTencentCfg() {
		return new TencentCfg(TENCENT_APP_ID);
	}

	public static SinaCfg getSinaCfg() {
		return new SinaCfg(SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
	}
}
