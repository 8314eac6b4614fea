// Stand-in for the WNS SDK's com.tencent.wns.client.login.WeChatOAuthHelper (not served by any registry): WeChat sign-in is an outside service: it answers cancelled.
package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.login.inte.WnsLoginService;

public class WeChatOAuthHelper extends OAuthHelper {

    /** The code a cancelled sign-in reports. */
    public static final int CANCELLED = 604;

    private static final AuthHelper instance = new WeChatOAuthHelper();

    public static AuthHelper getInstance() {
        return instance;
    }

    @Override
    public int auth(IWnsCallback.WnsLoginCallback callback, WnsLoginService.IBizFunction listener) {
        onFailed(callback, 0L, CANCELLED, "cancelled");
        return 0;
    }
}
