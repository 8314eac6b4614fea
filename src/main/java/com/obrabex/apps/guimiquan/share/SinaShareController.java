/*
 * Shares content to Sina Weibo as a web-page card with a thumbnail and a main image. share()
 * builds the post text, then a chain of asynchronous loads picks the thumbnail and the main image
 * before WeiboLibFacade sends the post. The local image path travels with the share as a command
 * argument, so the file is deleted on success, error or cancel. Results are relayed as SINA
 * through ShareController's static calls, and a failure before sending is reported as a cancel.
 */
package com.obrabex.apps.guimiquan.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ShareHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;
import com.obrabex.libs.common.utils.BitmapUtils;
import com.obrabex.libs.platform.sina.SinaWebpageShareParams;
import com.obrabex.libs.weibo.WeiboLibFacade;
import com.obrabex.libs.weibo.WeiboShareCmd;
import com.obrabex.libs.weibo.WeiboShareEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SinaShareController 
{
	private Activity _activity;
	private BaseShareContent _shareContent;
	/**
	 * Path of a local image that serves only as the thumbnail and is deleted once the share ends.
	 * It may be empty.
	 */
	private String _imgLocalPath;

	public SinaShareController(Activity activity, BaseShareContent shareContent, String imgLocalPath)
	{
		_activity = activity;
		_shareContent = shareContent;
		_imgLocalPath = imgLocalPath;
	}
	
	public void share()
	{
		// Starts from the title, which SinaShareContent's own text replaces when that text is
		// non-empty. Its topic title is then prefixed in 【】 brackets.
		String content = _shareContent.getTitle();
        String topicTitle = "";
		if (_shareContent instanceof SinaShareContent) {
			SinaShareContent sinaShareContent = (SinaShareContent)_shareContent;
			topicTitle = sinaShareContent.getTopicTitle();
			if (!TextUtils.isEmpty(sinaShareContent.getSinaContent())) 
			{
				content = sinaShareContent.getSinaContent();
			}
		}
		
		if (!TextUtils.isEmpty(topicTitle)) {
			content = "【" + topicTitle + "】" + " " + content;
		} 

		// The prefix counts toward this limit: a 150-character text keeps its first 100 characters
		// plus " ...", giving 104.
		int maxContentLength = 100;
		
		if(!TextUtils.isEmpty(content) && content.length() > maxContentLength) {
			content = content.substring(0, maxContentLength) + " ...";
		}
		
		prepareShareBitmap(content);
	}
	
	private void prepareShareBitmap(final String msg) {
		final String targetUrl = _shareContent.getTargetUrl();
        final String content = msg;
        String imgUrl = _shareContent.getImgUrl();
        // The content's image, or a default CDN image from a resource array when that is empty. It
        // becomes the main image.
        final String imageUrl = TextUtils.isEmpty(imgUrl) ? ServerCfg.CDN + ShareHelper.getFeedFromArray(_activity, R.array.share_default_img_url) : imgUrl;
        // Try the local image first, fall back to the default share image
        BitmapLoader.executeLocal(_imgLocalPath, new BitmapLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // 加载图片成功
                if (bitmap == null) {
                    String description = "";
                    String title = "";
                    String defMsg = "";
                    prepareIfNoBitmap(content, description, title, defMsg, targetUrl, imageUrl);
                } else {
                    // The card's title, description and default message are empty; only the action
                    // URL and the thumbnail carry data.
                    String description = "";
                    String title = "";
                    String defMsg = "";
                    String actionUrl = targetUrl;
                    Bitmap thumb = bitmap;
                    SinaWebpageShareParams sinaWebpageShareParams = new SinaWebpageShareParams(thumb, title, description, actionUrl, defMsg);
                    startShareToSina(sinaWebpageShareParams, imageUrl, msg);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                String description = "";
                String title = "";
                String defMsg = "";
                prepareIfNoBitmap(content, description, title, defMsg, targetUrl, imageUrl);
            }
        });
	}

	/**
	 * The thumbnail here is always a fresh default CDN image. If that load also fails, the share
	 * ends through onFail.
	 */
	private void prepareIfNoBitmap(final String msg, final String description, final String title, final String defMsg, final String actionUrl, final String imageUrl) {
        final String imgUrl = ServerCfg.CDN + ShareHelper.getFeedFromArray(_activity, R.array.share_default_img_url);
        PostShareUtil.getShareImg(_activity, imgUrl, new PostShareUtil.GetBitmapCallback() {
            @Override
            public void onsucc(Bitmap bitmap) {
                SinaWebpageShareParams sinaWebpageShareParams = new SinaWebpageShareParams(bitmap, title, description, actionUrl, defMsg);
                startShareToSina(sinaWebpageShareParams, imageUrl, msg);
            }

            @Override
            public void onFail() {
                SinaShareController.this.onFail();
            }
        });
    }

	private void startShareToSina(SinaWebpageShareParams sinaParams, final String imgUrl, final String msg) {
	    final SinaWebpageShareParams params = sinaParams;
		// Loads the main image and builds the Weibo entity from the card parameters plus that
		// image as JPEG bytes.
		BitmapLoader.executeWithPrefix(imgUrl, new BitmapLoadingListener() {
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            	onFail();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // 加载imgUrl图片成功
                if (_activity.isFinishing())
                    return;
                WeiboShareEntity webShare;
                try {
                	WeiboShareEntity.ShareWebEntity webEntity = WeiboShareEntity.createWebEntity(params.getActionUrl(), 
            				params.getTitle(), params.getDefMsg(), BitmapUtils.getSuitableBitmapDataInBytes(params.getThumbBitmap(), 32768));
    				webShare = WeiboShareEntity.createShare(msg, getBytesFromBitmap(bitmap), webEntity);
                } catch(IllegalArgumentException e) {
                	onFail();
                	return;
                }
                
                // The path rides in the command's arguments because the static ShareSinaCmd
                // reports later without this instance and must still delete the file.
                ShareSinaCmd cmd = new ShareSinaCmd();
                Bundle bundle = new Bundle();
                bundle.putString(ShareSinaCmd.KEY_IMG_LOCAL_PATH, _imgLocalPath);
                cmd.setArguments(bundle);
                WeiboLibFacade.share(_activity, PlatformCfg.getSinaCfg().getAppKey(), webShare, cmd);
            }
        });
	}
	
	/**
	 * Reports a cancel rather than a failure, then deletes the local image if the path names an
	 * existing file.
	 */
	private void onFail()
	{
		ShareController.shareCancel(SharePlatform.SINA);
		
		if(TextUtils.isEmpty(_imgLocalPath)){
			return;
		}
		File file = new File(_imgLocalPath);
		if (null == file || !file.isFile() || !file.exists()) {
			return;
		}
		file.delete();
	}
	
	/**
	 * Encodes at JPEG quality 100. A null bitmap yields null bytes.
	 */
	private static byte[] getBytesFromBitmap(Bitmap bitmap){
		if(null == bitmap){
			return null;
		}
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, buff);
		return buff.toByteArray();
	}
	
	/**
	 * Maps the Weibo success, error and cancel results to ShareController's static calls and
	 * deletes the local image after each.
	 */
	public static class ShareSinaCmd extends WeiboShareCmd.ShareActvityCmd<Activity>{
		
		private static final String KEY_IMG_LOCAL_PATH = "img_path";
		
		@Override
		public void onSucc(Activity receiver) {
			ShareController.shareSucc(SharePlatform.SINA);
			
			deteleImgLocalFile();
		}
		
		@Override
		public void onError(Activity receiver) {
			ShareController.shareFail(SharePlatform.SINA);
			
			deteleImgLocalFile();
		}
		

		@Override
		public void onCancel(Activity receiver) {
			ShareController.shareCancel(SharePlatform.SINA);
			
			deteleImgLocalFile();
		}
		
		/**
		 * Skips deletion when the arguments are missing or the path is empty, and removes only an
		 * existing regular file.
		 */
		private void deteleImgLocalFile(){
			Bundle bundle = getArguments();
			if(null == bundle){
				return;
			}
			String imgLocalPath = bundle.getString(KEY_IMG_LOCAL_PATH, "");
			if(TextUtils.isEmpty(imgLocalPath)){
				return;
			}
			File file = new File(imgLocalPath);
			if (null == file || !file.isFile() || !file.exists()) {
				return;
			}
			file.delete();
		}
	}
}
