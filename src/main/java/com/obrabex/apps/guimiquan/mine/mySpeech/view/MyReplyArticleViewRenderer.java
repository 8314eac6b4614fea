/*
 * Static helpers for drawing an article entry in the reply list. Each call forwards unchanged to
 * the matching FriendActiveRenderer method, so both lists render read counts, titles, content,
 * images and reply counts the same way.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.view;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleContentEntity;
import com.obrabex.apps.guimiquan.mine.friend.active.view.FriendActiveRenderer;

import java.util.List;

public class MyReplyArticleViewRenderer {
    public static void renderReadCnt(TextView readTimesTxt, int readCnt) {
        FriendActiveRenderer.renderReadCnt(readTimesTxt, readCnt);
    }

    public static void renderTitle(CustomTextView titleTxt, String title) {
        FriendActiveRenderer.renderTitle(titleTxt, title);
    }

    public static void renderContent(CustomTextView activeDes, List<ArticleContentEntity> contents) {
        FriendActiveRenderer.renderContent(activeDes, contents);
    }

    public static void renderImages(List<ArticleContentEntity> imgList,
                                    RelativeLayout imgRel, String postId,
                                    boolean hasVideo, String videoUrl) {
        // FriendActiveRenderer takes the layout first and the image list second, the reverse of
        // this method's own parameter order.
        FriendActiveRenderer.renderImages(imgRel, imgList, postId, hasVideo, videoUrl);

    }

    public static void renderReplyCnt(TextView replyNumTxt, int replyCnt) {
        FriendActiveRenderer.renderReplyCnt(replyNumTxt, replyCnt);
    }

}
