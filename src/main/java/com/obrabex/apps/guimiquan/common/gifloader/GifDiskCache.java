/*
 * Maps a URL to a file path inside one cache directory and can empty that directory. The file name
 * comes from the URL's hash code, so equal URLs always share one file.
 */
package com.obrabex.apps.guimiquan.common.gifloader;

import java.io.File;

/**
 * 存取GIF的disk cache
 *
 */

class GifDiskCache {

    private final String saveDirPath;

    public GifDiskCache(String gifCacheDir) {
        this.saveDirPath = gifCacheDir;
    }

    /**
     * 获取url对应的本地保存路径
     */
    public String getSavePath(String url) {
        // The hash can be negative, giving a name such as "-42.gif"; two different URLs with the
        // same hash map to the same file.
        return saveDirPath + "/" + url.hashCode() + ".gif";
    }
    
    /**
     * Returns false only when the directory does not exist. Otherwise it tries to delete each
     * direct entry and returns true, whatever each delete reports.
     */
    public boolean clear() {
        File saveDir = new File(saveDirPath);
        if (!saveDir.exists()) {
            return false;
        }
        File[] files = saveDir.listFiles();
        if (null != files) {
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }
    
}
