/*
 * Keeps one shared holder for a SolidQueue of ThreadsEntity drafts, selected by user id and post
 * category. initCacheData builds the queue name from the uid, a shared constant and a category
 * suffix, and swaps in a new queue for that name. getCacheEntity reselects the queue and returns
 * its first entry. saveCache and deleteCache act on whichever queue was selected last, so they
 * must follow a selection for the intended uid and category; before any selection they return
 * without doing anything.
 */
package com.obrabex.apps.guimiquan.threads.common;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;

/**
 * 怪话实体缓存队列
 * 
 *
 */
public class ThreadsCacheData {
    private final String TAG = ThreadsCacheData.class.getSimpleName();
    
    /**
     * Queue chosen by the latest initCacheData call; it is null until then, which makes saveCache
     * and deleteCache return early.
     */
    private SolidQueue<ThreadsEntity> solidQueue = null;
    
    private Context context = null;
    
    /**
     * Single shared instance, made on the first initPostCache call and returned by every later
     * one.
     */
    private static ThreadsCacheData postCacheData = null;
    
    private ThreadsCacheData() {
        
    }
    
    public static ThreadsCacheData initPostCache() {
        if (postCacheData == null) {
            postCacheData = new ThreadsCacheData();
        }
        return postCacheData;
    }
 
    /**
     * 缓存队列初始化
     * @param context
     */
    public synchronized void initCacheData(Context context, String uid, int postCategory) {
        
        // Stores the application context rather than the caller's, since this singleton outlives
        // any Activity passed in through getCacheEntity.
        this.context = context.getApplicationContext();
        // The callback only writes debug logs on add and remove.
        SolidQueue.SolidQueueCallback<ThreadsEntity> callback = new SolidQueue.SolidQueueCallback<ThreadsEntity>() {
            
            @Override
            public void onAdd(ThreadsEntity obj) {
                SwitchLogger.d(TAG, TAG + " init cache data on add");
            }
            
            @Override
            public void onRemove(ThreadsEntity obj) {
                SwitchLogger.d(TAG, TAG + " init cache data on remove");
            }
        };
        
        String postTopic = "";
        // Categories 3, 4 and 5 get their own suffix, while 2 and every other value share the
        // empty suffix and so share one queue. Example: uid "42" with category 4 gives cacheName
        // "42" + SOLID_QUEUE_CACHE_THREADS_DATA + "_4".
        switch (postCategory) {
        case 2:
            postTopic = "";
            break;
        case 3:
            postTopic = "_" + 3;
            break;
        case 4:
            postTopic = "_" + 4;
            break;
        case 5:
            postTopic = "_" + 5;
            break;
        default:
            postTopic = "";
            break;
        }
        String cacheUid = GmqConst.SOLID_QUEUE_CACHE_THREADS_DATA + postTopic;
        String cacheName = uid + cacheUid;
        SwitchLogger.d(TAG, TAG + " cacheName =" + cacheName);
        // A new SolidQueue replaces the previous one on every call, so the last uid and category
        // passed decide where saveCache and deleteCache act.
        solidQueue = new SolidQueue<>(this.context, cacheName, 1, callback);
    }
    
    public SolidQueue<ThreadsEntity> getSolidQueue() {
        return solidQueue;
    }

    /**
     * Selects the queue of this uid and category and returns its draft, or null if there is none.
     */
    public synchronized ThreadsEntity getCacheEntity(Activity activity, String uid, int postCategory) {
        // Reselecting here is what makes a later saveCache target this uid and category.
        initCacheData(activity, uid, postCategory);
        LinkedList<ThreadsEntity> linkEntities = solidQueue.getQueue();
        if (linkEntities != null && linkEntities.size() > 0) {
            return linkEntities.getFirst();
        }
        return null;
    }

    /**
     * Writes to the queue that the last getCacheEntity or initCacheData call selected.
     */
    public synchronized void saveCache(ThreadsEntity entity) {
        if (solidQueue == null) {
            return;
        }
        solidQueue.enqueue(entity);
    }

    /**
     * 移除缓存队列中的一项
     */
    public synchronized void deleteCache(ThreadsEntity currentCache) {
        if (solidQueue == null) {
            return;
        }
        if (currentCache == null) {
            return;
        }
        // currentCache only gates the call; dequeue takes no argument, so the queue, not the
        // passed entity, decides which item leaves.
        solidQueue.dequeue();
    }
}
