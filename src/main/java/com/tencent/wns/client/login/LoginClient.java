/*
 * Implements WnsLoginService by forwarding to the AuthManager singleton. Login with a type starts
 * that provider's auth flow, login with an openid only checks for a stored, unexpired token, and
 * the getters read stored account data. Both constructor arguments must be non-null, or
 * IllegalArgumentException is thrown.
 */
package com.tencent.wns.client.login;

import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.InternalWnsService;
import com.tencent.wns.client.login.inte.WnsLoginService;

/**
 * WnsService的登录模块，实现类似 QQ，Wechat等账号的登录，负责组件的调用
 */

public class LoginClient implements WnsLoginService {

	private InternalWnsService	service	= null;
	private IBizFunction		bizFunction;

	public LoginClient(InternalWnsService service, IBizFunction listener) {

		if (service == null || listener == null)
			throw new IllegalArgumentException("must provide " + " non-null implementation");
		this.service = service;
		bizFunction = listener;
	}

	@Override
	public void login(OauthType oauthType, IWnsCallback.WnsLoginCallback callback) {
		AuthManager.getInstance().auth(oauthType, callback, bizFunction);
	}

	@Override
	public void login(String openid, OauthType oauthType, IWnsCallback.WnsLoginCallback callback) {
		if (null != callback) {
			boolean isOk = AuthManager.getInstance().isTokenAvailable(openid);
			// An available token gets a result left at its defaults; otherwise code 584 is set. No
			// network call is made, and a null callback skips the check entirely.
			WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
			if (!isOk) {
				//没有已登录过的用户
				result.setWnsCode(584);
				result.setErrMsg(WnsError.getErrorMessage(result.getWnsSubCode()));
			}

			callback.onLoginFinished(result);
		}
	}

	@Override
	public void logoff(String openid, IWnsCallback.WnsLogoffCallback callback) {

		// Only resets the service; openid and callback are not used.
		service.reset();
	}

	@Override
	public String getOpenId(String openid) {
		return AuthManager.getInstance().getOpenid(openid);
	}

	@Override
	public String getToken(String openid) {
		return AuthManager.getInstance().getTokenStr(openid);
	}

	@Override
	public OauthType getLoginType(String openid) {
		return AuthManager.getInstance().getLoginType(openid);
	}
}
