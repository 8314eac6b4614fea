// Stand-in for the WNS SDK's com.tencent.wns.client.login.inte.InternalWnsResult (not served by any registry): the account an OAuth login resolved to.
package com.tencent.wns.client.login.inte;

public interface InternalWnsResult {

    final class OauthUser {
        public final WnsLoginService.OauthType type;
        public final String openId;
        public final String uid;
        public final String refToken;
        public final long refTokenExpire;

        public OauthUser(WnsLoginService.OauthType type, String openId, String uid, String refToken, long refTokenExpire) {
            this.type = type;
            this.openId = openId;
            this.uid = uid;
            this.refToken = refToken;
            this.refTokenExpire = refTokenExpire;
        }
    }
}
