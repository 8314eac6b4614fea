/*
 * Remembers, per pregnancy week, whether the baby-growth push was sent, as string flags in a
 * KvStorage. A logged-in user gets a store whose name ends in their uid, so flags stay apart per
 * account, while logged-out use goes to the base name.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.alarm;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;

public class BabyGrowthAlarmTriggerStorage {
    private KvStorage kvStorage;
    public BabyGrowthAlarmTriggerStorage(Context context) {
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(100);strategy.setLruThreshold(50);
        if(PregnancyLoginBussiness.isLogon()) {
            kvStorage = new KvStorage(context, "PREGNANCY_BABY_GROWTH_PUSH_STORAGE" + PregnancyLoginBussiness.getUid(), strategy);
        } else {
            kvStorage = new KvStorage(context, "PREGNANCY_BABY_GROWTH_PUSH_STORAGE", strategy);
        }
    }

    public boolean hasPush(int onWeek) {
        String key = "key_has_push_" + onWeek;
        // setHasPush writes String.valueOf(true); Boolean.valueOf returns true only for that text,
        // ignoring case, so any other stored value reads as not pushed.
        return Boolean.valueOf(kvStorage.get(key));
    }

    public void setHasPush(int onWeek) {
        String key = "key_has_push_" + onWeek;
        kvStorage.set(key, String.valueOf(true));
    }

    public void reset() {
        kvStorage.clear();
    }
}
