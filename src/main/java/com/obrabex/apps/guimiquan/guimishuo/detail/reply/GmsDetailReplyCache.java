/*
 * Keeps reply entities in a SolidQueue whose name joins the logged-in user's id with a constant.
 * The queue is built once in the constructor, from whatever account is current at that moment.
 * getCachedReply reads the head of the queue, addToCache enqueues, and cleanCache dequeues until
 * the queue is empty.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.SolidQueue;

import java.util.LinkedList;

public class GmsDetailReplyCache {
    
    private Activity activity;
    private SolidQueue<GmsPostsReplyEntity> solideQueueData;
    
    public GmsDetailReplyCache(Activity activity) {
        this.activity = activity;
        
        initCache();
    }
    
    private void initCache() {
        Account account = LoginBusiness.getInstance().getAccount();
        // With no account the uid stays empty, so the cache name is the constant alone.
        String uid = "";
        if(null != account) {
            uid = account.getUid();
        }
            
        String postsCacheName = uid + GmqConst.DEAD_LIST_CACHE_REPLY_DATA;
        solideQueueData = new SolidQueue<GmsPostsReplyEntity>(activity,
                postsCacheName, 1, null);
    }
    
    public GmsPostsReplyEntity getCachedReply() {
        GmsPostsReplyEntity result = null;
        LinkedList<GmsPostsReplyEntity> replyList = solideQueueData.getQueue();
        // Returns null when the queue is null or empty. Otherwise it returns the oldest entry
        // without removing it.
        if (null != replyList && replyList.size() > 0) {
            result = replyList.getFirst();
        }
        return result;
    }
    
    public void cleanCache() {
        // Re-reads the queue size on every pass, so the loop ends only once dequeue has emptied
        // it.
        while(solideQueueData.getQueue().size() > 0) {
            solideQueueData.dequeue();
        }
    }
    
    public void addToCache(GmsPostsReplyEntity replyEntity) {
        solideQueueData.enqueue(replyEntity);
    }
    
}
