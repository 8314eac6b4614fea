/*
 * Keeps downloaded chat background images as files named by background id in one app directory,
 * which is resolved lazily from the first activity passed in. Downloads are copied out of the
 * image loader's web cache. The directory listing tells which ids are already on disk, and
 * getBgById decodes a stored file scaled to the screen size.
 */
package com.obrabex.apps.guimiquan.talk.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkBackgroundBitmapStorage {
    private static String dirPath;

    static synchronized void copyBitmapFromWebCache(Activity activity, String id, String url) {
        if (TextUtils.isEmpty(dirPath)) {
            initDirPath(activity);
        }

        // The copy is skipped when a readable file for this id exists; an unreadable one is
        // deleted so it can be replaced.
        String targetPath = dirPath + "/" + id;
        if (isFileExist(targetPath)) {
            return;
        }

        // Nothing is copied unless the loader still holds a cache file for the url.
        File file = BitmapLoader.getCacheImageFile(url);
        if (null == file || !file.exists()) {
            return;
        }
        // The directory is created only right before the first copy, so getFilesName may find it
        // absent and return an empty list.
        createFile();
        GmqUtil.copyFile(file, targetPath);
    }

    /**
     * 获取文件名列表
     */
    static List<String> getFilesName(Activity activity) {
        if (TextUtils.isEmpty(dirPath)) {
            initDirPath(activity);
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            return new ArrayList<String>();
        }

        List<String> list = new ArrayList<String>();
        if (file.isDirectory()) {
            File[] farr = file.listFiles();
            for (File f : farr) {
                list.add(f.getName());
            }
        }

        return list;
    }

    /**
     * @param id 背景id
     */
    public static Bitmap getBgById(Activity activity, String id) {
        if (TextUtils.isEmpty(dirPath)) {
            initDirPath(activity);
        }

        String path = dirPath + "/" + id;
        File file = new File(path);
        if (file.exists()) {
            // Decoded with the screen width and height as bounds; null comes back when no file for
            // the id exists.
            return BitmapHelper.getBitmapThumbnails(path,
                    DeviceInfo.getScreenWidth(activity),
                    DeviceInfo.getScreenHeight(activity));
        }
        return null;
    }

    private static void initDirPath(Activity activity) {
        dirPath = LocalPicMgr.instance().initDir(activity, "talk_background");
    }

    private static void createFile() {
        File filePath = new File(dirPath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    private static boolean isFileExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.canRead()) {
                return true;
            } else {
                file.delete();
                return false;
            }
        }
        return false;
    }
}
