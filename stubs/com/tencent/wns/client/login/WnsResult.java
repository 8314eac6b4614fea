// Stand-in for the WNS SDK's com.tencent.wns.client.login.WnsResult (not served by any registry): the result a login callback gets.
package com.tencent.wns.client.login;

import com.tencent.wns.client.inte.IWnsResult;

public final class WnsResult {

    private WnsResult() {
    }

    public static class WnsLoginResult implements IWnsResult {
        private int wnsCode;
        private String errMsg;
        private String uid;

        @Override
        public int getWnsCode() {
            return wnsCode;
        }

        @Override
        public int getWnsSubCode() {
            return wnsCode;
        }

        public void setWnsCode(int wnsCode) {
            this.wnsCode = wnsCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
