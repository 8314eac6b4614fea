/*
 * Builds one article row in a topic's post list. onCreate inflates the topic_post_article_item
 * layout and caches its child views, and setData later fills them from the bound
 * ArticleItemEntity. It does so by handing each cached view to the static helpers in
 * BaseItemRenderer and ArticleItemViewRenderer. The views must be looked up before setData runs,
 * because every renderer call dereferences the cached fields. onClick is empty, so any tap
 * behaviour comes from what the renderers wire up, such as the author-icon click and the
 * LocationListener passed for the location block.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.article.ArticleItemViewRenderer;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;

public class TopicArticleItemView extends BaseItemView<ArticleItemEntity> {

    /**
     * View references are resolved once in initView and reused by every setData call.
     */
    private LinearLayout replyInfoLayout;
    private ImageView replyIconTrigon;
    private TextView authorNameTxt;
    private TextView titleTxt;
    private TextView replyCntTxt;
    private TextView readCntTxt;
    private ImageView authorIconImg;
    private TextView contentTxt;
    private LinearLayout locationLayout;
    private TextView topicOwnerTagTxt;
    private ImageView vipTagImg;
    private TextView addressTxt;
    private TextView distanceTxt;
    private RelativeLayout pictureLayout;
    /**
     * Kept as a plain View because it is only handed to renderTopImg together with topImg.
     */
    private View articleTipTxt;
    private TextView timeTxt;
    private ImageView topImg;
    
    public TopicArticleItemView(Activity activity, String from, ViewGroup itemParent) {
        super(activity, from, itemParent);
    }

    @Override
    protected void onCreate() {
        // initView searches contentView, so the layout has to be set before it runs.
        setContentView(R.layout.topic_post_article_item);
        initView();
    }
    
    private void initView() {
        // The address and distance fields are found by R.id.address and R.id.distance, ids that
        // differ from the field names.
        authorIconImg = (ImageView) contentView.findViewById(R.id.authorIconImg);
        pictureLayout = (RelativeLayout) contentView.findViewById(R.id.pictureLayout);
        topImg = (ImageView) contentView.findViewById(R.id.topImg);
        readCntTxt = (TextView) contentView.findViewById(R.id.readCntTxt);
        authorNameTxt = (TextView) contentView.findViewById(R.id.authorNameTxt);
        titleTxt = (TextView) contentView.findViewById(R.id.titleTxt);
        topicOwnerTagTxt = (TextView) contentView.findViewById(R.id.topicOwnerTagTxt);
        vipTagImg = (ImageView) contentView.findViewById(R.id.vipTagImg);
        contentTxt = (TextView) contentView.findViewById(R.id.contentTxt);
        replyCntTxt = (TextView) contentView.findViewById(R.id.replyCntTxt);
        timeTxt = (TextView) contentView.findViewById(R.id.timeTxt);
        locationLayout = (LinearLayout) contentView.findViewById(R.id.locationLayout);
        addressTxt = (TextView) contentView.findViewById(R.id.address);
        distanceTxt = (TextView) contentView.findViewById(R.id.distance);
        articleTipTxt = contentView.findViewById(R.id.articleTipTxt);
        replyInfoLayout = (LinearLayout) contentView.findViewById(R.id.replyInfoLayout);
        replyIconTrigon = (ImageView) contentView.findViewById(R.id.replyIconTrigon);
    }

    @Override
    protected void setData() {
        // The anonymity flag goes to the icon, icon-click, name and owner-tag renderers so each
        // can hide identity, while the vip-tag call receives no such flag.
        BaseItemRenderer.renderAuthorIcon(authorIconImg, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());
        BaseItemRenderer.renderAuthorIconClick(authorIconImg, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);
        BaseItemRenderer.renderAuthorName(authorNameTxt, itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
        BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTagTxt, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
        BaseItemRenderer.showVipTagIfNeed(vipTagImg, itemEntity.getAuthorEntity());
        // Both the post time and the last-post entity are passed, leaving the choice between them
        // to the renderer.
        BaseItemRenderer.renderTimeTxt(timeTxt, itemEntity.getPostTime(), itemEntity.getLastPostEntity());
        // The advert flag, label and pin flag together decide what topImg and articleTipTxt
        // display.
        ArticleItemViewRenderer.renderTopImg(articleTipTxt, topImg, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());
        ArticleItemViewRenderer.renderTitle(titleTxt, itemEntity.getTitle());
        // Only the first string entry of the content list becomes the text, while showImages below
        // receives the full list for pictures.
        ArticleItemViewRenderer.renderContent(contentTxt, itemEntity.getFirstStringContent(itemEntity.getContentEntityList()));
        ArticleItemViewRenderer.renderReplyCnt(replyCntTxt, itemEntity.getStatusEntity().getReplyTimes());
        ArticleItemViewRenderer.renderReadCnt(readCntTxt, itemEntity.getStatusEntity().getViewTimes());
        ArticleItemViewRenderer.showImages(pictureLayout, itemEntity.getContentEntityList(), itemEntity.getId(), itemEntity.isAnonymous(), itemEntity.getAuthorEntity().getName());
        // The LocationListener gets the location layout's context cast to Activity rather than the
        // activity field, so the row must be inflated under an Activity context.
        BaseItemRenderer.renderLocationInfo(locationLayout, addressTxt, distanceTxt, itemEntity.getLocationEntity(), itemEntity.isShowLocation(), new LocationListener((Activity)locationLayout.getContext(), itemEntity));
        // The reply preview receives the post's reply entities plus the hot-icon flag from the
        // status entity.
        ArticleItemViewRenderer.renderReplyInfo(replyIconTrigon, replyInfoLayout, itemEntity.getPostReplyEntities(), itemEntity.getStatusEntity().isShowHotIcon());
    }
    
    @Override
    public void onClick(View v) {
        // clicks are not handled by this item
    }

}
