// Stand-in for the WNS base library's com.tencent.base.util.DataUtils: bit mask helpers.
package com.tencent.base.util;

public final class DataUtils {

    public static final class Bits {
        public static boolean contains(int mask, int bits) {
            return (mask & bits) == bits;
        }
    }
}
