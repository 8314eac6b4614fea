/*
 * Keeps one app-wide video proxy bound to the loopback address, so only clients on this device can
 * reach it, and exposes its port.
 */
package com.obrabex.apps.guimiquan.video.play.proxy;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;

public class VideoHttpProxy {

    private HttpProxy httpProxy;
    private static VideoHttpProxy videoHttpProxy;

    private VideoHttpProxy() {

    }

    public static synchronized VideoHttpProxy getInstance() {
        if (videoHttpProxy == null) {
            videoHttpProxy = new VideoHttpProxy();
        }
        return videoHttpProxy;
    }

    public void init(Context context) {
        try {
            httpProxy = new HttpProxy("127.0.0.1", new VideoSocketProcesser(context.getApplicationContext()));
            httpProxy.start();
        } catch (IOException e) {
            SwitchLogger.e("Video", "error when creating video http proxy");
        }
    }

    public boolean isInitSuccess() {
        return httpProxy != null;
    }

    public int getPort() {
        return httpProxy == null ? -1 : httpProxy.getPort();
    }

}
