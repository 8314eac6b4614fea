// Stand-in for the WNS SDK's com.tencent.wns.client.login.inte.WnsLoginService (not served by any registry): the login service interface, its login types and the app functions it calls for OAuth info and uids.
package com.tencent.wns.client.login.inte;

import com.tencent.wns.client.inte.IWnsCallback;

public interface WnsLoginService {

    enum OauthType {
        WECHAT_OAUTH, QQ_OAUTH
    }

    /** What the app supplies: the QQ OAuth info and the uid the app's server gives an OAuth account. */
    interface IBizFunction {
        void getQQOauthInfo(InternalWnsCallback.WnsQQOauthCallback callback);

        void getUid(OauthType type, String openid, String refToken, long refTokenExpire,
                InternalWnsCallback.WnsGetUidCallback callback);
    }

    void login(OauthType oauthType, IWnsCallback.WnsLoginCallback callback);

    void login(String openid, OauthType oauthType, IWnsCallback.WnsLoginCallback callback);

    void logoff(String openid, IWnsCallback.WnsLogoffCallback callback);

    String getOpenId(String openid);

    String getToken(String openid);

    OauthType getLoginType(String openid);
}
