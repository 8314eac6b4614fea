/*
 * Singleton holding one saved draft per user and thread type in a SolidQueue of capacity one.
 * initCacheData selects the queue by a name built from the user id and type. getCacheEntity
 * re-initialises for the given user and type before returning the head. saveCache and deleteCache
 * act on whichever queue was initialised last and do nothing before any init.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;

public class ThreadsCacheData {

    private final String TAG = ThreadsCacheData.class.getSimpleName();
    private static ThreadsCacheData postCacheData =  null;
    
    private Context context = null;
    
    private SolidQueue<ThreadsEntity> solidQueue = null;
    
    private ThreadsCacheData(){}
    
    /**
     * Lazily creates the single instance; the queue stays null until initCacheData runs.
     */
    public static ThreadsCacheData initPostCache(){
        if(postCacheData == null){
            postCacheData = new ThreadsCacheData();
        }
        return postCacheData;
    }
    
    public SolidQueue<ThreadsEntity> getSolidQueue(){
        return solidQueue;
    }
    
    public synchronized void initCacheData(Context context,String uid, int threadsType){
        this.context = context.getApplicationContext();
        SolidQueue.SolidQueueCallback<ThreadsEntity> callback = new SolidQueue.SolidQueueCallback<ThreadsEntity>() {

            @Override
            public void onAdd(ThreadsEntity element) {
                SwitchLogger.d(TAG, TAG + " init cache data on add");
            }

            @Override
            public void onRemove(ThreadsEntity element) {
                SwitchLogger.d(TAG, TAG + " init cache data on remove");
            }
        };
        String tempType = "";
            // Type 2 and unlisted types share the unsuffixed name, while 3, 4 and 5 append an
            // underscore and the type; for example, type 4 gives uid + the constant + _4.
            switch (threadsType){
            case 2:
                tempType = "";
                break;
            case 3:
            case 4:
            case 5:
                tempType = "_"+threadsType;
                break;
            default: break;
        }
        String cacheName = uid + GmqConst.SOLID_QUEUE_CACHE_THREADS_DATA + tempType;
        SwitchLogger.d(TAG, TAG + " cacheName =" + cacheName);
        // Capacity 1 keeps a single draft, and each call replaces the previous queue object.
        solidQueue = new SolidQueue<ThreadsEntity>(context,cacheName,1,callback);
    }
    
    public synchronized ThreadsEntity getCacheEntity(Activity activity, String uid, int threadsType){
        
        ThreadsEntity entity = null;
        // Re-initialising here makes the queue match this user and type before it is read.
        initCacheData(activity,uid,threadsType);
        if(solidQueue == null){
            return entity;
        }
        LinkedList<ThreadsEntity> linkEntities = solidQueue.getQueue();
        if(linkEntities!=null&&linkEntities.size() > 0){
            return entity = linkEntities.getFirst();
        }
        
        return entity;
    }
    
    public synchronized void saveCache(ThreadsEntity entity){
        if(solidQueue == null){
            return;
        }
        solidQueue.enqueue(entity);
    }
    
    public synchronized void deleteCache(ThreadsEntity entity){
        if(solidQueue == null){
            return;
        }
        // Removes the queue head whichever non-null entity is passed.
        if(entity!=null){
            solidQueue.dequeue();
        }
    }
}
