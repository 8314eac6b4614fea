/*
 * Shows one article entry in a list: onCreate inflates the article layout and caches each child
 * view, and setData then fills those cached views from itemEntity. Author, time, location and
 * topic parts go through the shared BaseItemRenderer helpers. The top tag, title, text excerpt,
 * counts, first image and reply preview go through ArticleItemViewRenderer. The cached view fields
 * are the state shared by the two steps, so setData depends on initView having run first. Tapping
 * the topic row opens the topic detail screen only when BaseItemAction allows it for the current
 * source.
 */
package com.obrabex.apps.guimiquan.commonitem.view.article;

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
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemAction;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

public class ArticleItemView extends BaseItemView<ArticleItemEntity>{
    
    /**
     * Picture area; ArticleItemViewRenderer.showImages fills it with at most the article's first
     * image.
     */
    private RelativeLayout pictureLayout;
    private ImageView topImg;
    private TextView readCntTxt;
    private TextView titleTxt;
    private TextView contentTxt;
    private TextView replyCntTxt;
    private TextView timeTxt;
    private LinearLayout replyInfoLayout;
    private ImageView replyIconTrigon;
    private TextView authorNameTxt;
    private ImageView authorIconImg;
    private TextView topicOwnerTagTxt;
    private ImageView vipTagImg;
    private LinearLayout locationLayout;
    private TextView addressTxt;
    private TextView distanceTxt;
    
    /**
     * Topic row views; BaseItemRenderer.renderTopicView fills them and attaches the click handler
     * built in setData.
     */
    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private LinearLayout topicTitleLayout;
    /**
     * Kept as a plain View because only its visibility is changed: renderTopImg shows it exactly
     * when topImg is hidden.
     */
    private View articleTipTxt;
    
    public ArticleItemView(Activity activity, String from,ViewGroup parent) {
        super(activity, from, parent);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.common_article_layout);
        initView();
    }
    
    /**
     * Must run after setContentView, since every lookup goes through contentView; an id absent
     * from common_article_layout leaves that field null.
     */
    private void initView() {
        authorIconImg = (ImageView)contentView.findViewById(R.id.common_article_author_icon_); 
        
        pictureLayout       = (RelativeLayout)contentView.findViewById(R.id.common_article_picture_layout_);
        
        topImg = (ImageView)contentView.findViewById(R.id.common_article_top_img_);
        
        readCntTxt          = (TextView)contentView.findViewById(R.id.common_article_read_cnt_);
        authorNameTxt       = (TextView)contentView.findViewById(R.id.common_article_author_name_txt_);
        titleTxt            = (TextView)contentView.findViewById(R.id.common_article_title_txt_);
        topicOwnerTagTxt    = (TextView)contentView.findViewById(R.id.common_article_topic_poster_tag_txt_);
        vipTagImg           = (ImageView)contentView.findViewById(R.id.common_article_author_vip_tag_);
        contentTxt          = (TextView)contentView.findViewById(R.id.common_article_content_txt_);
        replyCntTxt         = (TextView)contentView.findViewById(R.id.common_article_reply_cnt_);
        timeTxt             = (TextView)contentView.findViewById(R.id.common_article_last_post_time_txt_);
        replyInfoLayout     = (LinearLayout)contentView.findViewById(R.id.common_article_reply_post_layout_);
        replyIconTrigon     = (ImageView)contentView.findViewById(R.id.common_post_reply_post_trigon_);
        
        locationLayout      = (LinearLayout)contentView.findViewById(R.id.common_post_location_layout_);
        addressTxt          = (TextView)contentView.findViewById(R.id.common_post_location_address_);
        distanceTxt         = (TextView)contentView.findViewById(R.id.common_post_location_distance_);

        topicTitleView      = (TextView)contentView.findViewById(R.id.common_article_topic_);
        topicTitleTipsView  = (TextView)contentView.findViewById(R.id.common_article_topic_tips_);
        topicTitleLayout    = (LinearLayout)contentView.findViewById(R.id.common_article_topic_layout_);
        
        articleTipTxt       = contentView.findViewById(R.id.common_article_tip_txt_);
    }

    @Override
    protected void setData() {
        
        // The author icon, click, name and tag calls all dereference getAuthorEntity(), so that
        // entity must be non-null for every item rendered here.
        BaseItemRenderer.renderAuthorIcon(authorIconImg, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());
        BaseItemRenderer.renderAuthorIconClick(authorIconImg, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);
        
        BaseItemRenderer.renderAuthorName(authorNameTxt, itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
        BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTagTxt, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
        BaseItemRenderer.showVipTagIfNeed(vipTagImg, itemEntity.getAuthorEntity());
        BaseItemRenderer.renderTimeTxt(timeTxt, itemEntity.getPostTime(), itemEntity.getLastPostEntity());
        
        // The content list is read twice: once here for the first text block as the excerpt, and
        // once in showImages for the first image block.
        ArticleItemViewRenderer.renderTopImg(articleTipTxt, topImg, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());
        ArticleItemViewRenderer.renderTitle(titleTxt, itemEntity.getTitle());
        ArticleItemViewRenderer.renderContent(contentTxt, ArticleItemEntity.getFirstStringContent(itemEntity.getContentEntityList()));
        ArticleItemViewRenderer.renderReplyCnt(replyCntTxt, itemEntity.getStatusEntity().getReplyTimes());
        ArticleItemViewRenderer.renderReadCnt(readCntTxt, itemEntity.getStatusEntity().getViewTimes());
        ArticleItemViewRenderer.showImages(pictureLayout, itemEntity.getContentEntityList(), itemEntity.getId(), itemEntity.isAnonymous(), itemEntity.getAuthorEntity().getName());
        ArticleItemViewRenderer.renderReplyInfo(replyIconTrigon, replyInfoLayout, itemEntity.getPostReplyEntities(),itemEntity.getStatusEntity().isShowHotIcon());
        
        // The LocationListener is built from the layout's context cast to Activity, so this view
        // has to be inflated under an Activity context or the cast throws.
        BaseItemRenderer.renderLocationInfo(locationLayout, addressTxt, distanceTxt, 
                itemEntity.getLocationEntity(), itemEntity.isShowLocation(), 
                new LocationListener((Activity)locationLayout.getContext(), itemEntity));
        
        // The handler checks canCliableTopic again at tap time, using the item's deleted flag,
        // before starting TopicDetailActivity with the topic id and source string.
        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (BaseItemAction.canCliableTopic(activity, itemEntity.getTopicDeleted(), from)) {
                    TopicDetailActivity.start(activity, itemEntity.getTopicId(), from);
                }
            }
        }, BaseItemRenderer.isShowTopicTitle(from), itemEntity.isTopicDisable()); 
    }

    @Override
    public void onClick(View v) {
    }

}
