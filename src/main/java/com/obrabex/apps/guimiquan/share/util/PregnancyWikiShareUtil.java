/*
 * Prepares share content for a pregnancy wiki article. prepareToShare derives the image URL, the
 * article page URL and a text excerpt. It builds a generic content and an in-app content (type 7)
 * from them and registers both with the controller. It does not open the share board.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiArticleContentEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiArticleDetailEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;

import java.util.List;

public class PregnancyWikiShareUtil {
    
    public static void prepareToShare(final ShareController shareController, final PregnancyWikiArticleDetailEntity entity) {
	String title = entity.getTitle();
	String shareImgUrl = "";
	// An empty or null share image leaves the URL as "" instead of a bare CDN prefix.
	if (!TextUtils.isEmpty(entity.getShareImg())) {
	    shareImgUrl = ServerCfg.CDN + "/" + entity.getShareImg();
	}
	// The generic content links to the article detail page for this id; the in-app content gets
	// the id itself.
	String shareUrl = ServerCfg.HOST + "/gestation/article_detail.html?id=" + entity.getId();
	String contentText = getContent(entity.getContentList());
	final ShareContent shareContent = getShareContent(title, contentText, shareImgUrl, shareUrl);
	final GmqShareContent gmqShareContent = getGmqShareContent(title, contentText, shareImgUrl, entity.getId());
	
	// Content is only registered here; showing the board must happen elsewhere after this call.
	shareController.setShareContent(shareContent);
	shareController.setShareContent(gmqShareContent);
    }
    
    private static GmqShareContent getGmqShareContent(String title, String content, String shareImgUrl, String id) {
	GmqShareContent gmqShareContent = new GmqShareContent(7, id, title, content, shareImgUrl);
	return gmqShareContent;
    }
    
    private static ShareContent getShareContent(String title, String content, String shareImgUrl, String shareUrl) {
	ShareContent shareContent = new ShareContent();
	shareContent.setTitle(title);
	shareContent.setContent(content);
	shareContent.setImgUrl(shareImgUrl);
	shareContent.setTargetUrl(shareUrl);
	return shareContent;
    }
    
    /**
     * Uses the first text entry (TYPE_TXT), cut to 50 chars plus "..."; returns "" for a null or empty
     * list or when no entry is text.
     */
    private static String getContent(List<PregnancyWikiArticleContentEntity> contentList) {
	if (contentList == null || contentList.size() == 0) {
	    return "";
	}

	// The scan stops at the first text entry, so image or other entries before it are skipped and
	// later text is never used.
	for (int i = 0, n = contentList.size(); i < n; ++i) {
	    PregnancyWikiArticleContentEntity contentEntity = contentList.get(i);
	    if (contentEntity.getType() == PregnancyWikiArticleContentEntity.TYPE_TXT) {
		String riji = contentEntity.getContent();
		if (riji.length() > 50) {
		    return riji.substring(0, 50) + "...";
		} else {
		    return riji;
		}
	    }
	}
	
	return "";
    }
}
