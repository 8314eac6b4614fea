/*
 * Builds share content for a feed post and opens the share board. startToShare stops video, sets a
 * listener that reports successful shares, and then picks a share image. A post with attachments
 * loads its first small image through getShareImg. Any other post takes a random image URL from
 * backend config 1. Both paths end in start, which fills generic, Sina and in-app content objects
 * from the post's text, author and type. startShare then hands all three to the controller and
 * shows the board.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Random;

public class PostShareUtil {

    /**
     * Receives the result of getShareImg; both methods run through a Handler on the thread that
     * called getShareImg, not on the loader's callback thread.
     */
    public static interface GetBitmapCallback {
	public void onsucc(Bitmap bitmap);
	public void onFail();
    }
    
    public static void startToShare(final Activity activity, final TextItemEntity itemEntity, final ShareController shareController) {
	// Playback is stopped before any image loading or config lookup begins, so it stops even if
	// the board opens later.
	VideoPlayCenter.stop();
	
	// Only a successful share does anything: it sends the "share_post_succ" report; fail, cancel
	// and click are ignored.
	shareController.setShareListener(new ShareListener() {
	    @Override
	    public void onShareSucc(SharePlatform platform) {
		ReportClient.report(activity, "share_post_succ");
	    }

	    @Override
	    public void onShareFail(SharePlatform platform) {
	    }

	    @Override
	    public void onShareCancel(SharePlatform platform) {
	    }

	    @Override
	    public void onShareClick(SharePlatform platform) {
	    }
	});
	// An attached post shares its first image, so getImgEntitys() must hold at least one entry
	// when isHasAttachMent() is true.
	if (itemEntity.isHasAttachMent()) {
	    final String image_small = itemEntity.getImgEntitys().get(0).getImage_small();
	    // The small image path is appended to the CDN prefix as is, with no separator added here.
	    final String shareImgUrl = ServerCfg.CDN + image_small;

	    getShareImg(activity, shareImgUrl, new GetBitmapCallback() {

		@Override
		public void onsucc(Bitmap bitmap) {
		    start(shareController, itemEntity, shareImgUrl, bitmap);
		}

		@Override
		public void onFail() {
		    // A failed load still passes the URL, so platforms get the image URL but no bitmap.
		    start(shareController, itemEntity, shareImgUrl);
		}
	    });
	} else {
	    // Posts without attachments borrow an image from the feed section of backend config 1; the
	    // cast assumes that config is a BackendCfgMix.
	    BackendCfgCenter.getInstance(activity).get(1, new BackendCfgCenter.Callback() {

		@Override
		public void onSucc(int updateState, IBackendCfg cfg) {
		    BackendCfgMix mixCfg = (BackendCfgMix)cfg;
		    BackendCfgMix.Feed feedCfg = mixCfg.getFeed();
		    String imgUrl = "";
		    if (feedCfg.imgs.length > 0) {
			// Picks a uniform random index in [0, length); with three images it returns entry 0, 1
			// or 2. An empty array leaves the URL as "".
			imgUrl = feedCfg.imgs[new Random().nextInt(feedCfg.imgs.length)];
		    }
		    start(shareController, itemEntity, imgUrl);
		}
		
		@Override
		public void onFail(int errorCode) {
		    // If the config cannot be read, sharing still goes ahead with an empty image URL.
		    start(shareController, itemEntity, "");
		}
	    });
	}
    }
    
    private static void start(ShareController shareController, TextItemEntity itemEntity, String imgUrl) {
	start(shareController, itemEntity, imgUrl, null);
    }
    
    /**
     * Both URLs point to the same page: the video playback page for live playback items, otherwise
     * the post detail page keyed by the post id.
     */
    private static void start(ShareController shareController, TextItemEntity itemEntity, String imgUrl, Bitmap bitmap) {
	String defaultTitle = getDefaultTitle(itemEntity);
	String webShareUrl;
	String gmsUrl;
	if (itemEntity instanceof LivePlaybackItemEntity) {
	    webShareUrl = ServerCfg.HOST + "/static/h5/video-playback.html?id=" + itemEntity.getId();
	    gmsUrl = ServerCfg.HOST + "/static/h5/video-playback.html?id=" + itemEntity.getId();
	} else {
	    webShareUrl = ServerCfg.HOST + "/detail.html?tid=" + itemEntity.getId();
	    gmsUrl = ServerCfg.HOST + "/detail.html?tid=" + itemEntity.getId();
	}
	
	String sharePostText = getSharePostText(itemEntity);
	String title, content, topicTitle;
	// The text is already cut to 50 chars; an empty text falls back to the type-based default
	// title, and then the Sina topic title is cleared.
	if (sharePostText.length() > 0) {
	    title = sharePostText;
	    content = sharePostText;
	    topicTitle = itemEntity.getTopicTitle();
	} else {
	    //文字为0时，使用默认title
	    title = defaultTitle;
	    content = defaultTitle;
	    topicTitle = "";
	}
	
	String gmqTitle;
	// Named authors give "<name>的帖子" as the in-app title; anonymous posts use the default title so
	// the name is never shown.
	if (!itemEntity.isAnonymous()) {
	    gmqTitle = itemEntity.getAuthorEntity().getName() + "的帖子";
	} else {
	    gmqTitle = defaultTitle;
	}
	
	ShareContent shareContent = new ShareContent();
	SinaShareContent sinaShareContent = new SinaShareContent();
	// The in-app content gets type 0 and the raw post text, which may be "" even when the other
	// contents use the default title.
	GmqShareContent gmqShareContent = new GmqShareContent(0, itemEntity.getId(), gmqTitle, sharePostText, imgUrl);
	
	shareContent.setTitle(title);
	sinaShareContent.setTitle(content);
	shareContent.setContent(webShareUrl);
	sinaShareContent.setContent(webShareUrl);
	shareContent.setTargetUrl(gmsUrl);
	sinaShareContent.setTargetUrl(gmsUrl);
	shareContent.setImgUrl(imgUrl);
	sinaShareContent.setImgUrl(imgUrl);
	shareContent.setImg(bitmap);
	sinaShareContent.setImg(bitmap);	
	sinaShareContent.setTopicTitle(topicTitle);
	
	startShare(shareController, shareContent, gmqShareContent, sinaShareContent);
    }
    
    private static String getSharePostText(TextItemEntity itemEntity) {
	String content = "";
	if (itemEntity.getContentEntity() != null && !TextUtils.isEmpty(itemEntity.getContentEntity().getText())) {
	    content = itemEntity.getContentEntity().getText();
	}
	
	// Text over 50 chars is cut and marked: a 60-char post becomes its first 50 chars plus "...",
	// 53 chars in all.
	if (content.length() > 50) {
	    return content.substring(0, 50) + "...";
	} else {
	    return content;
	}
    }
    
    private static String getDefaultTitle(TextItemEntity itemEntity) {
	// An article uses its own title; photo and video posts get fixed phrases, and any other type
	// gets the generic post phrase.
	if (itemEntity instanceof PhotoItemEntity) {
	    return "一个有意思的晒照帖";
	} else if (itemEntity instanceof VideoItemEntity) {
	    return "一个有意思的视频帖";
	} else if (itemEntity instanceof ArticleItemEntity) {
	    ArticleItemEntity articleItemEntity = (ArticleItemEntity)itemEntity;
	    return articleItemEntity.getTitle();
	}
	return "一个有意思的帖子";
    }
    
    private static void startShare(ShareController shareController, ShareContent shareContent, GmqShareContent gmqShareContent, SinaShareContent sinaShareContent) {
	SwitchLogger.d("GmsUtil", shareContent.getTitle() + "," + shareContent.getContent() + "," + shareContent.getTargetUrl() + "," + shareContent.getImgUrl() 
		+ "," + shareContent.getImg());
	// All three contents must be set before showShareBoard so the board has every platform's
	// content when it opens.
	shareController.setShareContent(shareContent);
	shareController.setShareContent(gmqShareContent);
	shareController.setShareContent(sinaShareContent);
	shareController.showShareBoard();
    }
    
    public static void getShareImg(Context context, String imgUrl, final GetBitmapCallback callback) {
	
	// Created on the caller's thread, so with no looper argument it needs a Looper there; what 0
	// carries the bitmap and what 1 means failure.
	final Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
		    Bitmap bitmap = (Bitmap)msg.obj;
		    callback.onsucc(bitmap);
		    break;
		case 1:
		    callback.onFail();
		    break;
		default:
		    break;
		}
	    };
	};
	
	BitmapLoadingListener listener = new BitmapLoadingListener() {

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A completed load with no bitmap is treated the same as a failed load.
		if (loadedImage == null) {
		    mHandler.sendEmptyMessage(1);
		    return;
		}
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = loadedImage;
		mHandler.sendMessage(msg);
	    }

	    @Override
	    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mHandler.sendEmptyMessage(1);
	    }
	};
	// The URL is passed as given; no prefix is added here.
	BitmapLoader.executeWithPrefix(imgUrl, listener);
    }
}
