/*
 * Base for login helpers. Subclasses implement auth, while shared code derives a numeric id from a
 * string and, rarely, uploads recent logs after a login failure.
 */
package com.tencent.wns.client.login;

import ralraro.config.ConfigManager;
import ralraro.upload.TraceUploadTask;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

import java.util.Random;

public abstract class AuthHelper {
	public static final String	TAG				= "AuthHelper";

	public static long generateCodeId(final String keyString) {

		// A null key hashes to 0 and so returns 20000; a hash of 1234 gives 21234, while 50000 is
		// returned unchanged.
		int hashCode = Math.abs(null == keyString ? 0 : keyString.hashCode());

		// 结果不小于20000
		if (hashCode < 20000) {
			hashCode = hashCode + 20000;
		}

		return hashCode;
	}

	public abstract int auth(IWnsCallback.WnsLoginCallback callback, WnsLoginService.IBizFunction listener);

	private Random	random	= new Random(System.currentTimeMillis());

	protected void uploadFailLog(long failCode) {
		// 以十万分之一的概率上报最近24小时的日志
		if (random.nextInt(100000) == 0) {
			long now = System.currentTimeMillis();
			long before24h = System.currentTimeMillis() - (3600 * 24 * 1000L);

			TraceUploadTask.startUpload(failCode,
					"http://" + ConfigManager.getInstance().getConfigStore().get("ReportLogServer", "203.0.113.10")
							+ ":80",
					null,
					now,
					before24h,
					0,
					"",
					"",
					0,
					"wns-login-fail",
					0L,
					"",
					null);
		}
	}
}
