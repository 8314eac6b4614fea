/*
 * Renders one photo post card in a list: author, time, content, location, likes, topic row, reply
 * preview, top marker and an image grid. onCreate installs the card layout, and initView caches
 * its child views. setData fills those views from itemEntity through BaseItemRenderer, then draws
 * the images and registers this class for the arrow-icon and reply-area clicks. onClick forwards
 * those clicks to BaseItemAction. The activity, from, contentView and itemEntity fields come from
 * BaseItemView and link these steps together.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemAction;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;

import java.util.List;

public class PhotoItemView extends BaseItemView<PhotoItemEntity> {

    private ImageView authorHead;
    private TextView authorName;
    private TextView topicOwnerTag;
    private ImageView vipTag;
    private ImageView arrowIcon;
    private ImageView isTopImgv;
    private TextView time;
    private CustomTextView content;
    private TextView addressTxt;
    private TextView distanceTxt;
    private LinearLayout locationLayout;
    private LikeView likeView;
    private RelativeLayout replyLayout;
    private TextView replyNum;
    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private LinearLayout topicTitleLayout;
    private LinearLayout replyInfoLayout;
    private ImageView replyTrigonImg;

    public PhotoItemView(Activity activity, String from, ViewGroup parentView) {
        super(activity, from, parentView);
    }

    /**
     * Must run after setContentView in onCreate because every lookup searches contentView; the
     * image container is not cached here but looked up in showImages on each bind.
     */
    private void initView(){
        authorHead =    (ImageView) contentView.findViewById(R.id.card_status_head);
        authorName =    (TextView) contentView.findViewById(R.id.card_status_name_txt);
        topicOwnerTag = (TextView) contentView.findViewById(R.id.card_status_um_txt);
        vipTag =        (ImageView) contentView.findViewById(R.id.card_status_v_img);
        arrowIcon =     (ImageView) contentView.findViewById(R.id.card_status_arrow_icon);
        isTopImgv =     (ImageView) contentView.findViewById(R.id.card_status_isTop_img);
        time =          (TextView) contentView.findViewById(R.id.card_status_time_txt);
        content =       (CustomTextView) contentView.findViewById(R.id.card_status_content_txt);
        
        locationLayout =(LinearLayout) contentView.findViewById(R.id.card_status_location_layout);
        addressTxt =    (TextView) contentView.findViewById(R.id.card_status_address_txt);
        distanceTxt =   (TextView) contentView.findViewById(R.id.card_status_distance_txt);
        
        likeView =      (LikeView) contentView.findViewById(R.id.card_status_likeview);
        replyLayout =   (RelativeLayout) contentView.findViewById(R.id.card_status_replyLayout);
        replyNum =      (TextView) contentView.findViewById(R.id.card_status_replyNum_txt);
        
        topicTitleView        =    (TextView) contentView.findViewById(R.id.card_status_topic_txt);
        topicTitleTipsView    =    (TextView) contentView.findViewById(R.id.card_status_fromTxt);
        topicTitleLayout      =    (LinearLayout) contentView.findViewById(R.id.card_status_topic_ll);
        
        replyInfoLayout =(LinearLayout) contentView.findViewById(R.id.card_status_replyInfo_layout);
        replyTrigonImg =(ImageView) contentView.findViewById(R.id.card_status_replyTrigon_img);
    }
    
    private void showImages(){
        // Declared final so the click callback below can capture it; the callback uses the
        // layout's context to report a picture click for the current post id.
        final RelativeLayout layout   = (RelativeLayout) contentView.findViewById(R.id.card_status_img_layout);
        List<PostImgEntity> imgEntitys = itemEntity.getImgEntitys();
        // The images receive the author's getName(), not the getNickName() used for the name row
        // in setData.
        BaseItemRenderer.showImgs(layout, itemEntity.getId(), itemEntity.isAnonymous(), itemEntity.getAuthorEntity().getName(), imgEntitys, new ImageViewContainer.OnAfterDefaultImageViewClickListener(){
            @Override
            public void onClick() {
                BaseItemAction.reportPictureClick(layout.getContext(), itemEntity.getId());
            }
        }, true);
    }
    
    /**
     * Dispatches by view id; setData gives this listener only to the arrow icon and the reply
     * layout, so any other id falls to default and does nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
        case R.id.card_status_arrow_icon:
            arrowIconClick();
            break;
        case R.id.card_status_replyLayout:
            reply();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate() {
        // setContentView must come first so that initView can find the views.
        setContentView(R.layout.card_photo_list_item);
        initView();
    }

    @Override
    protected void setData() {

        // Author and status entities are dereferenced without checks, so the bound entity must
        // carry both.
        BaseItemRenderer.renderAuthorName(authorName, itemEntity.getAuthorEntity().getNickName(), itemEntity.isAnonymous());
        
        BaseItemRenderer.renderAuthorIcon(authorHead, itemEntity.getAuthorEntity().getIcon(), itemEntity.isAnonymous());

        BaseItemRenderer.renderAuthorIconClick(authorHead, itemEntity.getAuthorEntity(), itemEntity.isAnonymous(), from);
        
        BaseItemRenderer.showTopicOwnerTagIfNeed(topicOwnerTag, itemEntity.getAuthorEntity(), itemEntity.getTopicOwnerId(), itemEntity.isAnonymous());
        
        BaseItemRenderer.showVipTagIfNeed(vipTag, itemEntity.getAuthorEntity());
        
        BaseItemRenderer.renderTimeTxt(time, itemEntity.getPostTime(),
                itemEntity.getLastPostEntity());

        BaseItemRenderer.renderReplyTxt(replyNum, itemEntity.getStatusEntity().getReplyTimes());
        
        BaseItemRenderer.renderLocationInfo(locationLayout, addressTxt, distanceTxt, itemEntity.getLocationEntity(), itemEntity.isShowLocation() , new LocationListener(activity, itemEntity));
        
        BaseItemRenderer.renderLikeView(likeView, itemEntity, from);
        
        // The listener reads itemEntity at click time, so it acts on the entity bound last; it
        // opens the topic detail only when canCliableTopic allows it.
        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipsView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(BaseItemAction.canCliableTopic(activity, itemEntity.getTopicDeleted(), from)){
                            TopicDetailActivity.start(activity, itemEntity.getTopicId(), from);
                        }
                    }
                }, isShowTopicTitle(), itemEntity.isTopicDisable());
        
        BaseItemRenderer.renderContentTxt(content, itemEntity.getContentEntity());
        
        BaseItemRenderer.renderReplyInfo(replyTrigonImg, replyInfoLayout, itemEntity.getPostReplyEntities(), itemEntity.getStatusEntity().isShowHotIcon());
        
        BaseItemRenderer.renderTopImg(isTopImgv, arrowIcon, itemEntity.isAdvert(), itemEntity.getLabel(), itemEntity.isPin());
        
        // Images are drawn after the text parts, and both listeners are reattached on every bind.
        showImages();
        arrowIcon.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
    }

    /**
     * Overridable hooks that onClick calls; by default they pass the activity, entity and from tag
     * to BaseItemAction.
     */
    protected void arrowIconClick(){
        BaseItemAction.arrowIconClick(activity, itemEntity, from);
    }

    protected void reply(){
        BaseItemAction.reply(activity, itemEntity, from);
    }

    /**
     * Protected so subclasses can change when the topic row shows; by default only the from tag
     * decides.
     */
    protected boolean isShowTopicTitle(){
        return BaseItemRenderer.isShowTopicTitle(from);
    }

}
