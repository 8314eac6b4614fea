/*
 * Shares a pregnancy check-in picture. startToShare checks the network, pregnancy login and
 * entity, and then uploads the local capture with a loading dialog shown. After a successful
 * upload it builds a share URL from the uploaded file key. It then loads the entity's share image
 * and fills generic, QQ and QZone contents. The board opens only after that second load completes
 * and the activity is still alive. Either failure shows a retry tip.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.QQShareContent;
import com.obrabex.apps.guimiquan.share.content.QZoneShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class PregnancyShareUtil {    
    
    public static void startToShare(final BaseActivity activity, final ShareController shareController, final PregnancyInfoEntity pregnancyInfoEntity, final String imgPath) {
	// The checks run in order and each returns silently or with a tip, so no dialog or upload
	// starts unless all pass.
	if (!NetUtil.isConnected(activity)) {
	    Tip.show(activity, R.string.common_network_disconnected);
	    return;
	}
	
	if (!PregnancyLoginBussiness.isLogon()) {
	    PregnancyLoginBussiness.showLoginDialog(activity);
	    return;
	}
	
	if (pregnancyInfoEntity == null) {
	    return;
	}
	
	// The dialog stays up during the upload; success, failure and cancel each dismiss it, while
	// progress updates are ignored.
	GmqLoadingDialog.create(activity);
	uploadLocalCaptureBitmap(activity, imgPath, new FileUploader.UploadCallback() {
	    
	    @Override
	    public void onSuccess(int index, String fileKey, String response) {
		GmqLoadingDialog.cancel();
		// After the dialog is dismissed, a finishing or finished activity ends the flow so no
		// later UI is built on it.
		if (activity.isFinishing() || activity.isFinished()) {
		    return;
		}

		SwitchLogger.d("Mtw", "upload img:" + fileKey + " index:" + index + " response:" + response);
		// The share page URL is the host plus the photo page path, followed by the full CDN URL of
		// the uploaded file.
		final String shareUrl = ServerCfg.HOST + H5URLConfig.SHARE_PHOTO_URL + ServerCfg.CDN + "/" + fileKey;
		share(activity, shareController, pregnancyInfoEntity, imgPath, shareUrl);
	    }
	    
	    @Override
	    public void onProgress(int index, double progress) {
		
	    }
	    
	    @Override
	    public void onFailed(int index, int errorCode) {
		Tip.show(activity, "分享失败，请重试！");
		GmqLoadingDialog.cancel();
	    }
	    
	    @Override
	    public void onCancel(int index) {
		GmqLoadingDialog.cancel();
	    }
	    
	    private void share(final BaseActivity activity, final ShareController shareController, final PregnancyInfoEntity pregnancyInfoEntity, final String imgPath, final String shareUrl) {
		// The day count goes into the %d slot, so 120 days gives "#孕期打卡#已经怀宝宝120天啦~∩_∩".
		String title = String.format("#孕期打卡#已经怀宝宝%d天啦~∩_∩", pregnancyInfoEntity.getPregnantDaysCnt());
		String content = pregnancyInfoEntity.getBabyGrowthTips();
		final ShareContent shareContent = getGenericShareContent(imgPath, title, content, shareUrl);
		String shareText = title + "\n" + content;
		// QQ and QZone get title and tips joined by a newline and cut to 50 chars plus "..." when
		// longer; the generic content keeps them separate and uncut.
		if (shareText.length() > 50) {
		    shareText = shareText.substring(0, 50) + "...";
		}
		final QQShareContent qqShareContent = getQQShareContent(pregnancyInfoEntity, shareUrl, shareText);
		final QZoneShareContent qZoneShareContent = getQZoneShareContent(pregnancyInfoEntity, shareUrl, shareText);
		
		GmqLoadingDialog.create(activity);
		// A second loading dialog covers the share image download; the board is shown only from
		// onLoadingComplete.
		BitmapLoader.executeWithPrefix(ServerCfg.CDN + "/" + pregnancyInfoEntity.getShareImg(), new BitmapLoadingListener() {
		    
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			GmqLoadingDialog.cancel();
			Tip.show(activity, "分享失败，请重试！");
		    }
		    
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			GmqLoadingDialog.cancel();
			if (activity.isFinishing() || activity.isFinished()) {
			    return;
			}
			// The bitmap is scaled to 120 by 120 only when present; a null result still opens the
			// board, just without a bitmap.
			if (loadedImage != null) {
			    loadedImage = BitmapUtil.compressBitmapByResolution(loadedImage, 120, 120);
			    shareContent.setImg(loadedImage);
			}
			shareController.setShareContent(shareContent);
			shareController.setShareContent(qqShareContent);
			shareController.setShareContent(qZoneShareContent);
			shareController.showShareBoard();
		    }
		});
	    }
	    
	});
    }
    
    private static void uploadLocalCaptureBitmap(Activity activity, String imgPath, FileUploader.UploadCallback callback) {
	File file = new File(imgPath);
	// The file is sent under the form field name "attachment"; the callback receives the result.
	new FileUploader(activity, "attachment", file, callback).execute();
    }
    
    private static QZoneShareContent getQZoneShareContent(PregnancyInfoEntity pregnancyInfoEntity, final String shareUrl, String shareText) {
	QZoneShareContent qShareContent = new QZoneShareContent();
	qShareContent.setTitle(shareText);
	qShareContent.setContent(shareUrl);
	qShareContent.setImgUrl(ServerCfg.CDN + "/" + pregnancyInfoEntity.getShareImg());
	qShareContent.setTargetUrl(shareUrl);
	return qShareContent;
    }
    
    private static QQShareContent getQQShareContent(PregnancyInfoEntity pregnancyInfoEntity, final String shareUrl, String shareText) {
	QQShareContent qShareContent = new QQShareContent();
	qShareContent.setTitle(shareText);
	qShareContent.setContent(shareUrl);
	qShareContent.setImgUrl(ServerCfg.CDN + "/" + pregnancyInfoEntity.getShareImg());
	qShareContent.setTargetUrl(shareUrl);
	return qShareContent;
    }
    
    private static ShareContent getGenericShareContent(String imgPath, String title, String content, final String shareUrl) {
	ShareContent shareContent = new ShareContent();
	shareContent.setTitle(title);
	shareContent.setContent(content);
	// The generic content's image URL is a file URI of the local capture, not the uploaded CDN
	// copy.
	Uri uri = Uri.fromFile(new File(imgPath));
	shareContent.setImgUrl(uri.toString());
	shareContent.setTargetUrl(shareUrl);
	return shareContent;
    }
}
