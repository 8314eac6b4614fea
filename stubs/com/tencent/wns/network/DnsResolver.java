// Stand-in for the WNS SDK's com.tencent.wns.network.DnsResolver (not served by any registry): resolves a host name to its address text (an address stays as it is); null when it cannot be resolved.
package com.tencent.wns.network;

import java.net.InetAddress;

public final class DnsResolver {

    private static final DnsResolver INSTANCE = new DnsResolver();

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    public String resolve(String host) {
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
