/*
 * Builds a platform object from an integer type code, the context and a matching config.
 */
package com.obrabex.libs.platform;

import android.content.Context;

import com.obrabex.libs.platform.sina.PlatformSina;
import com.obrabex.libs.platform.sina.SinaCfg;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;
import com.obrabex.libs.platform.tencent.wechat.PlatformTencentWX;
import com.obrabex.libs.platform.tencent.wechat.TencentWxCfg;

public class PlatformFacotry {

	/**
	 * The config is cast to the class for the given type, so type 2 with a TencentCfg throws
	 * ClassCastException.
	 */
	public static IPlatformBase createPlatform(Context context, int platformType, IPlatformCfg platformCfg) {
		switch(platformType) {
			case 1:
				return new PlatformTencent(context, (TencentCfg)platformCfg);
			case 2:
				return new PlatformSina(context, (SinaCfg)platformCfg);
			case 3:
				return new PlatformTencentWX(context, (TencentWxCfg)platformCfg);
			// Any code other than 1, 2 or 3 returns null.
			default:
				return null;
		}
	}
}
