/*
 * Keeps one draft post per user in a stored queue, whose name is the user id followed by a fixed
 * constant. getCacheEntity rebuilds the queue for the given user and returns its head without
 * removing it. saveCache adds a draft to the queue. deleteCache removes the draft's local picture
 * files and then dequeues. The singleton, the queue and the context are shared state, and
 * saveCache and deleteCache do nothing until initCacheData has run at least once.
 */
package com.obrabex.apps.guimiquan.post;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.LinkedList;
import java.util.List;

public class PostCacheData {

	/**
	 * Created on first call to initPostCache; the public constructor can still make separate
	 * instances, each with its own queue.
	 */
	private static PostCacheData postCacheData;
	private final String TAG = PostCacheData.class.getSimpleName();

	/**
	 * Null until initCacheData runs; saveCache and deleteCache return without effect while it is
	 * null.
	 */
	private SolidQueue<PostEntity> solidQueue = null;
	/**
	 * Application context taken from the activity given to initCacheData; deleteCache uses it to
	 * resolve the picture directory.
	 */
	private Context activity = null;
	
	public PostCacheData(){
		super();
	}

	public static PostCacheData initPostCache(){
		if(postCacheData == null){
			postCacheData = new PostCacheData();
		}
		return postCacheData;
	}

	public SolidQueue<PostEntity> getSolidQueue(){
		return solidQueue;
	}

	
	//队列初始化
	public void initCacheData(Activity activity,String uId){
		this.activity = activity.getApplicationContext();
		SolidQueue.SolidQueueCallback<PostEntity> callback = new SolidQueue.SolidQueueCallback<PostEntity>() {
			@Override
			public void onAdd(PostEntity el) {
				SwitchLogger.d(TAG, TAG + " init cache data on add");
			}
			@Override
			public void onRemove(PostEntity el) {
				SwitchLogger.d(TAG, TAG + " init cache data on remove");
			}
		};
		// Every call builds a new queue object that replaces the previous one, so the last user id
		// passed decides which stored queue all later calls use.
		solidQueue = new SolidQueue<PostEntity>(activity, uId+GmqConst.SOLID_QUEUE_CACHE_POST_DATA, 1, callback);
	}

	//获取某条缓存数据
	public PostEntity getCacheEntity(Activity activity,String uId){
		// Re-initialises on each read so the head comes from the given user's queue, not from
		// whichever user was set last.
		initCacheData(activity, uId);
		if(solidQueue == null){
			return null;
		}
		PostEntity cacheEntity  = null;
		LinkedList<PostEntity>pq = solidQueue.getQueue();
		if(pq!=null && pq.size() > 0){
			cacheEntity = pq.getFirst();
		}
		return cacheEntity;
	}

	//保存缓存数据
	public void saveCache(PostEntity cache){
		if(solidQueue == null){
			return;
		}
		solidQueue.enqueue(cache);
	}


	//删除发帖缓存
	public void deleteCache(PostEntity entity){
		if(solidQueue == null){
			return;
		}
		if(entity == null){
			return;
		}
		List<String>filePathList = entity.getFilePathList();
		if(filePathList.size() > 0){
			LocalPicMgr mgr = LocalPicMgr.instance();
			String dirPath = mgr.initDir(activity);
			if(dirPath==null){
				dirPath = "";
			}
			// Files are deleted only when the draft lists paths and the picture directory resolves
			// to a non-empty path; the dequeue below runs in every case that passes the two null
			// checks.
			if (!dirPath.equals("")) {
				PostCommonModel.getInstance().deleteFile(dirPath,filePathList,null);
			}
		}
		// dequeue takes no argument, so which entity was passed in only affects the file deletion
		// above.
		solidQueue.dequeue();
	}

}
