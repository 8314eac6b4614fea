/*
 * Lazily created singleton that forwards each request to WebCache.getInstance with the given
 * context and type.
 */
package com.obrabex.apps.guimiquan.cfg;

import android.content.Context;

import com.obrabex.libs.webCache.WebCache;

/**
 * Hands out the web cache of one type ("type_cache_user_head_img", "type_talk_audio" ...).
 */
public class WebCacheCfg {

	private static WebCacheCfg instance;

	/**
	 * synchronized so two threads asking at once cannot create two instances.
	 */
	public static synchronized WebCacheCfg getInstance() {
		if (instance == null) {
			instance = new WebCacheCfg();
		}
		return instance;
	}

	private WebCacheCfg() {
	}

	public WebCache getWebCache(Context context, String type) {
		return WebCache.getInstance(context, type);
	}
}
