/*
 * Deletes the temporary image files of a post on a background thread and reports the outcome
 * through a DeleteTempFileCallback. Each deleteFile call builds its own Handler on the calling
 * thread, which must have a Looper. It then starts a worker thread that checks the storage card,
 * deletes and posts request_success or request_fail back to that handler, so the callback runs on
 * the calling thread. The synchronized lock is held only while the handler is built and the thread
 * is started, not during deletion.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.os.Handler;
import android.os.Message;

import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.List;

public class PostCommonModel {
	private final String TAG = "PostCommonModel";
	
	private static PostCommonModel commonModel = null;
	
	private final int request_success = 1;
	private final int request_fail = 2;
	
	private PostCommonModel(){
		
	}
	
	public static PostCommonModel getInstance(){
		if (null == commonModel) {
			commonModel = new PostCommonModel();
		}
		
		return commonModel;
	}
	
	/**
	 * @Description:删除编辑的帖子的图片
	 */
	synchronized public void deleteFile(final String filepath,
			final PostCommonCallbacks.DeleteTempFileCallback callback,final int deleteIndex){
		// new Handler() with no Looper argument binds to the calling thread, which is where the
		// callback will run.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case request_success:
					SwitchLogger.d(TAG, " delete success ：" +deleteIndex);
					if (null != callback) {
						// arg1 carries deleteIndex, which the worker sets before sending the
						// message.
						callback.onDeleteSingleSuccess(msg.arg1); 
					}
					break;
				case request_fail:// 删除失败
					SwitchLogger.d(TAG, " delete fail ：" +deleteIndex);
					if(null != callback){
						callback.onDeleteFail();
					}
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every failure sends the same empty request_fail message, so the callback cannot
				// tell a card that is not ready from a missing or undeletable file.
				if (! FileUtil.isSDCardReady()) {
					handler.sendEmptyMessage(request_fail);
					return;
				}
				
				if (null != filepath) {
					File file = new File(filepath);
					// A file that is already gone counts as a failure here, unlike in the list
					// variant below.
					if (null != file  && file.exists()) {
						boolean isDelete = file.delete();
						SwitchLogger.d(TAG, TAG + ",isDelete：" + isDelete);
						if (isDelete) {
							Message msg = new Message();
							msg.arg1 = deleteIndex;
							msg.what = request_success;
							handler.sendMessage(msg);
						}else {
							handler.sendEmptyMessage(request_fail);
						}
					} else {
						handler.sendEmptyMessage(request_fail);
					}
				} else {
					handler.sendEmptyMessage(request_fail);
				}
			}
		}).start();
	}
	
	/**
	 * @Description 删除路径，filepathList中的所有文件
	 */
	synchronized public void deleteFile(final String dirPath,final List<String> filepathList,
			final PostCommonCallbacks.DeleteTempFileCallback callback) {
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case request_success:
					if (null != callback) {
						callback.onDeleteAllSuccess();
					}
					break;
				case request_fail:// 删除失败
					if(null != callback){
						callback.onDeleteFail();
					}
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (! FileUtil.isSDCardReady()) {
					handler.sendEmptyMessage(request_fail);
					return;
				}
				
				// fileLength counts every entry handled, whether it was deleted, skipped for lying
				// outside dirPath, or already missing. It therefore reaches the list size and
				// success is sent; the result of file.delete() is not checked.
				int fileLength = 0;
				File file = null;	
				if (null != filepathList && filepathList.size() > 0) {
					for (int index = 0; index < filepathList.size(); index++) {
						String filePath = filepathList.get(index);
						file = new File(filePath);
						if (null != file && file.exists()) {
							// This is a substring test, not a prefix test: with dirPath "/a/tmp",
							// "/a/tmp/1.jpg" is deleted and "/b/2.jpg" is kept. A null dirPath
							// matches every path.
							if (filePath.contains(null == dirPath ? "":dirPath)) {
								file.delete();
								fileLength++;
							} else {
								fileLength++;
							}
						} else {
							fileLength++;
						}
					}
					
					if (fileLength == filepathList.size()) {
						SwitchLogger.d(TAG, TAG + " delete file list is "
								+ " success ");
						handler.sendEmptyMessage(request_success);
					}
				}else {
					// A null or empty list is reported as a failure.
					handler.sendEmptyMessage(request_fail);
				}
			}
		}).start();
	} 
	
}
