/*
 * Fills an existing ShareController with content for a hairstyle detail page but does not show the
 * board, so the caller decides when to open it. The general content links to the hairstyle's H5
 * detail URL. The GMQ content uses type 4 with the hairstyle id. Both carry the same title,
 * description and image.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleDetailEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

public class HairStyleShareUtil {
    public static void prepareToShare(ShareController ctr, HairstyleDetailEntity data, String title, String hairStyleId){
        String content = data.getHeader().getDesc();
        String imgUrl = data.getHeader().getImg();
        // The header image is resized with getSizeUrl size 1 and prefixed with the CDN host only
        // when it is present. An empty or null value passes through as it is.
        if (!TextUtils.isEmpty(imgUrl)){
            imgUrl = ServerCfg.CDN + GmqUrlUtil.getSizeUrl(imgUrl, 1);
        }
        String targetUrl = ServerCfg.HOST + H5URLConfig.HAIR_STYLE_DETAIL_URL + hairStyleId;

        ShareContent shareContent = getShareContent(title, content, imgUrl, targetUrl);
        GmqShareContent gmqContent = getGmqShareContent(title, content, imgUrl, targetUrl, hairStyleId);

        // Both variants are handed to the controller before returning; the caller shows the board
        // afterwards.
        ctr.setShareContent(shareContent);
        ctr.setShareContent(gmqContent);
    }

    private static GmqShareContent getGmqShareContent(String title, String content, String imgUrl, String targetUrl, String hairStyleId){
        return new GmqShareContent(4, hairStyleId, title, content, imgUrl);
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
