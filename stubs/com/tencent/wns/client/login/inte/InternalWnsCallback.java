// Stand-in for the WNS SDK's com.tencent.wns.client.login.inte.InternalWnsCallback (not served by any registry): the callbacks of the app's OAuth and uid functions.
package com.tencent.wns.client.login.inte;

public interface InternalWnsCallback {

    interface WnsQQOauthCallback {
        void onError(int code, String message);

        void onGetInfoFinished(String openid, String refToken, long refTokenExpire);
    }

    interface WnsGetUidCallback {
        void onError(int code, String message);

        void onGetUidFinished(InternalWnsResult.OauthUser userInfo);
    }
}
