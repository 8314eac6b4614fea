/*
 * Persists a single TencentToken in a private SharedPreferences file under three keys, and each
 * save overwrites the one before. Every method is static and synchronized on the class, so saves,
 * fetches and clears never interleave. commit writes synchronously before the call returns.
 */
package com.obrabex.libs.platform.tencent;

import android.content.Context;
import android.content.SharedPreferences;

public class TencentTokenKeeper {

	private static final String PREFS = "com_obrabex_libs_platform_tencent_token_keeper";

	public static synchronized void save(Context context, TencentToken token) {
		prefs(context).edit()
				.putString("openid", token.getOpenId())
				.putString("access_token", token.getAccessToken())
				.putLong("expire_at", token.getExpireAt())
				.commit();
	}

	/** The saved token; empty fields and expiry 0 when none is saved. */
	public static synchronized TencentToken fetch(Context context) {
		SharedPreferences p = prefs(context);
		return new TencentToken(p.getString("openid", ""), p.getString("access_token", ""), p.getLong("expire_at", 0));
	}

	/**
	 * Wipes the whole preference file, not only the three token keys. Only this package can call
	 * it.
	 */
	static synchronized void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
