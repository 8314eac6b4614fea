/*
 * Prepares picked pictures for upload. compressPic shows a loading dialog, then on a worker thread
 * replaces each picture whose orientation reads above zero degrees with a new upright file. It
 * then compresses each non-GIF picture into a JPEG with a timestamped name in the local picture
 * directory. Each picture yields one message to a Handler that is created together with this
 * object, and that handler calls onSuccess with the resulting file or onFail. The caller's
 * filePaths list is rewritten in place by the rotation step, so it should not be used elsewhere
 * while the worker runs.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostCommonPictureWall {
	private final String TAG = PostCommonPictureWall.class.getSimpleName();
	private final int COMPRESS_PIC_SUCCESS = 1;
	private final int COMPRESS_PIC_FAIL = 2;
	
	public interface Callback {
		public void onSuccess(File file);
		public void onFail();
	}
	
	private Callback callback = null;
	
	private Activity activity = null;
	
	private PostCommonPictureWall(){
		
	}
	
	public PostCommonPictureWall(Activity activity, Callback callback){
		this.activity = activity;
		this.callback = callback;
	}
	
	/**
	 * 旋转并压缩图片
	 * @param context
	 */
	public void compressPic(Context context, List<String> filePaths){
		// The dialog is created here, but only the handler cancels it, when the message for the
		// last picture (arg1 == 1) arrives.
		GmqLoadingDialog.create(activity);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Rotation must come first because it replaces entries of filePaths with the
				// upright paths that compress then reads.
				rotatePicture(context, filePaths);
				compress(context, filePaths);
			}
		}).start();
	}

	/**将图片旋转到原来的方法
	 * @param context
	 * @param filePaths 如果是旋转过的图片，则为新生成路径
	 */
	private void rotatePicture(Context context, List<String> filePaths) {
		int rotateDegree;
		
		List<String> newFilePaths = new ArrayList<String>();
		for (int i = 0; i < filePaths.size(); i++) {
			rotateDegree = BitmapUtil.readPictureDegree(filePaths.get(i));
			
			// GIFs are kept as they are even when a rotation angle is read. When getNormalPic
			// returns null the picture is dropped, so the list can shrink.
			if (rotateDegree > 0 && !filePaths.get(i).endsWith(".gif")) {
				String newPath = BitmapUtil.getNormalPic(context, rotateDegree, filePaths.get(i));
				SwitchLogger.e(TAG, "need delete pic path:" + newPath);
				if (newPath != null) {
					newFilePaths.add(newPath);
				}
			} else {
				newFilePaths.add(filePaths.get(i));
			}
		}
		// The list is cleared and refilled rather than reassigned, so the caller's own list object
		// holds the new paths.
		filePaths.clear();
		filePaths.addAll(newFilePaths);
	}
	
	/**
	 * Created when the object is constructed, so it is bound to that thread's Looper. arg1 == 1
	 * marks the last picture's message, which is the only one that cancels the loading dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case COMPRESS_PIC_SUCCESS:
				File file = (File) msg.obj;
				if (msg.arg1 == 1) {
					GmqLoadingDialog.cancel();
	            }
				if (null == file) {
					if (callback == null) {
						return;
					}
					callback.onFail();
					return;
				}
				if (callback != null) {
					SwitchLogger.e(TAG, "tempFile path:" + file.getPath());
					callback.onSuccess(file);
				}
				break;
            case COMPRESS_PIC_FAIL:
            	SwitchLogger.e(TAG, " select more pic is fail "+ msg.arg1);
            	if (msg.arg1 == 1) {
            		GmqLoadingDialog.cancel();
                }
            	if (null != callback) {
					callback.onFail();
				}
            	break;
            default:
				break;
			}
		};
	};
	
	/**
	 * @Description: 压缩图片
	 */
	private void compress(Context context, List<String> filePaths){
		File file = null;
		String originFilePath = null;
		String savePath = null;
		String nameFile = null;
		// isFinished is 1 for the last picture and 2 for all the others; with three paths the
		// messages carry 2, 2, 1.
		int isFinished = 0;
		
		Message message = null;
		String saveDir = LocalPicMgr.instance().initDir(context);
				
		// index is increased before the check, so index == size means the current file is the
		// final one.
		for(int index = 0; index < filePaths.size();){
			file = new File(filePaths.get(index));
			index++;
			if(index == filePaths.size()){
				isFinished = 1;
			}else{
				isFinished = 2;
			}
			
			message = handler.obtainMessage();
			if(!file.exists()) {
				SwitchLogger.e(TAG, TAG + " not exist :" + file.getPath());
				message.what = COMPRESS_PIC_FAIL;
				message.arg1 = isFinished;
				handler.sendMessage(message);
				if (isFinished == 1) {
	                return;
	            }
				continue;
			}
			
			if (!file.getPath().endsWith(".gif")) {
				originFilePath = file.getPath();
				nameFile = System.currentTimeMillis() + ".jpg";
				savePath = saveDir + "/" + nameFile;
				SwitchLogger.d(TAG, "originFilePath：" + originFilePath + "，savePath：" + saveDir);
				// If compression fails, the original file stays in file and is still reported as a
				// success when it is not empty.
				if (BitmapHelper.compressBitmapBeforeUpload(activity, originFilePath, savePath)) {
					file = new File(savePath);
				}
			}
			// length() is 0 for a missing or empty file, so such a result is sent as
			// COMPRESS_PIC_FAIL with no file.
			if (null != file && file.length() > 0) {
				// 图片压缩成功
				message.what = COMPRESS_PIC_SUCCESS;
				message.obj = file;
			}else{
				message.what = COMPRESS_PIC_FAIL;
			}
			message.arg1 = isFinished;
			handler.sendMessage(message);
		}	
	}
}
