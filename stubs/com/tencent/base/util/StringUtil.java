// Stand-in for the WNS base library's com.tencent.base.util.StringUtil.
package com.tencent.base.util;

public final class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
