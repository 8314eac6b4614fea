// Stand-in for the WNS SDK's com.tencent.wns.client.login.data.OAuthToken (not served by any registry): a refresh token and when it expires (ms; 0 never).
package com.tencent.wns.client.login.data;

public class OAuthToken {

    public final String token;
    public final long expireTime;

    public OAuthToken(String token, long expireTime) {
        this.token = token;
        this.expireTime = expireTime;
    }

    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }
}
