// Stand-in for the WNS base library's com.tencent.base.util.IOUtils: quiet close.
package com.tencent.base.util;

import java.io.Closeable;

public final class IOUtils {

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
