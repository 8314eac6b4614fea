// Stand-in for the WNS base library's com.tencent.base.util.ZipUtils: packs files (null entries
// skipped) into one zip.
package com.tencent.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {

    public static boolean zip(File[] files, File zipFile) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buf = new byte[8192];
            for (File f : files) {
                if (f == null || !f.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
