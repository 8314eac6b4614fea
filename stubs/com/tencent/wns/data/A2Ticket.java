// Stand-in for the WNS SDK's com.tencent.wns.data.A2Ticket (not served by any registry): the login ticket key of a uin.
package com.tencent.wns.data;

public class A2Ticket {

    private final byte[] key;

    public A2Ticket(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }
}
