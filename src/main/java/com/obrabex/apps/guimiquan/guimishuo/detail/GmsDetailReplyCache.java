/*
 * Stores the reply draft typed into the detail page's input bar in a SolidQueue named after the
 * logged-in user's id plus a fixed cache name. The queue is built in the constructor, which needs
 * the activity. getCachedReply reads the head, addToCache enqueues and cleanCache drains the
 * queue.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.SolidQueue;

import java.util.LinkedList;

/**
 * 详情页输入栏的缓存功能
 * 
 */
public class GmsDetailReplyCache {

	/** 用于 缓存贴子信息到本地 的处理 */
	private SolidQueue<GmsPostsReplyEntity> solideQueueData;
	
	private GmsDetailActivity activity;
	
	public GmsDetailReplyCache(GmsDetailActivity activity) {
		this.activity = activity;
		initCache();
	}

	
	private void initCache() {
		// With no logged-in account uid stays empty, so every logged-out session uses a key made
		// from the constant alone.
		String uid = "";
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		Account account = loginBusiness.getAccount();
		if (account != null) {
			uid = account.getUid();
		}
		solideQueueData = new SolidQueue<GmsPostsReplyEntity>(activity, uid + GmqConst.DEAD_LIST_CACHE_REPLY_DATA, 1, null);
	}
	
	/**
	 * 获取缓存的 回复 内容
	 */
	public GmsPostsReplyEntity getCachedReply(){
		LinkedList<GmsPostsReplyEntity> linkedList = solideQueueData.getQueue();
		// A null or empty queue means no draft, and the caller gets null.
		if (linkedList != null && linkedList.size() > 0) {
			return linkedList.getFirst();
		}
		return null;
	}
	
	/**
	 * 清空所有缓存的回复
	 */
	public void cleanCache() {
		// The loop ends only once dequeue has shrunk the list getQueue returns to size 0.
		while (solideQueueData.getQueue().size() > 0) {
			solideQueueData.dequeue();
		}
	}
	
	/**
	 * 用户把内容缓存到本地
	 */
	public void addToCache(GmsPostsReplyEntity entity) {
		solideQueueData.enqueue(entity);
	}
}
