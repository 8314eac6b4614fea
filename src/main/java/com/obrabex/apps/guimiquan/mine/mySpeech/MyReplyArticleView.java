/*
 * Post section for article replies. setViewContainer inflates a fixed layout into the stub and
 * caches its title, content, count and picture views. renderView casts the entity to
 * ArticleItemEntity and hands each field to MyReplyArticleViewRenderer. setViewContainer must run
 * first, since renderView uses the cached fields.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.view.MyReplyArticleViewRenderer;

public class MyReplyArticleView implements IMyReplyPostView {
    private View            contentView;
    private CustomTextView  titleTxt;
    private TextView        readCntTxt;
    private CustomTextView  contentTxt;
    private TextView        replyCntTxt;
    private RelativeLayout  pictureLayout;
    
    @Override
    public void setViewContainer(ViewStub container) {
        // A ViewStub can be inflated only once, because inflating removes it from its parent, so
        // calling this twice on the same stub throws.
        container.setLayoutResource(R.layout.my_reply_article_view);
        contentView = container.inflate();
        titleTxt    = (CustomTextView) contentView.findViewById(R.id.item_article_txt_title);
        readCntTxt  = (TextView) contentView.findViewById(R.id.common_post_txt_read_cnt);
        contentTxt  = (CustomTextView) contentView.findViewById(R.id.item_article_txt_content);
        replyCntTxt = (TextView) contentView.findViewById(R.id.common_post_txt_reply_cnt);
        pictureLayout   = (RelativeLayout) contentView.findViewById(R.id.item_article_layout_picture);
    }
    
    @Override
    public void renderView(PostItemBaseEntity dataItem) {
        // The cast throws ClassCastException for any other post type. MyReplyAdapter sends only
        // view type 5 here, and that type requires an ArticleItemEntity.
        ArticleItemEntity   postEntity  = (ArticleItemEntity)dataItem;
        MyReplyArticleViewRenderer.renderTitle(titleTxt, postEntity.getTitle());
        MyReplyArticleViewRenderer.renderContent(contentTxt, postEntity.getContentEntityList());
        MyReplyArticleViewRenderer.renderReplyCnt(replyCntTxt, postEntity.getStatusEntity().getReplyTimes());
        MyReplyArticleViewRenderer.renderReadCnt(readCntTxt, postEntity.getStatusEntity().getViewTimes());
        // The content list feeds both the text renderer and the image renderer; the id, anonymity
        // flag and author name go along with the images.
        MyReplyArticleViewRenderer.renderImages(postEntity.getContentEntityList(), pictureLayout, postEntity.getId(),postEntity.isAnonymous(),
        		postEntity.getAuthorEntity().getName());
    }
}
