/*
 * Fills an existing ShareController with content for a heart hole detail, without showing the
 * board. The title comes from the entity and the text from the caller. The link is the H5 detail
 * URL followed by the entity id, and the GMQ content uses type 3 with the same id.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.HeartDetailEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;

public class HeartHoleShareUtil {
    public static void prepareToShare(ShareController ctr, HeartDetailEntity data, String content){
        String title = data.getTitle();

        // The image stays an empty string when the entity has no share image. Otherwise a single
        // slash is inserted between the CDN host and the stored path, so "x/y.jpg" gives CDN +
        // "/x/y.jpg".
        String imgUrl = "";
        if (!TextUtils.isEmpty(data.getShareImg())){
            imgUrl = ServerCfg.CDN + "/" + data.getShareImg();
        }
        String targetUrl = ServerCfg.HOST + H5URLConfig.HEART_HOLE_DETAIL_URL + data.getId();

        ShareContent shareContent = getShareContent(title, content, imgUrl, targetUrl);
        GmqShareContent gmqContent = getGmqShareContent(title, content, imgUrl, targetUrl, data.getId());

        ctr.setShareContent(shareContent);
        ctr.setShareContent(gmqContent);
    }

    private static GmqShareContent getGmqShareContent(String title, String content, String imgUrl, String targetUrl, String heartholeId){
        return new GmqShareContent(3, heartholeId, title, content, imgUrl);
    }

    private static ShareContent getShareContent(String title, String content, String imgUrl, String targetUrl){
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setContent(content);
        shareContent.setImgUrl(imgUrl);
        shareContent.setTargetUrl(targetUrl);
        return shareContent;
    }
}
