/*
 * QQ login as a chain of two asynchronous callbacks. The listener first supplies the QQ openid and
 * refresh token, then exchanges them for a user through getUid, and the result goes to onSucc or
 * onFailed. auth returns 0 as soon as the first request is issued, before any callback runs.
 */
package com.tencent.wns.client.login;

import android.text.TextUtils;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsCallback;
import com.tencent.wns.client.login.inte.InternalWnsResult;
import com.tencent.wns.client.login.inte.WnsLoginService;

public class QQOAuthHelper extends OAuthHelper {
	public static final String	TAG			= "QQOAuthHelper";

	private static final AuthHelper	instance	= new QQOAuthHelper();

	public static AuthHelper getInstance() {
		return instance;
	}

	@Override
	public int auth(final IWnsCallback.WnsLoginCallback callback, final WnsLoginService.IBizFunction listener) {

		listener.getQQOauthInfo(new InternalWnsCallback.WnsQQOauthCallback() {
			@Override
			public void onError(int code, String message) {
				onFailed(callback, 0L, code, message);
			}

			@Override
			public void onGetInfoFinished(String openid, String refToken, long refTokenExpire) {
				// An empty openid or token ends the flow with error 604 before getUid is called.
				if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(refToken)) {
					onError(604, WnsError.getErrorMessage(604));
					return;
				}

				// Keeps the outer callback so a getUid error goes through the same onError and
				// reaches onFailed with failure code 0.
				final InternalWnsCallback.WnsQQOauthCallback outCallback = this;

				listener.getUid(WnsLoginService.OauthType.QQ_OAUTH, openid, refToken, refTokenExpire,
						new InternalWnsCallback.WnsGetUidCallback() {
							@Override
							public void onError(int code, String message) {
								outCallback.onError(code, message);
							}

							@Override
							public void onGetUidFinished(InternalWnsResult.OauthUser userInfo) {
								onSucc(callback, userInfo);
							}
						});
			}
		});

		return 0;
	}
}
