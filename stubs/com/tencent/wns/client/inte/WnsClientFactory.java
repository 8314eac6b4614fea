// Stand-in for the WNS SDK's com.tencent.wns.client.inte.WnsClientFactory (not served by any registry): hands out the process's one WNS client.
package com.tencent.wns.client.inte;

import ralraro.dispatch.WnsClientService;

public final class WnsClientFactory {

    private static volatile WnsClientService client;

    private WnsClientFactory() {
    }

    public static synchronized WnsService getThirdPartyWnsService() {
        if (client == null) {
            client = new WnsClientService();
        }
        return client;
    }
}
