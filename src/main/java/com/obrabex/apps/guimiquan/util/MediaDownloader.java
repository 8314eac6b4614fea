/*
 * Downloads a media file in the background into a fixed folder on external storage and reports the
 * result on the caller's thread. downLoad first checks storage. A worker thread then fetches the
 * URL through createConnection, following redirects, writes it to a .tmp file, renames it into
 * place and asks the media scanner to index it. A Handler carries the outcome back as message 0 or
 * 1, which becomes onSucc with the final path or onFail(11).
 */
package com.obrabex.apps.guimiquan.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class MediaDownloader {

    /**
     * onFail receives 10 when external storage is unavailable or short of space, and 11 when the
     * download fails.
     */
    public interface Callback {
        void onSucc(String downPath);

        void onFail(int errorCode);
    }

    /**
     * Computed once when the class loads, so GmqApplication.applicationContext must be set before
     * this class is first used.
     */
    private static final String DOWN_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "/data/" + GmqApplication.applicationContext.getPackageName() + "/guimiquan";

    public static final void downLoad(final Context context,
            final String downUrl,
            final Callback callback) {
        // The folder is created before the storage check, so it may exist even when the call then
        // fails with 10.
        File downDirFile = new File(DOWN_DIR);
        if (!downDirFile.exists()) {
            downDirFile.mkdirs();
        }

        final String fileName = createFileName(downUrl);
        final String filePath = DOWN_DIR + File.separator + fileName;
        if (!checkSDCardEnable()) {
            if (null != callback) {
                // 10: 本地存储空间不足
                callback.onFail(10);
            }
            return;
        }

        // A Handler built without a Looper argument binds to the calling thread's Looper. downLoad
        // must therefore run on a thread that has one, such as the main thread, and the callbacks
        // are delivered there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 0: 下载成功; 其他: 下载失败
                if (msg.what == 0) {
                    if (null != callback) {
                        callback.onSucc(filePath);
                    }
                } else {
                    if (null != callback) {
                        callback.onFail(11);
                    }
                }
            }
        };

        Runnable getBitmapOnNThreadRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = httpDownLoad(downUrl, filePath);
                if (isSuccess) {
                    // Scanning runs on the worker thread before success is posted.
                    scancerFileToMediaDb(context, filePath);
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        new Thread(getBitmapOnNThreadRunnable).start();
    }

    private static final void scancerFileToMediaDb(Context context, String filePath) {
        try {
            MediaScannerConnection.scanFile(context, new String[] {
                    filePath
            }, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final boolean checkSDCardEnable() {
        // Requires more than 64 MB (67,108,864 bytes) of free space.
        return DeviceInfo.isSDCardAvailable()
                && (DeviceInfo.getExternalAvailableSize() > 64 * 1024 * 1024);
    }

    protected final static HttpURLConnection createConnection(String url, Object data)
            throws IOException {
        HttpURLConnection connRet = null;
        if (url.toLowerCase(Locale.US).startsWith("https://")) {
            // Characters in this list are kept so the URL keeps its structure; others, such as
            // spaces or non-ASCII text, are percent-encoded.
            url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
            URL realUrl = new URL(url);
            connRet = (HttpsURLConnection) realUrl.openConnection();
        } else {
            url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");

            URL realUrl = new URL(url);
            connRet = (HttpURLConnection)realUrl.openConnection();
        }
        connRet.setDoInput(true);
        connRet.setUseCaches(false);
        connRet.setConnectTimeout(30 * 1000);
        connRet.setReadTimeout(30 * 1000);

        connRet.connect();
        return connRet;
    }

    private static final String createFileName(String url) {
        String type = "jpg";
        String[] typeStr = url.split(".");

        if (typeStr.length > 0) {
            type = typeStr[typeStr.length - 1];
        }
        // The name is built from StringUtil.md5sum of the URL, so one URL maps to one file name.
        return StringUtil.md5sum(url) + "." + type;
    }

    private static final boolean httpDownLoad(String url, String filePath) {
        // Data goes to a .tmp file first and is renamed only after a complete write, so the final
        // path never holds a partial download. A leftover .tmp from an earlier attempt is removed
        // first.
        String tmpPath = filePath + ".tmp";
        File tmpFile = new File(tmpPath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        HttpURLConnection httpUrlConn = null;
        try {
            httpUrlConn = createConnection(url, null);

            // 跟随重定向，最多5次
            int code = httpUrlConn.getResponseCode();
            int count = 0;
            // Any 3xx code is followed through its Location header, at most 5 times; after that
            // the last response is read as it is.
            while (code / 100 == 3 && count < 5) {

                httpUrlConn = createConnection(httpUrlConn.getHeaderField("Location"), null);
                ++count;
                code = httpUrlConn.getResponseCode();
            }

        }
        catch (IOException e) {
            return false;
        }
        try {
            // For an error status, getInputStream throws IOException, which is reported as
            // failure.
            writeToFile(httpUrlConn.getInputStream(), tmpPath);
        }
        catch (IOException e) {
            return false;
        }

        tmpFile.renameTo(new File(filePath));
        return true;
    }

    private static final void writeToFile(InputStream fis, String filePath)
            throws IOException {
        // Closes both streams itself on success and on error, so callers hand over the input
        // stream; the IOException is rethrown after cleanup.
        InputStream is = fis;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            byte[] bytes = new byte[4 * 1024];
            int c;
            while ((c = is.read(bytes)) != -1) {
                os.write(bytes, 0, c);
            }
            is.close();
            os.close();
        }
        catch (IOException e) {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException e1) {
                // do nothing
            }
            throw e;
        }
    }

}
