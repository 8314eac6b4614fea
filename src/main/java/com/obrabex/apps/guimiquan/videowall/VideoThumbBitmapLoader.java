/*
 * Loads video thumbnails on a small thread pool and keeps them in a memory cache keyed by file
 * path, shared through one process-wide instance. A cache hit calls back at once on the caller's
 * thread. On a miss, a pool thread creates the thumbnail and posts it to a handler made on the
 * calling thread, which delivers the callback. cancelTask discards the pool, and the next execute
 * lazily builds a new one; shutdown also empties the cache.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoThumbBitmapLoader {
    private static VideoThumbBitmapLoader videoThumbBitmapLoader;
    private static ExecutorService imageThreadPool = null;
    private static LruCache<String, Bitmap> imageLruCache = null;
    
    public static VideoThumbBitmapLoader getInstance() {
        if (videoThumbBitmapLoader == null) {
            synchronized (VideoThumbBitmapLoader.class) {
                if (videoThumbBitmapLoader == null) {
                    videoThumbBitmapLoader = new VideoThumbBitmapLoader();
                }
            }
        }
        return videoThumbBitmapLoader;
    }
    
    private VideoThumbBitmapLoader() {
        // Cache capacity is an eighth of the heap limit, counted in KB; a 256 MB limit gives
        // 32768.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        imageLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each bitmap is weighed in KB to match that capacity unit; a 512x384 ARGB_8888
                // bitmap weighs 512*4*384/1024 = 768.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }
    
    private ExecutorService initImageThreadPool() {
        if (imageThreadPool == null) {
            synchronized (VideoThumbBitmapLoader.class) {
                if (imageThreadPool == null) {
                    imageThreadPool = Executors.newFixedThreadPool(3);
                }
            }
        }
        return imageThreadPool;
    }
    
    public void execute(final String videoDataPath, final IVideoThumbBitmapLoaderCallback callback) {
        // An empty or null path returns without ever calling back.
        if (TextUtils.isEmpty(videoDataPath)) {
            return;
        }
        
        try {
            Bitmap bitmap = getImageFromCache(videoDataPath);
            if (bitmap != null) {
                callback.onLoadComplete(videoDataPath, bitmap);
            } else {
                // This handler is bound to the calling thread, which needs a Looper; the adapters
                // call from the main thread, so callbacks can touch views there.
                final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        callback.onLoadComplete(videoDataPath, (Bitmap) msg.obj);
                    }
                };
                initImageThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoDataPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        // The result is posted before it is cached, and a null thumbnail is still
                        // delivered, leaving the callback to ignore it.
                        handler.obtainMessage(1, bitmap).sendToTarget();
                        addImageToCache(videoDataPath, bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * shutdownNow interrupts running loads and drops queued ones, and clearing the field makes the
     * next execute create a fresh pool.
     */
    public synchronized void cancelTask() {
        if (imageThreadPool != null) {
            imageThreadPool.shutdownNow();
            imageThreadPool = null;
        }
    }
    
    public void shutdown() {
        cancelTask();
        if(imageLruCache != null) {
            imageLruCache.evictAll();
        }
    }
    
    private Bitmap getImageFromCache(String imagePath) {
        return imageLruCache.get(imagePath);
    }
    
    private void addImageToCache(String imagePath, Bitmap bitmap) {
        // Skips null thumbnails, and keeps the first bitmap stored for a path when two loads
        // finish for it.
        if(imageLruCache.get(imagePath) == null && bitmap != null) {
            imageLruCache.put(imagePath, bitmap);
        }
    }

    public interface IVideoThumbBitmapLoaderCallback {
        void onLoadComplete(String path, Bitmap bitmap);
    }
}
