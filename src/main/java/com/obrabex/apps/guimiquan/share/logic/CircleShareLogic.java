/*
 * Shares a web link to the WeChat timeline. shareToCircle trims the title and content and makes
 * sure the content has an image. startToShare then hands the title, content, image data and target
 * URL to WeixinLibFacade.shareLine. ShareCmd reports the outcome to ShareController under the
 * WEIXIN platform.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.platform.tencent.WxShareParam;
import com.obrabex.libs.weixin.WeixinLibFacade;
import com.obrabex.libs.weixin.WeixinShareCmd;
import com.obrabex.libs.weixin.entity.WeixinShareFactory;

public class CircleShareLogic {
	
	public void shareToCircle(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener shareListener) {
		// The content object is changed in place: a 60-character title becomes its first 50 plus
		// "...", while content over 150 characters is cut to 150 with no ellipsis.
		if(null != shareContent.getTitle() && shareContent.getTitle().length() > 50){
			shareContent.setTitle(shareContent.getTitle().substring(0, 50) + "...");
		}
		if (null != shareContent.getContent() && shareContent.getContent().length() > 150) {
			shareContent.setContent(shareContent.getContent().substring(0, 150));
		}
		// A bitmap already set is preferred over the URL, and with neither the app's share
		// drawable is used. Each path ends in startToShare except a failed load.
		if(null != shareContent.getImg()) {
			shareContent.setImg(BitmapUtil.compressBitmapByResolution(shareContent.getImg(), 120, 120));
			startToShare(activity, shareContent);
		}else if(null != shareContent.getImgUrl()) {
			BitmapLoader.executeWithPrefix(shareContent.getImgUrl(), new BitmapLoadingListener() {
				
				@Override
				public void onLoadingFailed(String imgUrl, View view, FailReason reason) {
					// Only a tip is shown; ShareController is not told of the failure.
					Tip.show(activity, "分享失败，请重试！");
				}
				
				@Override
				public void onLoadingComplete(String imgUrl, View view, Bitmap bm) {
					if(null != bm){
						shareContent.setImg(BitmapUtil.compressBitmapByResolution(bm, 120, 120));
					}
					// Shares even when the loader returns a null bitmap; the image then stays
					// null, since this branch began with no bitmap.
					startToShare(activity, shareContent);
				}
			});
		}else {
			shareContent.setImg(BitmapFactory.decodeResource(activity
							.getResources(), R.drawable.share));
			startToShare(activity, shareContent);
		}
	}
	
	public void startToShare(Activity activity, BaseShareContent shareContent) {
		
		String appId = "WEIXIN_APP_ID";
		WxShareParam shareParam = new WxShareParam(appId, shareContent.getTitle(),
				shareContent.getContent(), shareContent.getTargetUrl(), shareContent.getImg(), true);
		
		// Success, error and cancel arrive through ShareCmd; error and cancel both count as
		// failure.
		WeixinLibFacade.shareLine(activity, appId,
				WeixinShareFactory.createWeb(shareContent.getTitle(), shareContent.getContent(), WeixinShareFactory.getSuitableBitmapData(shareContent.getImg()), shareContent.getTargetUrl()),
				new ShareCmd());
	}
	
	public static class ShareCmd extends WeixinShareCmd.ShareActivityCmd<Activity> {
		@Override
		public void onSucc(Activity activity) {
			ShareController.shareSucc(SharePlatform.WEIXIN);
		}
		
		@Override
		public void onError(Activity activity, int errCode) {
			ShareController.shareFail(SharePlatform.WEIXIN);
		}
		
		@Override
		public void onCancel(Activity activity) {
			ShareController.shareFail(SharePlatform.WEIXIN);
		}
	}
	
}
