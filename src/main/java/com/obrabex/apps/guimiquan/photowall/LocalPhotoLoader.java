/*
 * Loads bitmaps from file paths. A path already in the cache is returned at once; any other path
 * returns null and is decoded to a downsampled copy on a two-thread pool, then delivered through a
 * Handler to the caller's callback. Decoded bitmaps go into an LruCache sized to one eighth of the
 * heap, counted in kilobytes. cancelTask stops pending decodes and drops the pool, so the next
 * execute builds a new one. shutdown does the same and also empties the cache.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class LocalPhotoLoader {

    private LruCache<String, Bitmap> imageLruCache = null;
    private ExecutorService imageThreadPool = null;

    public LocalPhotoLoader() {
        // Heap limit in kilobytes; with a 256 MB heap this gives 262144, so cacheSize is 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        imageLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size is in kilobytes to match the cache budget, e.g. an 800-row RGB_565 bitmap
                // 1000 pixels wide has 2000 row bytes, counting 2000*800/1024 = 1562.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Pool is made on first use, and made again after cancelTask has set it to null.
     */
    private ExecutorService initImageThreadPool() {
        if (imageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (imageThreadPool == null) {
                    imageThreadPool = Executors.newFixedThreadPool(2);
                }
            }
        }
        return imageThreadPool;
    }

    /**
     * The result is synchronous only on a cache hit. On a miss this returns null, and the callback
     * later receives the bitmap, which is null if decoding failed. The Handler binds to the
     * calling thread's Looper, so the callback runs on that thread. Any exception is printed and
     * null is returned.
     */
    public Bitmap execute(final String imagePath, final int reqWidth, final int reqHeight, final Callback callback) {
        try {
            Bitmap bitmap = getImageFromCache(imagePath);
            if (bitmap != null) {
                return bitmap;
            } else {
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        callback.onLoadComplete(imagePath, (Bitmap)msg.obj);
                    }
                };
                initImageThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = decodeSampledBitmapFromFile(imagePath, reqWidth, reqHeight);
                        Message msg = handler.obtainMessage();
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                        // Caching happens after the message is sent, so two quick requests for one
                        // path can both decode.
                        addImageToCache(imagePath, bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addImageToCache(String key, Bitmap value) {
        // Keeps the first bitmap stored for a key, and ignores failed (null) decodes.
        if (imageLruCache.get(key) == null && value != null) {
            imageLruCache.put(key, value);
        }
    }

    private Bitmap getImageFromCache(String key) {
        return imageLruCache.get(key);
    }

    /**
     * shutdownNow interrupts running decodes and discards queued ones. Messages that were already
     * sent are still delivered to their callbacks.
     */
    public synchronized void cancelTask() {
        SwitchLogger.e("LocalImageLoader", "cancelTask()");
        if (imageThreadPool != null) {
            imageThreadPool.shutdownNow();
            imageThreadPool = null;
        }
    }

    public void shutdown() {
        SwitchLogger.e("LocalImageLoader", "shutdown()");
        cancelTask();
        if (imageLruCache != null) {
            imageLruCache.evictAll();
        }
    }

    /**
     * Two passes: a bounds-only decode fills outWidth and outHeight for the sample-size math, then
     * the real decode uses RGB_565 at 2 bytes per pixel.
     */
    private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inInputShareable = true;
        options.inPurgeable = true;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    /**
     * Only the larger side is compared with reqWidth. For 4000x3000 and a 400x400 request, ratio
     * is 1.33, rh is 7.5 and rw is 10, giving 10. A 6000x1000 panorama has ratio 6, so it takes
     * the smaller ratio, ceil(2.5) = 3. Sides over 10000 use bigSide/1000, so 12000 gives 12.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int result = 1;

        int bigSide = Math.max(width, height);
        float ratio = width * 1.0f / height;
        if (bigSide > 10000) {
            result = bigSide / 1000;
        }
        else if (bigSide > reqWidth) {
            float rh = height * 1.0f / reqHeight;
            float rw = width * 1.0f / reqWidth;
            if (ratio > 0.33f && ratio < 3.0f) {
                result = (int)Math.ceil(Math.max(rh, rw));
            }
            else {
                result = (int)Math.ceil(Math.min(rh, rw));
            }
        }
        // Floors the result at 1 for images already within the requested size.
        result = Math.max(result, 1);

        return result;
    }

    /**
     * Called on the thread that called execute, with a null bitmap when decoding failed.
     */
    public interface Callback {
        void onLoadComplete(String path, Bitmap bitmap);
    }
}
