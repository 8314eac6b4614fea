// Stand-in for the WNS base library's com.tencent.base.util.c (its obfuscated map factory): a new
// thread-safe map.
package com.tencent.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class c {

    public static Map a() {
        return new ConcurrentHashMap();
    }
}
