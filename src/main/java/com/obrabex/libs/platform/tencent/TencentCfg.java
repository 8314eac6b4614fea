/*
 * Holds the QQ app id a platform configuration supplies; it is set once in the constructor and
 * only read after.
 */
package com.obrabex.libs.platform.tencent;

import com.obrabex.libs.platform.IPlatformCfg;

public class TencentCfg implements IPlatformCfg {

	private String _appId;

	public TencentCfg(String appId) {
		_appId = appId;
	}

	public String getAppId() {
		return _appId;
	}
}
