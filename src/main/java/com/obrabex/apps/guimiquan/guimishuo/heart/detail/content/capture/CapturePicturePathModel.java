/*
 * Process-wide key-value store, backed by KvStorage, that the share flow uses to map an article id
 * to the share URL made after its capture was uploaded.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

class CapturePicturePathModel {
    private static CapturePicturePathModel instance;
    private KvStorage kvStorage;

    static CapturePicturePathModel getInstance(Context context) {
        // Double-checked creation. Only the first caller's context is used, and only its
        // application context is kept, so passing an Activity does not hold on to that Activity.
        if (null == instance) {
            synchronized (CapturePicturePathModel.class) {
                if (null == instance) {
                    instance = new CapturePicturePathModel(context);
                }
            }
        }

        return instance;
    }

    private CapturePicturePathModel(Context context) {
        init(context.getApplicationContext());
    }

    private void init(Context context) {
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(100);
        strategy.setLruThreshold(20);
        kvStorage = new KvStorage(context, "heart_capture_bitmap_path", strategy);
    }

    public void commit(String key, String value) {
        kvStorage.set(key, value);
    }

    public String get(String key) {
        // Returns whatever KvStorage holds for the key; the share flow treats an empty result as
        // "not uploaded yet".
        return kvStorage.get(key);
    }
}
