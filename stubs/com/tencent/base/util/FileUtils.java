// Stand-in for the WNS base library's com.tencent.base.util.FileUtils: zips a file, or a folder's files.
package com.tencent.base.util;

import java.io.File;

public final class FileUtils {

    public static boolean zip(File src, File zipFile) {
        File[] files = src.isDirectory() ? src.listFiles() : new File[] {src};
        return files != null && ZipUtils.zip(files, zipFile);
    }
}
