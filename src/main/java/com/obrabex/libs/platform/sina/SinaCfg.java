/*
 * App key, redirect url and scope that PlatformSina hands to the Weibo SDK; the key serves both
 * sign-in and the share API.
 */
package com.obrabex.libs.platform.sina;

import com.obrabex.libs.platform.IPlatformCfg;

public class SinaCfg implements IPlatformCfg {

	private String _appKey;
	private String _redirectUrl;
	private String _scope;

	public SinaCfg(String appKey, String redirectUrl, String scope) {
		_appKey = appKey;
		_redirectUrl = redirectUrl;
		_scope = scope;
	}

	public String getAppKey() {
		return _appKey;
	}

	String getRedirectUrl() {
		return _redirectUrl;
	}

	String getScope() {
		return _scope;
	}
}
