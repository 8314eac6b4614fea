/*
 * Finishes a bitmap fetch that missed the disk cache. The downloaded bytes are written to WebCache
 * storage, decoded from the saved file, put into BitmapLoader's shared memory cache and reported
 * to the requesting Handler.
 */
package com.obrabex.apps.guimiquan.common;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.webCache.Network;
import com.obrabex.libs.webCache.WebCache;

import java.io.ByteArrayInputStream;
import java.io.File;

class BitmapFetchCallback extends Network.NetworkCallback {
    private final WebCache webCache;
    private final Handler handler;
    
    final BitmapFetchTask task;
    
    BitmapFetchCallback(BitmapFetchTask task, WebCache webCache, Handler handler) {
        this.task = task;
        this.webCache = webCache;
        this.handler = handler;
    }
    
    // message codes: 1 = success, 2 = failure, 3 = progress (see BitmapLoader)
    @Override
    public void onSucc(String url, ByteArrayInputStream bis) {
        // Saving before decoding lets a later disk lookup for the same url find the image without
        // a new download.
        File file = webCache.getStorage().set(url, bis);
        Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
        if (null != bitmap) {
            BitmapLoader.bitmapLruCache.put(url, bitmap);
            handler.obtainMessage(1, bitmap).sendToTarget();
        }
        else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFail(String url) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onProgress(String url, int progress) {
        // BitmapLoader's handler has no case for code 3, so progress messages are dropped there.
        handler.obtainMessage(3, progress, 0, url).sendToTarget();
    }
}
