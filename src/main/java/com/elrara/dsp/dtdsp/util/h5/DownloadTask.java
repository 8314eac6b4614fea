/*
 * Parses a page's download request and starts it. From API level 9, where DownloadManager first
 * exists, it goes through ApkDownloader.download; below that it opens a browser view.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.os.Build;

import com.elrara.dsp.dtdsp.util.download.ApkDownloader;

import org.json.JSONException;
import org.json.JSONObject;

class DownloadTask implements Runnable {
    final String json;
    final AllJavaScriptInterface owner;
    DownloadTask(AllJavaScriptInterface owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        JSONObject _json;
        try {
            // All three keys are required: if any is missing, getString throws, the error is
            // printed and nothing is downloaded.
            _json = new JSONObject(json);
            String url = _json.getString("url");
            String title = _json.getString("title");
            String desc = _json.getString("desc");
            if (Build.VERSION.SDK_INT >= 9) {
                ApkDownloader.download(owner._activity, url, title, desc);
            } else {
                ApkDownloader.openInBrowser(owner._activity, url);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
