/*
 * Prepares and opens the share popup for a post. startToShare builds the share title, topic and
 * detail link from the post. It then gets a picture: either the post's first small image, loaded
 * through getShareImg, or a random feed image from backend config type 1. Both paths hand their
 * result to a Handler, so the popup is filled and shown on the thread that called startToShare,
 * which must have a Looper.
 */
package com.obrabex.apps.guimiquan.guimishuo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Random;

public class GmsUtil {
	private static final String LOG_TAG = GmsUtil.class.getSimpleName();
	public static void startToShare(final Context context,final TextItemEntity postEntity,final SharePopupWindow sharePopWindow){
		VideoPlayManager.stopAll();
		final ShareParam param = new ShareParam();	
		// The title is the post text, cut to 50 characters plus "..." when longer, so an
		// 80-character text becomes its first 50 characters followed by "...", 53 in all.
		String title = "";
		if (postEntity.getContentEntity() != null
				&& !TextUtils.isEmpty(postEntity
						.getContentEntity().getText())) {
			title = postEntity.getContentEntity()
					.getText();
		}
		if (title.length() > 50){
			title = title.substring(0, 50) + "...";
		}
		// The topic name is shared only with real post text; with no text, a fixed title chosen by
		// post type is used and the topic is cleared.
		if (title.length() > 0){
			param.setTopicName(postEntity.getTopicTitle());
		}else if(postEntity instanceof PhotoItemEntity){
			title = "一个有意思的晒照帖";
			param.setTopicName(null);
		}else if(postEntity instanceof VideoItemEntity){
			title = "一个有意思的视频帖";
			param.setTopicName(null);
		}else{
			title = "一个有意思的帖子";
			param.setTopicName(null);
		}
		param.setTitle(title);
		// The content and the target link are the same detail-page URL, built from the post id.
		param.setContent(ServerCfg.HOST + "/detail.html?tid=" + postEntity.getId());
		param.setTargetUrl(ServerCfg.HOST + "/detail.html?tid=" + postEntity.getId());
		if(postEntity.isHasAttachMent()){
			// The first attached image's small version, made absolute with the CDN prefix, becomes
			// the share image; the popup opens only after its bitmap has loaded.
			String imgUrl = postEntity.getImgEntitys().get(0).getImage_small();
			imgUrl = ServerCfg.CDN + imgUrl;
			ULog.d("post...shareimg="+imgUrl);
			param.setImgUrl(imgUrl);
			getShareImg(context, param.getImgUrl(), new GetBitmapCallback() {
				@Override
				public void onsucc(Bitmap bitmap) {
					param.setImg(bitmap);
					SwitchLogger.d(LOG_TAG, param.getTitle() + "," + param.getContent() + "," + param.getTargetUrl() + "," + param.getImgUrl() + "," + param.getImg());
					sharePopWindow.setShareParam(param);
					sharePopWindow.showPopWindow();
				}
				
				@Override
				public void onFail() {

				}
			});
		}else{
			// It is created without an explicit Looper, so it runs on the calling thread, and the
			// popup opens there even if the config callback runs elsewhere; only message 0 opens
			// it.
			final Handler mHandler = new Handler(){ 
				public void handleMessage(android.os.Message msg) { 
					if(msg.what == 0){
						param.setImgUrl((String)msg.obj);
						SwitchLogger.d(LOG_TAG, param.getTitle() + "," + param.getContent() + "," + param.getTargetUrl() + "," + param.getImgUrl() + "," + param.getImg());
						sharePopWindow.setShareParam(param);
						sharePopWindow.showPopWindow();
					}
				};
			};
			BackendCfgCenter bcc = BackendCfgCenter.getInstance(context);
			bcc.get(1,new BackendCfgCenter.Callback() {
				
				@Override
				public void onSucc(int type, IBackendCfg backendCfg) {
					SwitchLogger.d(LOG_TAG, "get cfg info succ" + backendCfg);
					BackendCfgMix bcm = (BackendCfgMix)backendCfg;
					BackendCfgMix.Feed feed = bcm.getFeed();
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					// nextInt(length) gives an index from 0 to length - 1, so with 3 configured
					// images any of indexes 0, 1 or 2 is picked.
					msg.obj = feed.imgs[new Random().nextInt(feed.imgs.length) ];
					mHandler.sendMessage(msg);
				}
				
				@Override
				public void onFail(int arg0) {
					mHandler.sendEmptyMessage(1);
				}
			});
		}
	}
	
	/**
	 * Receives the result of getShareImg on the thread that called it: either the decoded bitmap
	 * or a failure.
	 */
	public interface GetBitmapCallback{
		public void onsucc(Bitmap bitmap);
		
		public void onFail();
	}
	
	public static void getShareImg(Context context,String url,final GetBitmapCallback callBack){
		// Maps message 0 to onsucc, with the bitmap in obj, and message 1 to onFail, moving
		// WebCache callbacks onto the caller's thread.
		final Handler mHandler = new Handler(){ 
            public void handleMessage(android.os.Message msg) { 
            	switch (msg.what) {
				case 0:
					callBack.onsucc((Bitmap)msg.obj);
					break;
				case 1:
					callBack.onFail();
					break;
				}
            };
		};
		// The image is looked up in the WebCache configured for small post images.
		final WebCache webC = WebCacheCfg.getInstance().getWebCache(context, "type_cache_post_small_img");
		webC.get(url, new WebCache.GetCallback(){
			@Override
			public void onProgress(String url, int part, Object param) {
				
			}

			@Override
			public void onFail(String url, int reason, Object param) {
				mHandler.sendEmptyMessage(1);
			}
			@Override
			public void onDone(String url, File file, Object param) {
				// The file delivered by the cache is decoded into a Bitmap; if the file cannot be
				// opened, failure is reported instead.
				Bitmap bitmap;
				try {
					FileInputStream fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fis);
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.obj = bitmap;
					SwitchLogger.d(LOG_TAG, "bitmap get succ" + url);
					mHandler.sendMessage(msg);
				} catch (FileNotFoundException e) {
					mHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}, null, false);
	}
}
