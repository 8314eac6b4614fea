/*
 * Static helpers that turn article entity values into widget state for ArticleItemView, each
 * touching only the views passed to it. Most set text or visibility directly; image and reply
 * rendering are handed on to BaseItemRenderer.
 */
package com.obrabex.apps.guimiquan.commonitem.view.article;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostReplyEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleContentEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleStringEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class ArticleItemViewRenderer {
    
    /**
     * Advert items show topImg with a tag picked by label, pinned items show it unchanged, and all
     * others hide it; the advert check comes first, so it wins when both flags are set.
     */
    public static void renderTopImg(View tipView, ImageView topImg, boolean isAdvert, int label, boolean isPin) {
        if (isAdvert) {
            topImg.setVisibility(View.VISIBLE);
            MainEntityUtils.setTagImageView(topImg, label);
        } else if (isPin) {
            topImg.setVisibility(View.VISIBLE);
        } else {
            topImg.setVisibility(View.GONE);
        }
        
        // The tip view mirrors topImg: with isAdvert false and isPin true, topImg becomes VISIBLE
        // so the tip goes GONE; with both flags false, topImg is GONE and the tip shows.
        tipView.setVisibility((topImg.getVisibility() == View.VISIBLE)? View.GONE : View.VISIBLE);
    }
    
    public static void renderContent(TextView contentTxt, ArticleStringEntity entity) {
        String content = "";
        if (null != entity) {
            content = entity.getContent();
            // Keeps only the first 300 characters, e.g. a 450-character text keeps indices 0 to
            // 299; text of 300 characters or fewer stays whole.
            if (content.length() > 300) {
                content = content.substring(0,300);
            }
        } else {
            // A null entity shows a fixed placeholder string instead of leaving the view blank.
            content = "没有文字";
        }

        contentTxt.setText(content);
    }

    public static void renderTitle(TextView titleTxt, String title) {
        titleTxt.setText(title);
    }
    
    public static void renderReplyCnt(TextView replyCntTxt, int replyCnt) {
        // The count is appended raw after the label, e.g. 12 gives the label followed by 12,
        // whereas the read count below is formatted through GmqUtil.
        replyCntTxt.setText("评论" + String.valueOf(replyCnt));
    }
    
    public static void renderReadCnt(TextView readCntTxt, int readCnt) {
        readCntTxt.setText("浏览" + GmqUtil.convertNumberToThousand(readCnt));
    }
    
    public static void showImages(RelativeLayout pictureLayout, List<ArticleContentEntity> contentEntities, String id, boolean isAnonymous, String authorName) {
        // Builds a list of zero or one image: only the first image block is used, and an article
        // with no image passes an empty list on to showImgs.
        List<PostImgEntity> postImgs = new ArrayList<PostImgEntity>();
        ArticleImgEntity firstImgContent = ArticleItemEntity.getFirstImgContent(contentEntities);
        if (null != firstImgContent) {
            postImgs.add(firstImgContent);
        }
        BaseItemRenderer.showImgs(pictureLayout, id, isAnonymous, authorName, postImgs, null, false);
    }
    
    public static void renderReplyInfo(ImageView replyIconTrigon, LinearLayout replyInfoLayout, List<PostReplyEntity> postReplyEntities, boolean showHotIcon) {
        BaseItemRenderer.renderReplyInfo(replyIconTrigon, replyInfoLayout, postReplyEntities, showHotIcon);
    }
}
