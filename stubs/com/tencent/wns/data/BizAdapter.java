// Stand-in for the WNS SDK's com.tencent.wns.data.BizAdapter (not served by any registry): a hook that may rewrite the user key of an upstream packet; off unless an app enables it.
package com.tencent.wns.data;

public class BizAdapter {

    private static final BizAdapter INSTANCE = new BizAdapter();

    public static BizAdapter getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    public String convert(String userKey) {
        return userKey;
    }
}
