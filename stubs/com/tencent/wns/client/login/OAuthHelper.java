// Stand-in for the WNS SDK's com.tencent.wns.client.login.OAuthHelper (not served by any registry): the common end of an OAuth login: a failure is reported to the callback, a success keeps the account in AuthManager first.
package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.data.OAuthInfo;
import com.tencent.wns.client.login.data.OAuthToken;
import com.tencent.wns.client.login.inte.InternalWnsResult;

public abstract class OAuthHelper extends AuthHelper {

    protected void onFailed(IWnsCallback.WnsLoginCallback callback, long uin, int code, String message) {
        if (callback != null) {
            WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
            result.setWnsCode(code);
            result.setErrMsg(message);
            callback.onLoginFinished(result);
        }
    }

    protected void onSucc(IWnsCallback.WnsLoginCallback callback, InternalWnsResult.OauthUser user) {
        AuthManager.getInstance().addClient(user.uid,
                new OAuthInfo(user.uid, user.openId, user.type, new OAuthToken(user.refToken, user.refTokenExpire)));
        if (callback != null) {
            WnsResult.WnsLoginResult result = new WnsResult.WnsLoginResult();
            result.setUid(user.uid);
            callback.onLoginFinished(result);
        }
    }
}
