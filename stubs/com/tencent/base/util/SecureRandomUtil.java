// Stand-in for the WNS base library's com.tencent.base.util.SecureRandomUtil: one shared SecureRandom.
package com.tencent.base.util;

import java.security.SecureRandom;

public final class SecureRandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static SecureRandom getSecureRandom() {
        return RANDOM;
    }
}
