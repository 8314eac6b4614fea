// Stand-in for the WNS SDK's com.tencent.wns.network.a (its obfuscated DNS cache): a() is the shared
// instance and a(host) the resolved address, or the host itself when it cannot be resolved.
package com.tencent.wns.network;

public final class a {

    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public String a(String host) {
        String ip = DnsResolver.getInstance().resolve(host);
        return ip == null ? host : ip;
    }
}
