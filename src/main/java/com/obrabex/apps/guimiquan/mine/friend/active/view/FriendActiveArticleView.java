/*
 * Holds the inflated row for a friend's activity on an article and fills it from a
 * UserActiveItemEntity. The constructor inflates friend_active_article_item once and caches its
 * child views in final fields, so a recycled row reuses them without looking them up again.
 * renderView passes the acting user's data and the article's title, content, images, counters,
 * topic and location to FriendActiveRenderer helpers, then binds the avatar and topic clicks. The
 * adapter calls getView once to get and tag the root, and calls renderView each time the row is
 * bound.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

public class FriendActiveArticleView {

    private final View contentView;
    private final TextView replyCntTxt;
    private final ImageView userOnlineImg;
    private final ImageView userLevelImg;
    private final CustomTextView titleTxt;
    private final TextView readCntTxt;
    private final TextView timeTxt;
    private final CustomTextView contentTxt;
    private final ImageView userIconImg;
    private final TextView userNameTxt;
    private final TextView relationTxt;
    private final RelativeLayout pictureLayout;
    private final TextView topicTxt;
    private final View topicTitleLayout;
    private final LinearLayout locationLayout;
    private final TextView addressTxt;
    private final TextView distanceTxt;
    
    public FriendActiveArticleView(Activity activity, ViewGroup parent){
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view, because the ListView adds the row itself.
        contentView = LayoutInflater.from(activity).inflate(R.layout.friend_active_article_item, parent, false);
        
        userLevelImg = (ImageView)contentView.findViewById(R.id.friend_active_level_img);
        topicTxt = (TextView)contentView.findViewById(R.id.friend_active_article_item_topic_txt);
        topicTitleLayout = contentView.findViewById(R.id.friend_article_active_topic_layout);
        pictureLayout = (RelativeLayout)contentView.findViewById(R.id.friend_article_active_picture_layout);
        replyCntTxt = (TextView)contentView.findViewById(R.id.friend_active_article_item_reply_cnt_txt);
        userOnlineImg = (ImageView)contentView.findViewById(R.id.friend_active_online_img);
        titleTxt = (CustomTextView)contentView.findViewById(R.id.friend_active_article_item_title_txt);
        readCntTxt = (TextView)contentView.findViewById(R.id.friend_active_article_item_visit_cnt_txt);
        timeTxt = (TextView)contentView.findViewById(R.id.friend_active_item_time_txt);
        contentTxt = (CustomTextView)contentView.findViewById(R.id.friend_active_article_item_content_txt);
        userIconImg = (ImageView)contentView.findViewById(R.id.friend_active_user_icon_img);
        userNameTxt = (TextView)contentView.findViewById(R.id.friend_active_user_name_txt);
        relationTxt = (TextView)contentView.findViewById(R.id.friend_active_user_relation_txt);
        locationLayout = (LinearLayout)contentView.findViewById(R.id.friend_article_active_location_layout);
        addressTxt = (TextView)contentView.findViewById(R.id.friend_active_location_address_txt);
        distanceTxt = (TextView)contentView.findViewById(R.id.friend_active_location_distance_txt);
    }
    
    public View getView(){
        return contentView;
    }
    /**
     * Precondition: the entity, its active user, passive object, author entity and status entity
     * must all be non-null, since each is dereferenced without a check.
     */
    public void renderView(final UserActiveItemEntity<ArticleItemEntity> entity){
        
        FriendActiveRenderer.renderUserPic(userIconImg, entity.getActiveUser().getIcon());
        
        // Listeners are reassigned on every render so that a recycled row acts on the entry it now
        // shows; each closure captures the current entity.
        userIconImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZoneActivity.startActivityToZoneMain(v.getContext(), entity.getActiveUser().getId(), 0, entity.getActiveUser().getUserStatus());    
            }
        });
        
        FriendActiveRenderer.renderUserName(userNameTxt, entity.getActiveUser().getShowName());
        FriendActiveRenderer.renderLevelImg(userLevelImg, entity.getActiveUser().getLevel());
        FriendActiveRenderer.renderUserOnline(userOnlineImg, entity.getActiveUser().isOnline());
        FriendActiveRenderer.renderTimeTxt(timeTxt, entity.getActiveTime());
        // The article's content entity list feeds both this image area and the text content
        // rendered further down.
        FriendActiveRenderer.renderImages(pictureLayout, entity.getPassiveObject().getContentEntityList(), entity.getPassiveObject().getId(), entity.getPassiveObject().isAnonymous(), entity.getPassiveObject().getAuthorEntity().getName());
        
        FriendActiveRenderer.renderTopicTxt(topicTitleLayout, topicTxt, entity.getPassiveObject().getTopicTitle(), entity.getPassiveObject().getTopicDeleted(), entity.getPassiveObject().isTopicDisable());
        topicTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               // A nonzero topic-deleted value only shows a tip, and zero opens the topic page.
               // The cast assumes the view's context is an Activity, which holds while the row is
               // inflated from the Activity passed to the constructor.
               if ( entity.getPassiveObject().getTopicDeleted() != 0 ) {
                   GmqTip.show(v.getContext(), "该圈子已被删除");
               } else {
                   TopicDetailActivity.start((Activity)v.getContext(), entity.getPassiveObject().getTopicId());
               }
            }
        });
        FriendActiveRenderer.renderTitle(titleTxt, entity.getPassiveObject().getTitle());
        FriendActiveRenderer.renderContent(contentTxt, entity.getPassiveObject().getContentEntityList());
        FriendActiveRenderer.renderReplyCnt(replyCntTxt, entity.getPassiveObject().getStatusEntity().getReplyTimes());
        FriendActiveRenderer.renderReadCnt(readCntTxt, entity.getPassiveObject().getStatusEntity().getViewTimes());
        
        // A new LocationListener is built for the article on each render. Its Activity comes from
        // the layout's context, which relies on the same cast assumption as the topic click.
        FriendActiveRenderer.renderLocation(locationLayout, addressTxt, distanceTxt, entity.getPassiveObject().getLocationEntity(), entity.getPassiveObject().isShowLocation(), new LocationListener((Activity)locationLayout.getContext(), entity.getPassiveObject()));
        
        FriendActiveRenderer.renderUserRelation(relationTxt, entity.getActiveUser().getRelation());
    }
}
