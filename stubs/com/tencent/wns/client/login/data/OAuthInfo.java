// Stand-in for the WNS SDK's com.tencent.wns.client.login.data.OAuthInfo (not served by any registry): a logged-in OAuth account as AuthManager keeps it, saved as uid|openid|type|token|expire.
package com.tencent.wns.client.login.data;

import com.tencent.wns.client.login.inte.WnsLoginService;

public class OAuthInfo {

    public final String openId;
    public final WnsLoginService.OauthType loginType;
    private final String uid;
    private final OAuthToken refToken;

    public OAuthInfo(String uid, String openId, WnsLoginService.OauthType loginType, OAuthToken refToken) {
        this.uid = uid;
        this.openId = openId;
        this.loginType = loginType;
        this.refToken = refToken;
    }

    /** Rebuilds a saved account from its parts; null when they do not make one. */
    public static OAuthInfo clientFactory(String[] parts) {
        if (parts == null || parts.length < 5) {
            return null;
        }
        try {
            return new OAuthInfo(parts[0], parts[1], WnsLoginService.OauthType.valueOf(parts[2]),
                    new OAuthToken(parts[3], Long.parseLong(parts[4])));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getOpenId() {
        return openId;
    }

    public OAuthToken getRefToken() {
        return refToken;
    }

    public String toSimpleString() {
        return "uid=" + uid + ",openid=" + openId + ",type=" + loginType;
    }

    @Override
    public String toString() {
        return uid + "|" + openId + "|" + loginType + "|" + refToken.token + "|" + refToken.expireTime;
    }
}
