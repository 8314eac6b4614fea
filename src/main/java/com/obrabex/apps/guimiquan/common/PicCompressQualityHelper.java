/*
 * Straightens rotated photos and recompresses images off the UI thread, reporting each file
 * separately through Callback. compressPic shows a loading dialog, builds a corrected path list on
 * a worker thread, then posts one message per file to a Handler created with this object. On each
 * message, arg1 is 1 for the last file and 2 for the others, and only the last one dismisses the
 * dialog. GIF files are neither rotated nor recompressed.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicCompressQualityHelper {
	private final String TAG = PicCompressQualityHelper.class.getSimpleName();
	private final int COMPRESS_PIC_SUCCESS = 1;
	private final int COMPRESS_PIC_FAIL = 2;
	
	private Callback callback = null;
	private Activity activity = null;
	public interface Callback {
		public void onSuccess(File file);
		public void onFail();
	}
	public PicCompressQualityHelper(Activity activity, Callback callback){
		this.activity = activity;
		this.callback = callback;
	}
	/**
	 * The no-argument constructor is private, so every instance is built with an activity and a
	 * callback.
	 */
	private PicCompressQualityHelper(){
		
	};
	
	/**
	 * The caller's list is cleared and refilled with the corrected paths, so it must be mutable,
	 * and the caller sees the change.
	 */
	public void compressPic(final Context context, final List<String> filePaths ){
		GmqLoadingDialog.create(activity);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LocalPicMgr.instance().init(context);
				//如果图片是需要翻转角度的图片，若需在旋转90,180,270角度后保存在本地，后期再做一次压缩即可
				List<String> permutatePaths = new ArrayList<String>();
				for(int i = 0; i < filePaths.size(); i++){
					int degree = BitmapUtil.readPictureDegree(filePaths.get(i));
					// A photo with a nonzero rotation is replaced by an upright copy from
					// BitmapUtil.getNormalPic; if that returns null, the photo is dropped from the
					// list.
					boolean needTransCamera = degree > 0 && !filePaths.get(i).endsWith(".gif");
					if(needTransCamera){
						String outPath = BitmapUtil.getNormalPic(context, degree, filePaths.get(i));
						SwitchLogger.e(TAG, "need delete pic path:" + outPath);
						if(outPath != null){
							permutatePaths.add(outPath);
						}
					}else{
						permutatePaths.add(filePaths.get(i));
					}
				}
				
				filePaths.clear();
				filePaths.addAll(permutatePaths);
				// If no path is left, a single failure with arg1 set to 1 closes the dialog and
				// calls onFail once.
				if(filePaths.isEmpty()){
					Message msg = new Message();
					msg.what = COMPRESS_PIC_FAIL;
					msg.arg1 = 1;
					handler.sendMessage(msg);
					return;
				}
				
				// The index is advanced before pos is chosen, so comparing it with the size
				// detects the last item; three paths give messages with arg1 values 2, 2 and 1.
				for(int i = 0; i < filePaths.size(); ){
					 File tempFile = new File(filePaths.get(i));
					 i ++;
					 int pos = 0;
					 if(i == filePaths.size()){
						 pos = 1;
					 }else{
						 pos = 2;
					 }
					 
					 Message msg = new Message();
					 if(!tempFile.exists()){
						 SwitchLogger.e(TAG, TAG + " not exist :" + tempFile.getPath());
						 msg.what = COMPRESS_PIC_FAIL;
						 msg.arg1 = pos;
						 handler.sendMessage(msg);
						 if(pos == 1){
							 return;
						 }else{
							 continue;
						 }
					 }
					
					 // Only non-GIF files are recompressed; whether or not that succeeds, a file
					 // of nonzero length is reported as success and an empty one as failure.
					 if(!tempFile.getPath().endsWith(".gif")){
						 String destPath = tempFile.getPath();
						 boolean success = BitmapHelper.compressBitmapQuality(activity, destPath);
						 if(success){
							 tempFile = new File(destPath);
						 }
					 }
					 
					 if(tempFile != null && tempFile.length() > 0){
							 msg.what =COMPRESS_PIC_SUCCESS;
							 msg.obj = tempFile;
					 }else{
						 msg.what = COMPRESS_PIC_FAIL;
					 }
					 msg.arg1 = pos;
					 handler.sendMessage(msg);
				}
			}
		}).start();
		
	}
	
	/**
	 * Bound at construction to the constructing thread's Looper, so callbacks run there; a missing
	 * file, an empty file or a null payload all reach onFail.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMPRESS_PIC_SUCCESS://压缩成功
				Object data = msg.obj;
				if(msg.arg1 ==1){
					GmqLoadingDialog.cancel();
				}
				
				if(data == null){
					if(callback != null){
						callback.onFail();
					}
					return;
				}
				
				//压缩后的图片文件
				File tempFile = (File)data;
				
				if(callback != null){
					SwitchLogger.e(TAG, "tempFile path:" + tempFile.getPath());
					callback.onSuccess(tempFile);
				}
				
				break;
			case COMPRESS_PIC_FAIL:
				SwitchLogger.e(TAG, " select more pic is fail " + msg.arg1);
				if(msg.arg1 == 1){
					GmqLoadingDialog.cancel();
				}
				
				if(callback != null){
					callback.onFail();
				}
				break;
			default:
				break;
			}
		}
	};
	
}
