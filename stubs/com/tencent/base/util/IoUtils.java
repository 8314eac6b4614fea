// Stand-in for the WNS base library's com.tencent.base.util.IoUtils: quiet close.
package com.tencent.base.util;

import java.io.Closeable;

public final class IoUtils {

    public static void close(Closeable c) {
        IOUtils.closeQuietly(c);
    }
}
