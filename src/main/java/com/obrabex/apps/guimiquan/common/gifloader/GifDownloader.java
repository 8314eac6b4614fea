/*
 * Copies the body of a network URL into a file at a given path and returns true when the copy
 * finishes, false otherwise. Non-network URLs are rejected before any connection is made. Any
 * existing file is replaced, and the body is streamed in 1024-byte chunks. On any exception the
 * file created for this download is deleted.
 */
package com.obrabex.apps.guimiquan.common.gifloader;

import android.webkit.URLUtil;

import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class GifDownloader {

    public static boolean download(String urlStr, String savePath) {
        if (!URLUtil.isNetworkUrl(urlStr)) {
            ULog.d("error url:" + urlStr);
            return false;
        }

        File saveFile = null;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();

            // A timeout of 10 * 1000 ms = 10 seconds, applied to connecting and to each read.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.connect();
            
            saveFile = new File(savePath);
            // Deleting and recreating the file starts the copy from empty, so bytes from an
            // earlier download cannot trail the new content.
            if(saveFile.exists()){
                saveFile.delete();
            }
            saveFile.createNewFile();

            InputStream inStream = conn.getInputStream();
            int length = conn.getContentLength();

            FileOutputStream outStream = new FileOutputStream(saveFile);
            byte[] buf = new byte[1024];
            int len;
            int percent;
            int totalLen = 0;
            while ((len = inStream.read(buf)) != -1) {
                outStream.write(buf, 0, len);
                outStream.flush();
                totalLen += len;
                // The percentage is only logged. For example, with a reported length of 2048,
                // after the first 1024 bytes it is 1024 * 100 / 2048 = 50.
                percent = totalLen * 100 / length;
                SwitchLogger.d("ulex", "precent=" + percent);
            }

            inStream.close();
            outStream.close();

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (saveFile != null) {
                saveFile.delete();
            }
            return false;
        }
    }

}
