/*
 * Keeps a per-login queue of posts waiting to be published, stored through a DeadList, and runs
 * one publish at a time. publish marks the entity and sorts the queue by time. It then either
 * sends the text directly or first uploads local files through FileUploader and sends the text
 * once the last file succeeds. Each upload progress event restarts a 60-second Timer whose expiry,
 * like an upload failure, goes through the Handler to notifyFailed; article posts (type 6) are
 * saved to drafts on failure. Registered observers hear of create, progress, success, failure and
 * deletion. init must run with a non-empty login id before publish, because context and the list
 * are only set there.
 */
package com.obrabex.apps.guimiquan.threads.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftNotSyncModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftPageStatusModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.publish.PublishUtil;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.video.VideoStorageUtil;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishCenter {
	
	private static final String TAG = PublishCenter.class.getSimpleName();
	
    /**
     * Built lazily by getInstance and dropped by clean; a fresh instance has no login id, so init
     * loads its list again.
     */
    private static PublishCenter instance;
	
    private Context context;
    /**
     * Set by publish and read by every upload and send callback; publish refuses a second call
     * while isPublishing is true, so it stays fixed for one publish.
     */
    private ThreadsEntity targetEntity; // 需要发布的贴子实体类

    /**
     * Cleared by notifyFailed, by the success and ret 188 paths of publishText, and when
     * attachment files are missing.
     */
    private boolean isPublishing = false; // 是否正在发布贴子
    /**
     * Queued posts of the current login, stored under a key built from the login id and kept
     * sorted by ascending time in publish.
     */
    private DeadList<ThreadsEntity> list;
    
    private String loginId;
    
    private ThreadsComparator comparator;
    
    private FileUploader fileUploader;
    
    private Timer uploadCheckTimer;
    
    private List<IObserver> observerList = new ArrayList<IObserver>();
    
    public synchronized static PublishCenter getInstance() {
        if( instance == null ) {
            instance = new PublishCenter();
        }
        return instance;
    }
    
    /**
     * Does nothing for a null or empty login id or when the same login id is already loaded; a
     * different login id rebuilds the comparator and list.
     */
    public synchronized void init(Context context, String loginId) {
        if(loginId == null || loginId.length() <= 0) {
            return;
        }
        if(this.loginId != null && this.loginId.equals(loginId)) {
            return;
        }
        comparator = new ThreadsComparator();
        this.context = context;
        this.loginId = loginId;
        list = new DeadList<ThreadsEntity>(context, "threads_index_list_" + loginId, 10, null);
        // Walks backwards so removing index i does not shift entries still to visit; type 6
        // entries are dropped and the rest reset from the publishing status 1 to 0.
        for (int i = list.size() - 1; i >= 0; i--) {
			if (list.getList().get(i).getThreadsType() == 6) {
				list.remove(i);
			} else {
				list.getList().get(i).setStatus(0);
			}
		}
    }

    public List<ThreadsEntity> getList() {
        return list.getList();
    }
    
	/**
	 * Returns false without queuing when offline or while another post is publishing; otherwise it
	 * returns true at once and the outcome reaches observers later. A post already in the list is
	 * a republish and gets a fresh time, which sorts it last; a new one is appended and announced
	 * with onCreate.
	 */
	public synchronized boolean publish(ThreadsEntity entity) {
		if(!NetUtil.isConnected(context)) {
			GmqTip.show(context, R.string.network_unavailable);
			return false;
		}
		if(isPublishing) {
			GmqTip.show(context, "有一个帖子正在发布中，请稍后");
			return false;
		}
		isPublishing = true;
		this.targetEntity = entity;
		
		if(list.getList().contains(entity)) {
			isRePublish = true;
			entity.setTime(System.currentTimeMillis());
		} else {
			list.add(entity);
			notifyCreate(entity);
		}
		Collections.sort(list.getList(), comparator);
		targetEntity.setStatus(1);
		// Already uploaded video info, or image info on a non-video post, skips uploading;
		// otherwise files are uploaded when there are local paths or a non-blank video path.
		// Example: type 4 with two paths and empty image info goes to publishAttachment.
		if (!TextUtils.isEmpty(targetEntity.getVideoInfo())) { //已有上传好的视频信息时直接发帖
			publishText();
		} else if (!TextUtils.isEmpty(targetEntity.getImagesInfo()) && targetEntity.getThreadsType() != 5) { //已有上传好的图片信息时直接发帖
			publishText();
		} else {
			if (entity.getFilePathList().size() > 0 || (entity.getVideoPostEntity() != null && entity.getVideoPostEntity().getVideoPaht() != null && !entity.getVideoPostEntity().getVideoPaht().trim().equals(""))) {
				//先上传附件
				publishAttachment();
			} else {
				publishText();
			}
		}
		
		return true;
	}
	
	
	/**
	 * Set when publish gets an already queued post; success counts a repeat-post stat and resets
	 * it, and every failure path resets it.
	 */
	private boolean isRePublish = false;
	private void publishAttachment() {
		ArrayList<File> fileList = getAttachmentUri(targetEntity);
		// Null means a local file or the video data is gone, so the post leaves the queue and
		// observers get onDelete.
		if (fileList == null) {
			GmqTip.show(context, "帖子内容已被手动删除，请重新发帖");
			notifyDelete(targetEntity);
			isPublishing = false;
			isRePublish = false;
			return;
		}
		
		final int attachmentSize = fileList.size();
		final JSONArray imageInfoArray = new JSONArray();
		// Splits 97 percent evenly with integer division: 3 files give 32 each, so progress tops
		// out at 96.
		int unitPer = 97 / attachmentSize;
		final int percentPerAttachment = unitPer;
		// Index-to-path map with the prefix from PublishUtil.addFilePrefix, matched against the
		// "filename" entries of article content.
		final Map<Integer, String> originPathMap = new HashMap<Integer, String>();
		for (int i = 0; i < fileList.size(); i++) {
			originPathMap.put(i, PublishUtil.addFilePrefix(fileList.get(i).getAbsolutePath()));
		}
		fileUploader = new FileUploader(context,
				"attachment", fileList, new FileUploader.UploadCallback() {
			
			// Called per finished file. For type 5 the last index is the video and its result
			// becomes the video info, while the cover before it joins the image array; type 4 adds
			// sticker ids; type 6 rewrites the content and the uploading draft.
			@Override
			public void onSuccess(int index, String origin, String result) {
				// The file finished, so the watchdog for it is no longer needed.
				canclUploadTimer();
				try {
					if (index == attachmentSize - 1 && targetEntity.getThreadsType() == 5) { //最后一个如果是视频
						targetEntity.setVideoInfo(result);
					} else if (targetEntity.getThreadsType() == 4) {
						JSONObject imageInfo = new JSONObject(result);
						imageInfo = addStickerIdToJson(imageInfo, index);
						imageInfoArray.put(imageInfo);
					} else if (targetEntity.getThreadsType() == 6) {
						String oldPath = originPathMap.get(index);
						//替换content中图片的文件名
						String content = replaceFilename(oldPath, targetEntity.getPostContent(), origin, result);
						targetEntity.setPostContent(content);
						//同步更新正在上传的草稿内容
						PostDraftEntity postDraftEntity =  PostDraftPageStatusModel.getUploadingDraft();
						if (postDraftEntity != null) {
							postDraftEntity.setContentJson(content);
						}
						JSONObject imageInfo = new JSONObject(result);
						imageInfoArray.put(imageInfo);
					} else {
						JSONObject imageInfo = new JSONObject(result);
						imageInfoArray.put(imageInfo);
					}
				} catch (JSONException e) {
					SwitchLogger.e(TAG, "图片信息生成出错");
				}
				
				// The text is sent only when the callback for the last index arrives, after
				// storing the collected image info for non-article posts.
				if(index == attachmentSize - 1) {
					if (targetEntity.getThreadsType() != 6) { //文章的图片信息保存在content中，这里不更新
						targetEntity.setImagesInfo(imageInfoArray.toString());
					}
					publishText();
				}
			}
			
			@Override
			public void onProgress(int index, double value) {
				canclUploadTimer();
				// Replaces the watchdog on every progress event: 60 seconds without further
				// progress or success cancels the upload and posts TERMINAL_UPLOAD_TASK from the
				// Timer thread to the Handler.
				uploadCheckTimer = new Timer();
		        uploadCheckTimer.schedule(new TimerTask() {
		            
		            @Override
		            public void run() {
		            	fileUploader.cancel();
		            	handler.sendEmptyMessage(TERMINAL_UPLOAD_TASK);
		            }
		        }, 60000L);
				// Example: 3 files at 32 each, index 1 at value 0.5 gives 32 + 16 = 48.
				int currentAttachmentPercent = index * percentPerAttachment;
				int unitAttachmentPercent = percentPerAttachment;
				int currentPercent = (int) (currentAttachmentPercent + value * unitAttachmentPercent);
				notifyProgress(targetEntity, currentPercent);
			}
			
			@Override
			public void onFailed(int index, int ret) {
				SwitchLogger.e(TAG, "上传附件失败,code=" + ret);
				// UPLOAD_FAILED is handled by the Handler's default branch, which also stops the
				// watchdog.
				handler.sendEmptyMessage(UPLOAD_FAILED);
			}

			@Override
			public void onCancel(int index) {
				SwitchLogger.e(TAG, "取消上传附件");
			}
		});
		if(targetEntity.getThreadsType() == 5) {
			// The uploader gets the larger of the video's height and width.
			int n = Math.max(targetEntity.getVideoPostEntity().getVideoHeight(),targetEntity.getVideoPostEntity().getVideoWidth());
			fileUploader.setVideoInfo(n);
		}
		
		fileUploader.execute();
	}
	
	/**
	 * Parses content as JSON with a "body" array and, for each "img" item whose filename equals
	 * oldPath, sets newPath and the "size" read from result. An empty oldPath returns the content
	 * re-serialized; a missing body or size throws JSONException.
	 */
	public static String replaceFilename(String oldPath,String content,String newPath, String result) throws JSONException{
		JSONObject jsonObj = new JSONObject(content);
		JSONArray subArray = jsonObj.getJSONArray("body");
		if (TextUtils.isEmpty(oldPath)) return jsonObj.toString();
		for (int i = 0; i < subArray.length(); i++) {
			JSONObject item = subArray.getJSONObject(i);
			String type = item.getString("type");
			if (type.equals("img")) {
				String filePath = item.getString("filename");
				if (oldPath.equals(filePath)) {
					item.put("filename", newPath);
					item.put("size", new JSONObject(result).getInt("size"));
				}
			}
			
		}
		return jsonObj.toString();
	}
	
	/**
	 * Adds a "sticker" array holding the sticker ids kept for this attachment index; with no ids
	 * the JSON is returned unchanged.
	 */
	private JSONObject addStickerIdToJson(JSONObject jsonObject, int index) throws JSONException {
		JSONArray stickerIdArray = new JSONArray();
		List<String> stickerIdList = targetEntity.getStickerIdList().get(index);
		if(stickerIdList == null || stickerIdList.size() == 0) {
			return jsonObject;
		} else {
			for(String id : stickerIdList) {
				stickerIdArray.put(id);
			}
			jsonObject.put("sticker", stickerIdArray);
		}
		return jsonObject;
	}
	
	private void canclUploadTimer() {
		if (null != uploadCheckTimer) {
			uploadCheckTimer.cancel();
		}
	}
	/** 获取发帖附件的文件列表，视频帖在末尾依次加入视频封面和视频文件 */
	private ArrayList<File> getAttachmentUri(ThreadsEntity entity) {
		ArrayList<File> attachmentUriList = new ArrayList<File>();
		for (int i = 0, n = entity.getFilePathList().size(); i < n; i++) {
			File file = new File(entity.getFilePathList().get(i));
			// Any missing local file aborts the whole list with null.
			if(!file.exists()) {
				return null;
			}
			attachmentUriList.add(file);
		}
		if (targetEntity.getThreadsType() == 5) {
			if (targetEntity.getVideoPostEntity() == null) {
				return null;
			}
			File videoFile = null;
			//上传视频封面
			File uploadFile = new File(targetEntity.getVideoPostEntity().getPreviewpath());
			// A missing cover is replaced by the default drawable written to a new unique preview
			// file, so a video post still uploads a cover.
			if (!uploadFile.exists()) {//上传默认图片
			    String videoPreviewFilename = VideoStorageUtil.createPreviewFileUnique(context);
			    Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_preview_default);
			    BitmapUtil.saveBitmapToFile(defaultBitmap,videoPreviewFilename);
			    uploadFile = new File(videoPreviewFilename);
			}
			attachmentUriList.add(uploadFile);
			//获取视频文件
			videoFile = new File(targetEntity.getVideoPostEntity().getVideoPaht());
			if (!videoFile.exists()) {
				return null;
			}
			attachmentUriList.add(videoFile);
		}
		
		return attachmentUriList;
	}
	
	/**
	 * Both messages end in the same failure handling on the Handler's thread, away from the Timer
	 * thread; the default branch also cancels the watchdog, which the terminal case does not need
	 * since its timer already fired.
	 */
	private Handler handler = new Handler() {
		public void  handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TERMINAL_UPLOAD_TASK:
				SwitchLogger.e(TAG, "终止上传");
				if (targetEntity.getThreadsType() == 6) {
					saveToDraft();
					if (context != null) {
						Toast.makeText(context, "文章发布失败，请前往草稿箱查看", Toast.LENGTH_LONG).show();
					}
				} else {
					GmqTip.show(context, "发帖失败~ 请重试!");
				}
				notifyFailed(targetEntity);
				break;
			default:
				canclUploadTimer();
				if (targetEntity.getThreadsType() == 6) {
					saveToDraft();
					if (context != null) {
						Toast.makeText(context, "文章发布失败，请前往草稿箱查看", Toast.LENGTH_LONG).show();
					}
				} else {
					GmqTip.show(context, "发帖失败~ 请重试!");
				}
				notifyFailed(targetEntity);
				break;
			}
		};
	};
	
	private void publishText() {
		// On success: shows a tip with the score, records stats, drops the post and its local
		// files, notifies observers, clears the flags, refreshes drafts and stores the time of an
		// anonymous post.
		ThreadsModel.getInstance().sendAddThreads(context, targetEntity, new PostCommonCallbacks.ThreadsAddCallback() {
			
			@Override
			public void onThreadsSuccess(int score,PostItemBaseEntity jsonData) {
				if(score != 0) {
					GmqTip.show(context,"发帖成功，获得" + score + "积分！");
				} else {
					GmqTip.show(context, R.string.publish_post_success);
				}				
				reportPostSucc(targetEntity);
				//MTA统计
				int size = targetEntity.getAtFriendsList() == null ? 0 : targetEntity.getAtFriendsList().size();
				postAtFriendsMta(size);
				//新MTA，记录贴子的发布成功数（各种类型）
				postNewMta(targetEntity);
				
				// Removes the post from the queue before observers get onSuccess.
				deleteInternal();
				
				notifySuccess(targetEntity, jsonData);

				isPublishing = false;

				if (isRePublish) {
					MtaNewCfg.count(context, "v330_postrepeat_successtime");
					isRePublish = false;
				}
				
				PostDraftPageStatusModel.setNeedRefresh(true);//通知草稿箱做同步。
				PostDraftPageStatusModel.refresh();
				if (targetEntity.getAnoymous().equals("1")) {
					SharedPerferencesUtils.initPerferencesUtils(context).savePostThreadsAnoymousTime(System.currentTimeMillis());
				}
			}
			
			@Override
			public void onThreadsFail(int ret) {
				SwitchLogger.e(TAG, "发布帖子失败，ret =" + ret);
				// Code 188 is treated as already published: the post and its files are deleted and
				// a success tip is shown, with no failure notice.
				if(ret == 188) {
					delete(targetEntity);
					GmqTip.show(context, "帖子发布成功，请刷新列表查看");
					isPublishing = false;
					isRePublish = false;
					return;
				}

				if (targetEntity.getThreadsType() == 6) {
					if (context != null) {
						Toast.makeText(context, "文章发布失败，请前往草稿箱查看", Toast.LENGTH_LONG).show();
					}
					saveToDraft();
					notifyFailed(targetEntity);
				} else {
					// Negative codes show the generic failure string; others show the message
					// chosen for that code.
					if(ret < 0) {
						GmqTip.show(context, R.string.publish_post_fail);
					} else{ 
						GmqTip.showWithRet(context, ret);
					}
					notifyFailed(targetEntity);
				}
			}
		}); 
	}
	/**
	 * Handler message codes; they only need to differ from each other.
	 */
	private final static int UPLOAD_FAILED = 1002;
	private final static int TERMINAL_UPLOAD_TASK = 1001;
	
	private void reportPostSucc(ThreadsEntity entity) {
		switch (entity.getThreadsType()) {
		case 5:
			ReportClient.report(context, "article_post_succ", "type", "video");
			break;
		case 2:
			ReportClient.report(context, "article_post_succ", "type", "text");
			break;
		case 4:
			ReportClient.report(context, "article_post_succ", "type", "picture");
			break;
		case 3:
			ReportClient.report(context, "article_post_succ", "type", "vote");
			break;
		case 6:
			ReportClient.report(context, "article_post_succ", "type", "article");
			break;
		default:
			break;
		}
	}
	/**
	 * Skips everything when the SD card is not ready; copies the paths first, clears the video
	 * cache for type 5 and deletes each file through LocalPicMgr.
	 */
	private void deleteFile(ThreadsEntity entity) {
	    if(!FileUtil.isSDCardReady()) {
            return;
        }
        ArrayList<String> fileArray = new ArrayList<String>();
        if(entity.getFilePathList() != null) {
            fileArray.addAll(entity.getFilePathList());
        }
        if(entity.getThreadsType() == 5 && entity.getVideoPostEntity() != null) { 
        	entity.getVideoPostEntity().clear(); //删除视频缓存及缩略图
        }
        if(fileArray.size() > 0) {
            for(String tmpDelFile : fileArray) {
                LocalPicMgr.instance().deleteFileIncludeGif(context, tmpDelFile);
            }
        }
    }
	
	private void notifySuccess(ThreadsEntity entity, PostItemBaseEntity jsonData) {
		for(int i = 0; i < observerList.size(); i++) {
			observerList.get(i).onSuccess(entity.getId(), jsonData);
		}
	}
	
	private void notifyProgress(ThreadsEntity entity, int progress) {
		entity.setProgress(progress);
        for(int i = 0; i < observerList.size(); i++) {
            observerList.get(i).onProgress(entity.getId(), progress);
        }
	}
	
	/**
	 * Resets the flags and status before notifying, so an observer may call publish again;
	 * non-article failures also push a message with the queue size.
	 */
	private void notifyFailed(ThreadsEntity entity) {
		isPublishing = false;
		isRePublish = false;
		entity.setStatus(0);
		for(int i = 0; i < observerList.size(); i++) {
			observerList.get(i).onFailed(entity);
		}
		if (entity.getThreadsType() != 6) {
			pushMessageWhenPublishFail();
		}
	}
	
	private void notifyDelete(ThreadsEntity entity) {
		// Removes from the stored list before observers hear onDelete.
		list.remove(entity);
		for(int i = 0; i < observerList.size(); i++) {
			observerList.get(i).onDelete(entity);
		}
	}
	
	private void notifyCreate(ThreadsEntity entity) {
		for(int i = 0; i < observerList.size(); i++) {
			observerList.get(i).onCreate(entity);
		}
	}
	
	private void postAtFriendsMta(int size) {
		// Counts the at-friend stat only when at least one friend was tagged.
		if(size == 0) {
			return;
		}
		MtaNewCfg.count(context, "v190_at_friend_post", "v190_at_" + size);
	}
	
	/**
	 * Moves the uploading draft into the not-synced cache, refreshes the draft box and clears the
	 * uploading draft.
	 */
	private void saveToDraft() {
		PostDraftPageStatusModel.setNeedRefresh(true);
		PostDraftNotSyncModel.getInstance().addToDraftCache(PostDraftPageStatusModel.getUploadingDraft());
		PostDraftPageStatusModel.refresh();
		PostDraftPageStatusModel.setUploadingDraft(null);//将正在上传的草稿直接清空
	}
	
	private void pushMessageWhenPublishFail() {
		PushUtil.publishFailMessagePush(context, list.size());
	}
	
	/**
	 * 新mta统计，按来源和贴子类型统计贴子的发布成功数
	 * @param entity 已发布的贴子
	 */
	private void postNewMta(ThreadsEntity entity) {
		if(entity == null) {
			return;
		}
		Properties params = new Properties();
		String from = "";
		SwitchLogger.d(TAG, TAG +" threadsFrom=" +entity.getFrom());
		// From 1 also counts the home-page stat; unknown sources leave from empty, and types other
		// than 3, 4 and 5 count as "normal".
		switch (entity.getFrom()) {
		case 1:
			MtaNewCfg.count(context, "v190_guimi_postSuc_pv");
			from = "homepage";
			break;
		case 2:
			from = "topic";
			break;
		case 3:
			from = "tiezhi";
			break;
		default:
			break;
		}
		
		String type = "normal";
		switch (entity.getThreadsType()) {
		case 4:
			type = "picture";
			break;
		case 5:
			type = "video";
			break;
		case 3:
			type = "vote";
			break;
		default:
			break;
		}
		
		params.put("type", type);
		params.put("from", from);
		MtaNewCfg.count(context, "v310_write_all", "post");//总帖子统计
		MtaNewCfg.count(context, "v180_post_all");
		MtaNewCfg.count(context, "v180_post_gentie");
		MtaNewCfg.count(context, "v180_post", params);
	}
	
	/**
	 * Deletes local files first, then drops the post from the queue and notifies observers.
	 */
	public void delete(ThreadsEntity entity) {
		deleteFile(entity);
		notifyDelete(entity);
	}
	
	private void deleteInternal() {
		list.remove(targetEntity);
		
		deleteFile(targetEntity);
	}
	
	public void register(IObserver observer) {
		observerList.add(observer);
	}

	public void unregister(IObserver observer) {
		observerList.remove(observer);
	}

	/**
	 * Orders posts by ascending time, oldest first.
	 */
	private class ThreadsComparator implements Comparator<ThreadsEntity> {
        @Override
        public int compare(ThreadsEntity lhs, ThreadsEntity rhs) {
            return Long.compare(lhs.getTime(), rhs.getTime());
        }
    }

	/**
	 * onProgress and onSuccess receive the post id; the other callbacks receive the entity.
	 */
	public interface IObserver {
		public void onCreate(ThreadsEntity entity);
		
		public void onProgress(String id, int progress);
		
		public void onFailed(ThreadsEntity entity);
		
		public void onDelete(ThreadsEntity entity);

		public void onSuccess(String id, PostItemBaseEntity jsonData);
	}
	
	/**
	 * The next getInstance builds a new center with no observers, which needs init before
	 * publishing.
	 */
	public static synchronized void clean() {
	    if(instance == null) {
	        return;
	    }
	    instance = null;
	}
	
}
