/*
 * Turns one GIF request into a GifDrawable and posts it to the requester's handler. While holding
 * the URL's lock, it first tries the memory cache. On a miss it tries either the local file named
 * by the URL (type 0) or the disk-cache file for a network URL. It downloads that file when it is
 * missing or cannot be decoded. Drawables read from disk go into the memory cache before being
 * posted; failures post nothing.
 */
package com.obrabex.apps.guimiquan.common.gifloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.util.ULog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import pl.droidsonroids.gif.GifDrawable;

class GifLoadTask implements Runnable {
    private GifLoadInfo gifLoadInfo;
    
    private GifMemoryCache memoryCache;
    private GifDiskCache diskCache;
    
    private Handler mHandler;
    
    public GifLoadTask(GifLoadInfo gifLoadInfo, GifMemoryCache memoryCache, GifDiskCache diskCache, Handler handler) {
        this.gifLoadInfo = gifLoadInfo;
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
        this.mHandler = handler;
    }


    @Override
    public void run() {
        ULog.d("task.checkloack");
        ReentrantLock loadFromUriLock = gifLoadInfo.loadFromUriLock;
        String url = gifLoadInfo.url;
        // This check is only a log hint; it is separate from the lock() below, so another task can
        // take or release the lock in between.
        if (loadFromUriLock.isLocked()) {
            ULog.d("gif already is loading.Waiting..." + url);
        }

        // Holding the lock for the whole lookup makes a second task for the same URL wait, then
        // find the first task's drawable in the memory cache instead of downloading again.
        loadFromUriLock.lock();//同一个url只能有一个在加载
        ULog.d("task.start...." + url);
        try {
            Drawable gifDrawable = memoryCache.get(url);//尝试去缓存获取
            if (null != gifDrawable) {
                ULog.d("get from memory.url=" + url);
                handlerDrawableSucc(url, gifDrawable);
                return;
            } else {
                // For a local file, a failed decode ends the task with no message sent.
                if (gifLoadInfo.type == 0) {//可能是来自本地磁盘
                    gifDrawable = getDrawableFromFile(url);
                    if (!(null == gifDrawable)) {
                        ULog.d("file,get from disk.url=" + url);
                        memoryCache.put(url, gifDrawable);
                        handlerDrawableSucc(url, gifDrawable);
                    }

                } else {//来自网络
                    String savePath = diskCache.getSavePath(url);//去本地磁盘加载
                    gifDrawable = getDrawableFromFile(savePath);

                    // A null here means either no cached file or a file that fails to decode; in
                    // both cases the download overwrites that path.
                    if (null == gifDrawable) {//本地没文件,下载
                        ULog.d("start get from net.url=" + url);
                        boolean ret = GifDownloader.download(url, savePath);
                        if (ret) {//下载成功
                            // The downloaded file is decoded before it is cached or reported, so a
                            // body that is not a valid GIF never reaches the listener.
                            gifDrawable = getDrawableFromFile(savePath);
                            if (!(null == gifDrawable)) {//下载成功的文件是合法文件
                                ULog.d("get from net.url=" + url);
                                memoryCache.put(url, gifDrawable);//添加缓存
                                handlerDrawableSucc(url, gifDrawable);
                            }
                        }
                    } else {
                        ULog.d("net.get from disk.url=" + url);
                        memoryCache.put(url, gifDrawable);
                        handlerDrawableSucc(url, gifDrawable);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Unlocking in finally releases the lock on every path, including the early return
            // above; otherwise later tasks for this URL would block in lock() forever.
            loadFromUriLock.unlock();
        }
    }

    private void handlerDrawableSucc(String url, Drawable drawable) {
        Object[] arg = { url, drawable };
        // The code and the {url, drawable} order must match what the loader's handler checks and
        // casts.
        Message msg = mHandler.obtainMessage(4097, arg);
        msg.sendToTarget();
    }

    /**
     * 从本地文件path获取gif drawable
     * 
     * @param path
     *            本地文件路径
     */
    private Drawable getDrawableFromFile(String path) {
        File tmp = new File(path);
        // Missing and zero-length files both give null, which run() treats as "not available on
        // disk".
        if (!tmp.exists()) {
            return null;
        }

        if (tmp.length() <= 0) {
            return null;
        }

        try {
            // A file that exists but cannot be read as a GIF throws IOException here and also
            // yields null.
            GifDrawable gifDrawable = new GifDrawable(path);
            return gifDrawable;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

}
