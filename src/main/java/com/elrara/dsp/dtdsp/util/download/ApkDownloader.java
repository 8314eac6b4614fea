/*
 * Starts a file download through the system DownloadManager and records each enqueued id in the
 * apk_download preferences. If anything in that path throws, it opens the URL in a browser
 * instead. When external storage is mounted, the file goes to the Download folder there, named
 * from the title with an .apk suffix.
 */
package com.elrara.dsp.dtdsp.util.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elrara.dsp.dtdsp.util.Logger;

import java.io.File;

public class ApkDownloader {
    private static final String TAG = "a";

    public static void download(Context context, String url, String title, String desc) {
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(0);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(title);
            request.setDescription(desc);
            request.setAllowedNetworkTypes(3);
            request.setAllowedOverRoaming(false);
            // Without mounted external storage no destination is set, so DownloadManager chooses
            // where the file goes.
            if (Environment.getExternalStorageState().equals("mounted")) {
                Log.i(ApkDownloader.class.getSimpleName(), "sd card exists!");
                request.setDestinationUri(getApkUri(title));
            } else {
                Log.i(ApkDownloader.class.getSimpleName(), "sd card does not exist!");
            }
            // The enqueued id is stored under the key download_id_<id> with the value true, and
            // commit writes it synchronously.
            long id = dm.enqueue(request);
            SharedPreferences.Editor editor = DownloadPrefs.getEditor(context);
            editor.putBoolean("download_id_" + id, true);
            editor.commit();
            Log.i(ApkDownloader.class.getSimpleName(), "FileDownLoader.load():   id=" + id);
        } catch (Throwable e) {
            Logger.error(TAG, "调用系统下载组件失败，使用浏览器下载...");
            Logger.error(TAG, "FileDownloader.load() : e = " + e.toString());
            e.printStackTrace();
            openInBrowser(context, url);
        }
    }

    /**
     * Only the last path element of title is used, so title "apps/Game" gives Download/Game.apk
     * under the external storage root. The Download folder is created if it is absent.
     */
    private static Uri getApkUri(String title) {
        String filename = new File(title).getName();
        if (!filename.endsWith(".apk")) {
            filename = filename + ".apk";
        }
        File sdFile = Environment.getExternalStorageDirectory();
        File dir = new File(sdFile.getPath() + File.separator + "Download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir.getPath() + File.separator + filename);
        Log.i(ApkDownloader.class.getSimpleName(), "file.getPath()=" + file.getPath());
        Uri uri = Uri.fromFile(file);
        return uri;
    }

    public static void openInBrowser(Context context, String url) {
        Intent i = new Intent("android.intent.action.VIEW");
        i.addCategory("android.intent.category.BROWSABLE");
        i.addCategory("android.intent.category.DEFAULT");
        // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as
        // an application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }
}
