/*
 * Shares an earned medal. It builds a title and challenge text from the MedalEntity, resolves the
 * lit icon to a full URL, and creates a general, a Sina, a Circle and a GMQ content. It then shows
 * the board with GMQ added to the platforms. The target URL comes from the caller, while the GMQ
 * variant uses type 5, the medal id and a text of its own.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.CircleShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public class MedalShareUtil {
    public static void startToShare(Activity context, String targetUrl, MedalEntity medalEntity) {
        String title = String.format("从今往后，闺蜜圈%s勋章就是我的了！", medalEntity.getTitle());
        String content = "";
        // The text depends on the medal type. For types 2 and 3, the current count goes into %d,
        // so type 2 with getCurNum 30 puts 30 into the first text. Any other type puts the medal
        // title into %s instead.
        if (medalEntity.getType() == 2){
            content =  String.format("我在闺蜜圈签到%d天，快来挑战我！点击下载闺蜜圈！", medalEntity.getCurNum());
        } else if (medalEntity.getType() == 3){
            content =  String.format("我在闺蜜圈获得%d个爱心，快来挑战我！点击下载闺蜜圈！", medalEntity.getCurNum());
        } else {
            content = String.format("我获得了闺蜜圈%s勋章，快来挑战我！点击下载闺蜜圈！", medalEntity.getTitle());
        }
        String imgUrl = medalEntity.getIconLight();
        // Relative icon paths get one leading slash and the CDN host, so "m/1.png" becomes CDN +
        // "/m/1.png". http and https URLs pass through unchanged.
        if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
            // 如果icon不包含cdn
            if (! imgUrl.startsWith("/")){
                imgUrl = "/" + imgUrl;
            }
            imgUrl = ServerCfg.CDN + imgUrl;
        }

        ShareContent shareContent = getShareContent(title, content, imgUrl, targetUrl);
        SinaShareContent sinaContent = getSinaShareContent(title, content, imgUrl, targetUrl);
        CircleShareContent circleShareContent = getCircleShareContent(title, content, imgUrl, targetUrl);
        GmqShareContent gmqContent = getGmqShareContent(medalEntity);

        // All four contents are set before the board is shown, and GMQ is added only if the config
        // does not list it yet.
        ShareController shateCtr = new ShareController(context, "");
        shateCtr.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        shateCtr.setShareContent(shareContent);
        shateCtr.setShareContent(sinaContent);
        shateCtr.setShareContent(circleShareContent);
        shateCtr.setShareContent(gmqContent);
        shateCtr.showShareBoard();
    }

    /**
     * Builds the GMQ variant from the entity alone, using the medal title as its title and a text
     * of its own rather than the board text. It repeats the icon normalization on getIconLight.
     */
    private static GmqShareContent getGmqShareContent(MedalEntity entity) {
        String title = entity.getTitle();
        String content = String.format("我获得了闺蜜圈%s勋章，快来挑战我！", entity.getTitle());
        String imgUrl = entity.getIconLight();
        if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
            //如果icon不包含cdn
            if (! imgUrl.startsWith("/")){
                imgUrl = "/" + imgUrl;
            }
            imgUrl = ServerCfg.CDN + imgUrl;
        }
        return getGmqShareContent(title, content, imgUrl, entity.getId());
    }

    private static GmqShareContent getGmqShareContent(String title, String content, String imgUrl, String id) {
        return new GmqShareContent(5, id, title, content, imgUrl);
    }

    /**
     * The Sina and Circle variants carry the same four fields as the general content but in their
     * own types, and each is handed to the controller separately.
     */
    private static CircleShareContent getCircleShareContent(String title, String content, String imgUrl, String targetUrl) {
        CircleShareContent shareContent = new CircleShareContent();
        shareContent.setTitle(title);
        shareContent.setContent(content);
        shareContent.setImgUrl(imgUrl);
        shareContent.setTargetUrl(targetUrl);
        return shareContent;
    }

    private static SinaShareContent getSinaShareContent(String title, String content, String imgUrl, String targetUrl) {
        SinaShareContent shareContent = new SinaShareContent();
        shareContent.setTitle(title);
        shareContent.setContent(content);
        shareContent.setImgUrl(imgUrl);
        shareContent.setTargetUrl(targetUrl);
        return shareContent;
    }

    private static ShareContent getShareContent(String title, String content, String imgUrl, String targetUrl) {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setContent(content);
        shareContent.setImgUrl(imgUrl);
        shareContent.setTargetUrl(targetUrl);
        return shareContent;
    }
}
