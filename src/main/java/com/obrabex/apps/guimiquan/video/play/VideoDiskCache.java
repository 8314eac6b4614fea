/*
 * Keeps a player cache folder under external storage and trims it when it grows past 300 MiB. init
 * creates the folder, replacing a plain file of that name, and adds a .nomedia marker so media
 * scanners skip it. It then checks the size. If the cache is over the limit, eliminate deletes up
 * to ten of the oldest top-level entries by last-modified time on a background thread. Within this
 * class, trimming happens only during init.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.os.Environment;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class VideoDiskCache {

    public static String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data/" + GmqApplication.applicationContext.getPackageName() + "/video";
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes; this fits in an int and is then widened to long.
     */
    private static long CACHE_MAX_SIZE = 300 * 1024 * 1024;
    /**
     * At most this many entries are deleted per trim, so one pass may leave the cache above the
     * limit.
     */
    private static int ELIMINATE_NUM = 10;

    public static long size() {
        return size(new File(CACHE_DIR));
    }

    public static final void init() {
        File cacheFolder = new File(CACHE_DIR);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        // Handles a regular file that occupies the folder path: it is deleted and a directory is
        // made in its place.
        if (!cacheFolder.isDirectory()) {
            cacheFolder.delete();
            cacheFolder.mkdir();
        }

        File noMediaFile = new File(cacheFolder, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {

            }
        }

        eliminateIfNeed();
    }

    private static void eliminateIfNeed() {
        if (size() > CACHE_MAX_SIZE) {
            eliminate();
        }
    }

    // deletes the oldest cached entries in the background
    private static void eliminate() {
        final File[] files = getFileArray(new File(CACHE_DIR));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With fewer than ten entries, all of them are deleted; for example, 4 entries
                // gives num = 4.
                int num = Math.min(ELIMINATE_NUM, files.length);
                for (int i = 0; i < num; i++) {
                    files[i].delete();
                }
            }
        }).start();
    }

    /**
     * Sums file lengths recursively through subfolders; an empty or unreadable folder counts as 0.
     */
    private static long size(File path) {
        File[] files = path.listFiles();
        if (files == null || files.length == 0) {
            return 0;
        }
        long size = 0;
        File[] subFiles = path.listFiles();
        for (File item : subFiles) {
            if(item.isFile()) {
                size += item.length();
            } else {
                size += size(item);
            }
        }
        return size;
    }

    // sorted by last modified time, oldest first
    private static File[] getFileArray(File path) {
        File[] files = path.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Null entries sort before real files.
                if (f1 == null && f2==null) {
                    SwitchLogger.e("LYN", "f1&f2 null");
                    return 0;
                }
                if(f1==null){
                    SwitchLogger.e("LYN", "f1 null");
                    return -1;
                }else if(f2==null){
                    SwitchLogger.e("LYN", "f2 null");
                    return 1;
                }
                if (f1.lastModified() > f2.lastModified()) {
                    return 1;
                } else if (f2.lastModified() > f1.lastModified()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return files;
    }
}
