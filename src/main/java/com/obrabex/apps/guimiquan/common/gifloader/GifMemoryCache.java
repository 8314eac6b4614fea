/*
 * Keeps recently used GIF drawables by URL in LRU order, each behind a soft reference so the
 * runtime can reclaim it under memory pressure.
 */
package com.obrabex.apps.guimiquan.common.gifloader;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

class GifMemoryCache {
    private final LruCache<String, SoftReference<Drawable>> lruDrawableMemoryCache;
    
    public GifMemoryCache() {
        // With LruCache's default entry size of one, the limit counts entries: putting a 21st key
        // evicts the least recently used.
        lruDrawableMemoryCache = new LruCache<String, SoftReference<Drawable>>(20);//最多缓存20个GIF动画
    }
    
    public boolean put(String key, Drawable drawable) {
        if (TextUtils.isEmpty(key) || null == drawable) {
            return false;
        }
        
        synchronized (lruDrawableMemoryCache) {
            SoftReference<Drawable> tmp = new SoftReference<Drawable>(drawable);
            lruDrawableMemoryCache.put(key, tmp);
        }
        return true;
    }

    public Drawable get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SoftReference<Drawable> ref = lruDrawableMemoryCache.get(key);
        if (null != ref && ref.get() != null) {
            return ref.get();
        }
        // Reached for an unknown key or for a reference the runtime has cleared. Removing the dead
        // entry frees its slot among the 20.
        lruDrawableMemoryCache.remove(key);
        return null;
    }
    
    public boolean clear() {
        lruDrawableMemoryCache.evictAll();
        return true;
    }
}
