/*
 * Groups the callback interfaces that posting code uses to report results: adding and verifying
 * threads, replies, deleting temporary image files and cancelling an upload dialog.
 */
package com.obrabex.apps.guimiquan.post.common;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;

public class PostCommonCallbacks {
	public interface ThreadsAddCallback{
		public void onThreadsSuccess(int status, PostItemBaseEntity entity);
		public void onThreadsFail(int retStatus);
	}
	
	public interface ThreadsVerifyCallback{
		public void verifysuccess(String message);
		public void verifyFail(int retStatus, int code);
	}
	
	public interface PostAddReplyCallback{
		public void replySuccess(GmsPostsReplyEntity gmsEntity, GmsDetailReplyBaseEntity aEntity, int status);
		public void replyFail(String message);
	}
	
	/**
	 * PostCommonModel calls onDeleteSingleSuccess with the index it was given, onDeleteAllSuccess
	 * after a list delete and onDeleteFail otherwise. PostPicGridViewAdapter also calls
	 * onDeleteSingleSuccess, passing a grid position.
	 */
	public interface DeleteTempFileCallback{
		public void onDeleteSingleSuccess(int index);
		public void onDeleteAllSuccess();
		public void onDeleteFail();
	}
	
	/**
	 * @Description: 上传图片，取消对话框的监听器
	 */
	public interface UploadImageCancelListener{
		public void cancelDialog();
	}
}
