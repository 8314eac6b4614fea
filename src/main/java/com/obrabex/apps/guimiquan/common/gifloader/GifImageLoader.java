/*
 * Loads a GIF from a URL or a local path on a fixed pool of worker threads. The result goes to a
 * listener on the thread that called execute. The singleton gives every task the same memory
 * cache, disk cache and per-URL lock table. Because of this, requests for one URL run one after
 * another, and later requests can be served from the cache.
 */
package com.obrabex.apps.guimiquan.common.gifloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.bitmaploader.util.ImageCacheUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public final class GifImageLoader {
    private static GifImageLoader instance;
    
    /**
     * Double-checked creation keeps only the application context, so the singleton never holds the
     * context passed in, such as an activity.
     */
    public static GifImageLoader getInstance(Context context) {  
        if(instance == null) {  
            synchronized(GifImageLoader.class) {  
                if(instance == null) {  
                    instance = new GifImageLoader(context.getApplicationContext()); 
                }  
            }  
        }  
        return instance;  
    }
    
    /**
     * One worker per available processor; requests beyond that wait in the pool's queue.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    
    private final GifDiskCache diskCache;
    private final GifMemoryCache memoryCache;
    /**
     * Weak keys let a URL's lock entry be dropped once nothing, such as a pending task's info,
     * still references that URL string.
     */
    private final Map<String, ReentrantLock> urlLocks;
    
    private GifImageLoader(Context context) {
        diskCache = new GifDiskCache(ImageCacheUtil.getGifCacheDir(context));
        memoryCache = new GifMemoryCache();
        urlLocks = new WeakHashMap<String, ReentrantLock>();
    }
    
    /**
     * Equal URLs get the same lock while their entry lives; the first request for a URL creates
     * it.
     */
    private ReentrantLock getLockForUri(String uri) {
        ReentrantLock lock = urlLocks.get(uri);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(uri, lock);
        }
        return lock;
    }
    
    private GifLoadInfo createGifLoadInfo(String imageUrl) {
        GifLoadInfo ret = new GifLoadInfo(imageUrl, getLockForUri(imageUrl));
        return ret;
    }
    
    public void execute(final String url, final GifLoadingListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // A Handler built with no arguments binds to the calling thread's Looper, so execute must
        // be called on a thread that has one.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 4097 is the success code the task sends, carrying {url, drawable}; nothing is
                // sent on failure, so the listener is not called.
                if (msg.what == 4097) {
                    Object[] arg = (Object[]) msg.obj;
                    if (null != listener) {
                        listener.onLoadSucc((String) arg[0], (Drawable) arg[1]);
                    }
                }
            }
        };

        GifLoadInfo info = createGifLoadInfo(url);
        GifLoadTask task = new GifLoadTask(info, memoryCache, diskCache, mHandler);
        threadPool.submit(task);
    }
    
    /**
     * Empties both caches; tasks already running can still add entries afterwards.
     */
    public void clear() {
        memoryCache.clear();
        diskCache.clear();
    }
}
