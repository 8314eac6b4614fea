/*
 * Compresses a chosen picture and uploads it as an avatar file, showing progress in a
 * ProgressDialog the caller supplies, typically one built by createUploadDialog.
 * compressAndUploadPic checks the network, runs PicCompressQualityHelper, then fileUpLoader sends
 * either the compressed file or the original through FileUploader with type "avatar". The bar
 * shows 0 at creation, 1 when compression starts, 10 when it ends, and 10 to 98 during upload. On
 * success the dialog is handed to the caller's callback to dismiss; on a network or upload failure
 * it is dismissed here.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.io.File;
import java.util.ArrayList;

public class UpLoadUserIconLogic {
	private Activity activity;
	
	public UpLoadUserIconLogic(Activity activity) {
		this.activity = activity;
	}
	
	public interface IUploadUserIconCallback {
		/**
		 * @param uploadDialog  要及时dismis,
		 * @param url   网络图片地址
		 */
		void onUploadSucc(ProgressDialog uploadDialog, String url);
	}
	
	public void compressAndUploadPic(final String imgPath, final IUploadUserIconCallback uploadPicCallback, final ProgressDialog uploadDialog) {
		// With no connection nothing is compressed or sent, and the dialog is closed here so it is
		// not left on screen.
		if (!NetUtil.isConnected(activity)) {
			Tip.show(activity, R.string.common_waitNetwork);
			uploadDialog.dismiss();
			return;
		}

		uploadDialog.updateProgress(1);
		PicCompressQualityHelper.Callback callBack = new PicCompressQualityHelper.Callback() {
			
			@Override
			public void onSuccess(File compressRecord) {
				uploadDialog.updateProgress(10);
				fileUpLoader(compressRecord.getAbsolutePath(), uploadPicCallback, uploadDialog);
			}
			
			@Override
			public void onFail() {
				uploadDialog.updateProgress(10);
				// A failed compression does not stop the upload: the original file at imgPath is
				// sent instead.
				fileUpLoader(imgPath, uploadPicCallback, uploadDialog);
			}

		};
		PicCompressQualityHelper helper = new PicCompressQualityHelper(activity, callBack);
		ArrayList<String> picPathList = new ArrayList<String>();
		picPathList.add(imgPath);
		helper.compressPic(activity, picPathList);
	}
	
	private void fileUpLoader(final String filePath, final IUploadUserIconCallback uploadUserIconCallback, final ProgressDialog uploadDialog) {
		FileUploader.UploadCallback fileUploadCallback = new FileUploader.UploadCallback() {
			@Override
			public void onSuccess(int nowUid, String extra, String url) {			
				uploadUserIconCallback.onUploadSucc(uploadDialog, url);
			}
			
			@Override
			public void onProgress(int nowUid, double progress) {
				// Maps upload progress 0..1 into the 10..100 band that follows compression. For
				// example, 0.5 gives 10 + 45 = 55. Results of 99 and above are skipped, so the bar
				// stops short of full until onUploadSucc deals with the dialog.
				int pro = (int) (10 + 90 * progress);
				if (pro >= 99) {
					return;
				}
				uploadDialog.updateProgress(pro);
			}
			
			@Override
			public void onFailed(int nowUid, int err) {
				Tip.show(activity, "图片上传失败;code=" + err);
				uploadDialog.dismiss();
				
			}
			
			@Override
			public void onCancel(int nowUid) {
			}
		};

		FileUploader fileUploader = new FileUploader(activity, "avatar", new File(filePath), fileUploadCallback);
		fileUploader.execute();
	}

	public ProgressDialog createUploadDialog() {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		
		progressDialog.updateProgress(0, activity.getString(R.string.image_uploding), "%");
		
		return progressDialog;
	}
}
