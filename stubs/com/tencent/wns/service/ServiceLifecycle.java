// Stand-in for the WNS SDK's com.tencent.wns.service.ServiceLifecycle (not served by any registry): the hook run before the client ends the service's process.
package com.tencent.wns.service;

import ralraro.log.WnsLogger;

public final class ServiceLifecycle {

    private ServiceLifecycle() {
    }

    /** Writes out the service's log before its process goes. */
    public static void beforeKill() {
        WnsLogger.getInstance().flush();
    }
}
