/*
 * Resolves one url on a BitmapLoader pool thread. A bitmap decoded from WebCache disk storage goes
 * into the shared memory cache and is posted as message 1. Otherwise the url is passed to the
 * WebCache network with a BitmapFetchCallback that completes the same steps. Results reach the
 * main thread only through the Handler.
 */
package com.obrabex.apps.guimiquan.common;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.Network;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;

class BitmapFetchTask implements Runnable {
    
    private final WebCache webCache;
    private final String url;
    private final Handler handler;
    
    BitmapFetchTask(WebCache webCache, String url, Handler handler) {
        this.webCache = webCache;
        this.url = url;
        this.handler = handler;
    }
    
    @Override
    public void run() {
        File file = webCache.getStorage().get(url);
        // Any null result sends the url to the network, so an unreadable disk entry is fetched
        // again.
        Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
        if (bitmap != null) {
            BitmapLoader.bitmapLruCache.put(url, bitmap);
            // 1 = load success
            handler.obtainMessage(1, bitmap).sendToTarget();
            SwitchLogger.i(BitmapLoader.TAG, "get bitmap from local disk. url = " + url);
        }
        else {
            Network.NetworkCallback networkCallback = new BitmapFetchCallback(this, webCache, handler);
            SwitchLogger.i(BitmapLoader.TAG, "get bitmap from cdn. url = " + url);
            webCache.getNetwork().get(url, networkCallback);
        }
    }

}
