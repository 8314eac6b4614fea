// Stand-in for the WNS SDK's com.tencent.wns.data.WnsConst (not served by any registry): the WNS business types (IM keeps a long-lived push channel; SIMPLE sends requests only).
package com.tencent.wns.data;

public final class WnsConst {

    public enum BusinessType {
        IM, SIMPLE
    }

    private WnsConst() {
    }
}
