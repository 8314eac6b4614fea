/*
 * WebView download listener that hands every download the page starts to ApkDownloader.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.elrara.dsp.dtdsp.util.download.ApkDownloader;

/**
 * A download the page starts goes to the system download manager, named after the file.
 */
class H5DownloadListener implements DownloadListener {
    final DspH5Activity owner;

    H5DownloadListener(DspH5Activity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // guessFileName derives the name from the Content-Disposition header, the URL and the MIME
        // type, e.g. a URL ending in app.apk gives "app.apk".
        ApkDownloader.download(owner, url, URLUtil.guessFileName(url, contentDisposition, mimetype), "");
    }
}
