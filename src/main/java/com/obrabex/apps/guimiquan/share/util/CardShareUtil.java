/*
 * Builds share content for a user's profile card from a ZoneEntity and opens the share board. A
 * general ShareContent links to the user's home page. A GmqShareContent of type 6 carries a
 * BCardEntity with name, small avatar, age, mood, level, place, job and up to six labels. Both go
 * to one ShareController, which gets GMQ added to its platform config before the board is shown.
 */
package com.obrabex.apps.guimiquan.share.util;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.homeinfo.GetJobInfoUtil;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;

import java.util.ArrayList;
import java.util.List;

public class CardShareUtil {
    public static void startToShareBCard(Activity context, ZoneEntity zoneEntity) {
        String title = zoneEntity.name;
        String content = "";
        String imgUrl = zoneEntity.icon;
        // Relative icon paths are put under the CDN host with exactly one slash, so "a/b.png" and
        // "/a/b.png" both become CDN + "/a/b.png". Full http or https URLs pass through unchanged.
        if(!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
            //如果icon不包含cdn
            if (! imgUrl.startsWith("/")){
                imgUrl = "/" + imgUrl;
            }
            imgUrl = ServerCfg.CDN + imgUrl;
        }
        String targetUrl = ServerCfg.HOST + "/home.html?uid=" + zoneEntity.uid;

        ShareContent shareContent = getShareContent(title, content, imgUrl, targetUrl);

        // 心情
        String mood = "";
        // Only the first state label is used as the mood; a null or empty list leaves the mood as
        // an empty string.
        if (zoneEntity.stateLabels != null && zoneEntity.stateLabels.size() > 0){
            mood = zoneEntity.stateLabels.get(0).getName();
        }

        // 标签最多取6个，先取其他，如果不够，再取兴趣
        List<String> labels = new ArrayList<String>();
        List<LabelEntity> other = zoneEntity.identityLabels;
        List<LabelEntity> interest = zoneEntity.interestedLabels;
        // Identity labels are taken first, then interest labels fill the rest up to six. With 4
        // identity and 5 interest labels, the result is all 4 plus the first 2 interest ones.
        for (int i = 0; i < other.size() && labels.size() < 6; i++){
            labels.add(other.get(i).getName());
        }
        for (int i = 0; i < interest.size() && labels.size() < 6; i++){
            labels.add(interest.get(i).getName());
        }

        String careerName = zoneEntity.from;

        // 地区
        String area = "";
        if (zoneEntity.locationEntity != null){
            area = zoneEntity.locationEntity.getAddress();
        }

        // 职业
        String job = new GetJobInfoUtil(context).getJob(zoneEntity.jobId);

        String smallImgUrl = zoneEntity.iconOri;
        // Only originals whose URL contains the CDN host are rewritten through getSizeUrl with
        // size 2; other URLs are kept as they are.
        if (smallImgUrl.indexOf(ServerCfg.CDN) != -1){
            smallImgUrl = GmqUrlUtil.getSizeUrl(smallImgUrl, 2);
        }
        GmqShareContent.BCardEntity bCardEntity = new GmqShareContent.BCardEntity(zoneEntity.name, smallImgUrl, zoneEntity.age, zoneEntity.birth, mood, zoneEntity.level, careerName, area, job, labels);
        GmqShareContent gmqContent = new GmqShareContent(6, zoneEntity.uid, bCardEntity);

        ShareController shateCtr = new ShareController(context, "");
        // addPlatform skips GMQ if the config already lists it, so repeated calls never duplicate
        // it.
        shateCtr.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        shateCtr.setShareContent(shareContent);
        shateCtr.setShareContent(gmqContent);
        shateCtr.showShareBoard();
    }

    /**
     * Copies the four fields into a plain ShareContent, which serves as the general content for
     * the board.
     */
    private static ShareContent getShareContent(String title, String content, String imgUrl, String targetUrl){
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);
        shareContent.setContent(content);
        shareContent.setImgUrl(imgUrl);
        shareContent.setTargetUrl(targetUrl);
        return shareContent;
    }
}
