// Stand-in for the WNS base library's com.tencent.base.util.BitUtil: flag bit tests.
package com.tencent.base.util;

public final class BitUtil {

    public static final class Flag {
        public static boolean isSet(int flags, int bit) {
            return (flags & bit) == bit;
        }
    }
}
