/*
 * Key-value store kept in one private SharedPreferences file per app id. Each value is a MetaData
 * serialized to a string that carries its create, update and touch times. Writes stamp these
 * times, reads parse the string back, and deleteLruKey ranks entries by touch time to remove the
 * least recently touched ones.
 */
package com.obrabex.apps.guimiquan.common.kvstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class Storage {
    private static final String LOG_TAG = "Storage";    
    private SharedPreferences _sharePreferences;
    
    public Storage(Context context, final String appid) {
        // Each app id gets its own preferences file; for example, app id "a1" uses the file
        // "kv_a1".
        String storageName = "kv_" + appid;

        _sharePreferences = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
    }
    
    /**
     * update touch time of key
     * @param key
     * @return
     */
    public boolean updateTouchTime(final String key) {
        // A key with nothing stored returns false and writes nothing; otherwise only the touch
        // time changes and the record is written back.
        MetaData meta = read(key);
        if (meta==null) return false;;
        meta.setTouchTime(System.currentTimeMillis());
        write(meta);
        return true;
    }
    
    private void write(MetaData meta) {
        
        SharedPreferences.Editor editor = _sharePreferences.edit();
        
        String msg = meta.getDataMsg();
        // A record with no serialized form leaves the stored value as it was.
        if (msg==null){
            log(LOG_TAG, "write fail with null msg");
            return;
        }
        // commit() writes to disk before it returns; its boolean result is not checked.
        editor.putString(meta.getKey(), msg).commit();
    }
    
    /**
     * read value from shared preferences
     * @param key key name
     * @return meta data, or null if nothing is stored
     */
    private MetaData read(String key) {
        MetaData meta = null;
        
        // An absent key comes back as the empty default, and the length check then returns null
        // without attempting a parse.
        String metaData = _sharePreferences.getString(key, "");
        
        if (metaData!=null && metaData.length()>0)
        {   
            meta = MetaData.createFromJson(key, metaData);
        }
        return meta;
    }
    
    /**
     * All three times are set to now, then the creation time is copied back from an existing
     * record. For example, a key created at 100 and set again at 500 keeps create 100, with update
     * and touch at 500.
     */
    public boolean set(MetaData meta) {
        MetaData prevMeta = read(meta.getKey());
        long now = System.currentTimeMillis();
        meta.setUpdateTime(now);
        meta.setTouchTime(now);
        meta.setCreateTime(now);
        if (prevMeta!=null && prevMeta.exist()) {
            meta.setCreateTime(prevMeta.getCreateTime());
        }
        write(meta);
        return true;
    }
    
    /**
     * get meta data use key
     * @param key key name
     * @return meta data (meta.exist() == true)
     *         no data found (meta.exist() == false)
     */
    public MetaData get(String key) {
        // Never returns null: a missing key yields a new MetaData for that key, which reports
        // exist() as false.
        MetaData ret = read(key);
        if (ret == null) {
            ret = new MetaData(key);
        }
        return ret;
    }   
    
    public boolean delete(String key) {
        
        SharedPreferences.Editor editor = _sharePreferences.edit();
        editor.remove(key);
        editor.commit();
        
        return true;
    }
    
    /**
     * All removals share one editor and one commit, so they are saved in a single write.
     */
    public boolean delete(String[] keyList) {
        
        SharedPreferences.Editor editor = _sharePreferences.edit();
        for (String item : keyList)
            editor.remove(item);
        editor.commit();
        return true;
    }
    
    public void deleteAll(){
    	_sharePreferences.edit().clear().commit();
    }
    
    /**
     * Counts every stored key, including values that would not parse as MetaData.
     */
    public int getDbSize() {
        
        Map<String, ?> keys = _sharePreferences.getAll();
        int size = keys.size();
        return size;
    }
    
    
    public void deleteLruKey(int num) {
        log(LOG_TAG, "deleteLruKey with num="+num);

        // Zero or negative counts leave the store untouched.
        if (num<=0) return;
        
        Map<String, ?> allContents = _sharePreferences.getAll();
        
        List<MetaData> metaList = new ArrayList<MetaData>();
        for(Map.Entry<String, ?> entry : allContents.entrySet()) {
            MetaData meta = MetaData.createFromJson(entry.getKey(), (String)entry.getValue());
            // Values that do not parse are left out of the ranking and are not deleted below,
            // unless the whole file is cleared.
            if (meta != null) {
                metaList.add(meta);
            }
        }   
        
        // If num covers every parsed entry, the whole file is cleared, which also drops any
        // entries that did not parse.
        if (metaList.size()<=num) {
            log(LOG_TAG, "deleteLruKey with num="+num+",list size = "+metaList.size());

            deleteAll();
            return;
        }
        

        // Sorting by ascending touch time puts the least recently touched first. For example,
        // touch times 30, 10, 20 sort to 10, 20, 30, and num=2 deletes the keys with 10 and 20.
        Collections.sort(metaList, new Comparator<MetaData>() {
            public int compare(MetaData arg0, MetaData arg1) {
                if (arg0.getTouchTime() > arg1.getTouchTime())
                    return 1;
                if (arg0.getTouchTime() == arg1.getTouchTime())                
                    return 0;
                return -1;
            }
        });

                
        SwitchLogger.d(LOG_TAG, "delete num:="+num);
        // At this point num is smaller than the list size, so get(i) stays in range.
        String keyToDelete[] = new String[num];
        for (int i=0;i<num;++i) {
        	keyToDelete[i] = metaList.get(i).getKey();
        }
        delete(keyToDelete);
    }
    
    private void log(String tag, String msg) {
    }

}
