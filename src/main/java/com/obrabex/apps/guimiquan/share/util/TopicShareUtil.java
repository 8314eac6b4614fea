/*
 * Shares a topic, or circle. startToShare sets a listener that reports successful shares and
 * builds a fixed invitation title from the topic title. It fills generic, Sina, album and in-app
 * contents, records the share in topic preferences, sets all four contents and opens the board.
 * The two-argument overload passes a null override image.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.AlbumShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailSharePerferenceUtil;

public class TopicShareUtil {
    
    public static void startToShare(final Activity activity, final TopicItemEntity topicItemEntity, final ShareController shareController) {
	// With no override, every image URL is taken from the topic's own image.
	startToShare(activity, topicItemEntity, shareController, null);
    }
    
    public static void startToShare(final Activity activity, final TopicItemEntity topicItemEntity, final ShareController shareController, final String shareImgUrl) {
	// Only success is reported, as "share_topic_succ"; the other callbacks do nothing.
	shareController.setShareListener(new ShareListener() {
	    @Override
	    public void onShareSucc(SharePlatform platform) {
		ReportClient.report(activity, "share_topic_succ");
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
	
	// The generic title wraps the topic title in a fixed invitation sentence; Sina and album use
	// the plain topic title and content.
	String title = "快来加入「" + topicItemEntity.getTopicTitle() + "」圈子，这是个女性聚集聊悄悄话的圈子哦，一起私密畅聊吧~";
	String webShareUrl = ServerCfg.HOST + "/topic.html?id=" + topicItemEntity.getId();
	String gmsUrl = ServerCfg.HOST + "/topic.html?id=" + topicItemEntity.getId();
	
	String gmqShareImgUrl = "";
	final ShareContent shareContent = new ShareContent();
	final SinaShareContent sinaShareContent = new SinaShareContent();
	AlbumShareContent albumShareContent = new AlbumShareContent();
	
	shareContent.setTitle(title);
	sinaShareContent.setTitle(topicItemEntity.getContent());
	sinaShareContent.setTopicTitle(topicItemEntity.getTopicTitle());
	albumShareContent.setTitle(topicItemEntity.getTopicTitle());
	shareContent.setContent(webShareUrl);
	sinaShareContent.setContent(webShareUrl);
	shareContent.setTargetUrl(gmsUrl);
	sinaShareContent.setTargetUrl(gmsUrl);
	// With no topic image no image URL is set on any content, and the override is ignored even if
	// given.
	if (topicItemEntity.getTopicImg() != null) {
	    gmqShareImgUrl = ServerCfg.CDN + "/" + topicItemEntity.getTopicImg();
	    shareContent.setImgUrl(gmqShareImgUrl);
	    // A non-empty override replaces the image for Sina, album and in-app content, but the
	    // generic content keeps the topic's CDN image.
	    if (!TextUtils.isEmpty(shareImgUrl)) {
		gmqShareImgUrl = shareImgUrl;
	    }
	    sinaShareContent.setImgUrl(gmqShareImgUrl);
	    albumShareContent.setImgUrl(gmqShareImgUrl);
	}
	//保存话题分享内容
	TopicDetailSharePerferenceUtil.initPerferencesUtils(activity).setTopicDetailShare(topicItemEntity.getId());
	
	// In-app content type 1 carries the topic id, title, content and the chosen image URL, or ""
	// when the topic has none.
	GmqShareContent gmqShareContent = new GmqShareContent(1, topicItemEntity.getId(), topicItemEntity.getTopicTitle(), topicItemEntity.getContent(), gmqShareImgUrl);

	shareController.setShareContent(shareContent);
	shareController.setShareContent(sinaShareContent);
	shareController.setShareContent(gmqShareContent);
	shareController.setShareContent(albumShareContent);
	
	// The board opens only after the preference write and all four setShareContent calls.
	shareController.showShareBoard();
    }
}
