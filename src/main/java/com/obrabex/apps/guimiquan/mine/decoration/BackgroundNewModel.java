/*
 * Marks string ids as clicked and answers whether an id was clicked before. Each mark is written
 * both to an in-memory map and to a key-value store whose name is a config prefix followed by the
 * uid, so different uids keep separate marks. Lookups try the map first and then the store.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.storage.KvStorageCfg;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;

import java.util.HashMap;
import java.util.Map;

public class BackgroundNewModel {

    private KvStorage kvStorage = null;
    private Map<String, String> clickedMap = new HashMap<String, String>();
    public  BackgroundNewModel(Activity activity, String uid) {
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(1000);
        strategy.setLruThreshold(1000/10);
        kvStorage = new KvStorage(activity, KvStorageCfg.BACKGROUND_NEW_STORAGE+uid, strategy);
    }

    /**
     * Returns true only the first time an id is recorded. An id already in the map or the store
     * returns false and nothing is written.
     */
    public boolean record(String id) {
        if(isClicked(id)) {
            return false;
        }
        clickedMap.put(id, "1");
        kvStorage.set(id, "1");
        return true;
    }

    public boolean isClicked(String id) {
        if(null == kvStorage) {
            return false;
        }
        if(null != clickedMap.get(id)) {
            return true;
        }
        return null != kvStorage.get(id);
    }

}
