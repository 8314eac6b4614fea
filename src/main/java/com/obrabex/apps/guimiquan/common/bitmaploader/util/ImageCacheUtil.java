/*
 * Resolves the storage locations used for image caching: a custom bitmap directory, the loader's
 * default cache directory as a reserve, and a gif directory obtained from LocalPicMgr.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.util;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;

import java.io.File;

public class ImageCacheUtil {
    /**
     * 获得Image缓存的目录
     *
     * 路径，自定义
     *
     */
    public static File getImageCacheDir(Context context) {
        // 不放在系统cacheDir下，而是自定义的data/包名/bitmap目录
        return StorageUtils.getOwnCacheDirectory(context, "data/" + context.getPackageName() + "/bitmap", true);
    }

    /**
     * 获得预留文件目录
     *
     * 路径，默认路径
     *
     */
    public static File getReserveImageCacheDir(Context context) {
        // The false flag tells StorageUtils not to prefer external storage.
        return StorageUtils.getCacheDirectory(context, false);
    }

    public static String getGifCacheDir(Context context) {
        // Unlike the other two methods, this returns a String: whatever LocalPicMgr.initDir gives
        // for the subdirectory named gif.
        return LocalPicMgr.instance().initDir(context, "gif");
    }
}
