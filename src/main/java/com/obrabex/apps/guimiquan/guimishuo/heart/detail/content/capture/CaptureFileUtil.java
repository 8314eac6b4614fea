/*
 * Locates the JPEG file that holds an article's captured bitmap and checks whether a readable copy
 * is already on disk.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.LocalPicMgr;

import java.io.File;

class CaptureFileUtil {
    /**
     * 获取bitmap文件的保存路径
     */
    public static String getBitmapFilePath(Context context, String articleId) {
        return LocalPicMgr.instance().initDir(context, "article")
                            + "/" + articleId + ".jpg";
    }

    /**
     * 是否存在bitmap文件
     */
    public static boolean isFileExist(Context context, String articleId) {
        File file = new File(getBitmapFilePath(context, articleId));

        // An existing file that cannot be read is deleted and reported as absent, so the caller
        // can write a new one at the same path.
        if (null != file && file.exists()) {
            if (file.canRead()) {
                return true;
            }
            else {
                file.delete();
                return false;
            }
        }

        return false;
    }
}
