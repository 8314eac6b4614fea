// Stand-in for the WNS base library's com.tencent.base.util.bits.BitUtils: flag bit tests.
package com.tencent.base.util.bits;

public final class BitUtils {

    public static boolean isSet(int flags, int bit) {
        return (flags & bit) == bit;
    }
}
