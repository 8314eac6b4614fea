/*
 * Loads images by url into ImageViews or callbacks from the main thread, backed by a memory LRU
 * cache, WebCache disk storage and the network. execute normalizes the url and tags the view with
 * it, then serves a memory hit at once. On a miss it queues a BitmapFetchTask on a four-thread
 * pool, and results return through a main-looper Handler. The view tag is the shared state that
 * lets a recycled view that has been re-bound to another url ignore a late result.
 */
package com.obrabex.apps.guimiquan.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BitmapLoader {

    static final String TAG = BitmapLoader.class.getSimpleName();
    
    /**
     * BitmapFetchTask and BitmapFetchCallback send these codes as bare numbers, so a change here
     * must be matched there.
     */
    private static final int LOAD_BITMAP_SUCCESS = 1;
    
    private static final int LOAD_BITMAP_FAILURE = 2;
    
    private static final int LOAD_BITMAP_PROGRESS = 3;
    
    /**
     * When a Callback is passed, it receives the bitmap instead of the loader setting it on the
     * view, on both the hit and the loaded path.
     */
    public static interface Callback {
        public void onSuccess(ImageView imageView, String url, Bitmap bitmap);
    }
    
    public static interface FailCallback extends Callback {
        public void onFail(String url);
    }
    
    public static interface ProgressCallback extends Callback {
        public void onProgress(String url, int progress);
    }
    
    /**
     * Package-private so the fetch task and callback can add bitmaps decoded off the main thread;
     * sizes are counted in kilobytes.
     */
    static LruCache<String, Bitmap> bitmapLruCache = null;
    private static ExecutorService executorService = null;
    
    static {
        // Heap limit in KB, with an eighth of it given to bitmaps: a 256 MB heap gives 262,144 KB
        // and a cache of 32,768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int maxSize = maxMemory / 8;
        bitmapLruCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size in KB to match maxSize, e.g. 4,320 row bytes x 1,920 rows = 8,294,400 bytes
                // = 8,100 KB. A bitmap under 1 KB counts as 0, and the percent is only logged.
                int byteCount = (value.getRowBytes() * value.getHeight() / 1024);
                int percent = bitmapLruCache.size() * 100 / maxSize;
                SwitchLogger.d(TAG, "bitmapLruCache used " +  percent + "%");
                return byteCount;
            }
        };
        
        // Core and max are both 4 and the queue is unbounded, so at most four fetches run at once
        // and the rest wait instead of being rejected.
        int corePoolSize = 4;  //同时支持4张图片的下载
        int maximumPoolSize = 4;
        long keepAliveTime = 0;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        executorService = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }
    
    public static void execute(WebCache webCache, ImageView imageView, String url, int defImgResId) {
        execute(webCache, imageView, url, defImgResId, null);
    }
    
    public static void execute(WebCache webCache, ImageView imageView, String url, int defImgResId, Callback callback) {
        // The per-request Handler binds to the calling thread's looper and the ImageView is
        // touched directly, so both need the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("BitmapLoader.execute() must be invoked from the main thread.");
        }
        
        if (null == webCache
                || TextUtils.isEmpty(url)) {
            SwitchLogger.e(TAG, "execute : webcache = " + webCache + " ; url = " + url);
            return;
        }
        
        // A relative url is put on the CDN, e.g. "img/a.jpg" becomes ServerCfg.CDN + "/img/a.jpg".
        // The final string, after the webp rewrite, keys memory, disk and the view tag, so
        // getCacheBitmap normalizes it the same way.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if(!url.startsWith("/")){
            	url = "/" + url;
            }
            url = ServerCfg.CDN + url;
        }
        url =  QiniuUtil.toWebpUrlIfSupport(url);
        
        // The placeholder is applied only when the view is bound to a different url, so
        // re-requesting the url already shown does not flash it; a resId of 0 clears the image
        // instead.
        if (imageView != null && !matchImageView(imageView, url)) {
            imageView.setTag(url);
            if (defImgResId != 0) {
                imageView.setImageResource(defImgResId);
            }
            else {
                imageView.setImageBitmap(null);
            }
        }
        
        loadBitmap(webCache, imageView, url, defImgResId, callback);
    }
    
    private static void loadBitmap(final WebCache webCache, final ImageView imageView, final String url, final int defImgResId,
            final Callback callback) {
        Bitmap bitmap = bitmapLruCache.get(url);
        
        if (bitmap != null) {
            if (callback != null) {
                callback.onSuccess(imageView, url, bitmap);
            }
            else {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            
        }
        else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOAD_BITMAP_SUCCESS: {
                            // Drops the result if the view has since been given another url; with
                            // a null view there is nothing to compare, so the result is delivered.
                            if (imageView == null || matchImageView(imageView, url)) {
                                if (callback != null) {
                                    callback.onSuccess(imageView, url, (Bitmap) msg.obj);
                                }
                                else {
                                    if (imageView != null) {
                                        imageView.setImageBitmap((Bitmap) msg.obj);
                                    }
                                }
                            }
                        }
                        break;
                        // A plain Callback gets no failure notice, and the view keeps its
                        // placeholder.
                        case LOAD_BITMAP_FAILURE: {
                            SwitchLogger.e(TAG, "load bitmap failure. url = " + url);
                            if (callback != null && callback instanceof FailCallback) {
                                ((FailCallback)callback).onFail(url);
                            }
                        }
                        break;

                        default:
                        break;
                    }
                }
            };
            executorService.execute(new BitmapFetchTask(webCache, url, handler));
        }
    }
    
    /**
     * Checks memory and then disk, with no network and no main-thread check. A disk hit is decoded
     * on the calling thread and is not added to the memory cache.
     */
    public static Bitmap getCacheBitmap(WebCache webCache, String url) {
        Bitmap bitmap = null;
        if (null == webCache
                || TextUtils.isEmpty(url)) {
            return null;
        }
        
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
        	   if(!url.startsWith("/")){
               	url = "/" + url;
               }
            url = ServerCfg.CDN + url;
        }
        
        url = QiniuUtil.toWebpUrlIfSupport(url);
        
        bitmap = bitmapLruCache.get(url);
        if (null == bitmap) {
            File file = webCache.getStorage().get(url);
            bitmap = BitmapUtil.getSuitableBitmap(file);
        }

        return bitmap;
    }
    
    /**
     * False for a null view, an empty url or a missing tag; otherwise the tag must equal the url
     * exactly.
     */
    private static boolean matchImageView(ImageView imageView, String url) {
        return imageView != null && !TextUtils.isEmpty(url) && imageView.getTag() != null && imageView.getTag().equals(url);
    }
}
