/*
 * Builds and fills one list row for a friend's photo activity. The constructor inflates the layout
 * and looks up its child views once; renderView binds an UserActiveItemEntity of PhotoItemEntity
 * onto them and returns that same root view. Because renderView can run again on the same object
 * with another entity, each optional part (content text, images, location) is set both when
 * present and when absent, so nothing from an earlier entity stays on screen. The entity from the
 * latest renderView call is kept in _entity and read when a tap happens. Relation and topic text
 * are drawn through FriendActiveRenderer.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.location.VLocation;

import java.util.List;

/**
 * Acts as its own click listener so one handler, dispatching by view id, serves both the reply
 * area and the avatar.
 */
public class FriendActivePhotoView implements View.OnClickListener{
    private Activity _activity;
    private View _view;
    
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private TextView _relationTxt;
    private CustomTextView _postContentTxt;
    private ImageViewContainer _postPicImg;
    private TextView _postTopicTxt;
    private View _topicTitleLayout;
    private TextView _replyTxt;
    /**
     * Null until the first renderView call; onClick checks for that and ignores taps made before
     * then.
     */
    private UserActiveItemEntity<PhotoItemEntity> _entity;
    
    private LinearLayout _locationLayout;
    private TextView _addressTxt;
    private TextView _distanceTxt;
    private LikeView likeView;
    
    public FriendActivePhotoView(Activity activity, ViewGroup root) {
        _activity = activity;
        initView(root);
    }
    
    private void initView(ViewGroup root) {
        // Inflated with attachToRoot false, so root only supplies layout parameters and the caller
        // must add the returned view itself.
        _view = LayoutInflater.from(_activity).inflate(R.layout.mine_friend_active_photo_item, root, false);
        
        _userIconImg = (ImageView)_view.findViewById(R.id.user_icon_img);
        _userLevelImg = (ImageView)_view.findViewById(R.id.user_level_img);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.user_online_img);
        _userNameTxt = (TextView)_view.findViewById(R.id.post_lou_txt);
        _timeTxt = (TextView)_view.findViewById(R.id.time_txt);
        _relationTxt = (TextView) _view.findViewById(R.id.relation_txt);

        _postContentTxt = (CustomTextView)_view.findViewById(R.id.post_content_txt);
        _postPicImg = (ImageViewContainer)_view.findViewById(R.id.post_pic_img);
        _postTopicTxt = (TextView)_view.findViewById(R.id.post_topic_txt);
        _topicTitleLayout = _view.findViewById(R.id.topic_title_layout);
        _replyTxt = (TextView)_view.findViewById(R.id.reply_txt);
        
        // Only the reply area and the avatar send taps to this object's onClick; the topic text
        // and the location row get their own listeners during rendering.
        _view.findViewById(R.id.reply_layout).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);

        _locationLayout = (LinearLayout)_view.findViewById(R.id.location_layout);
        _addressTxt = (TextView)_view.findViewById(R.id.location_address_txt);
        _distanceTxt = (TextView)_view.findViewById(R.id.distance_txt);
        
        likeView = (LikeView) _view.findViewById(R.id.like_view_accent);
        
    }
    
    public View renderView(UserActiveItemEntity<PhotoItemEntity> entity) {
        _entity = entity;

        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));

        TextEntity content = entity.getPassiveObject().getContentEntity();
        // Content is shown only when there is a TextEntity with non-empty text; a null entity or
        // empty text hides the view.
        if (content != null && !TextUtils.isEmpty(content.getText())) {
            _postContentTxt.setVisibility(View.VISIBLE);
            _postContentTxt.setText(content);
        } else {
            _postContentTxt.setVisibility(View.GONE);
        }
        
        List<PostImgEntity> imgs = entity.getPassiveObject().getImgEntitys();
        if (imgs != null && imgs.size() > 0) {
            _postPicImg.setVisibility(View.VISIBLE);
            // author stays null for an anonymous post, so no author name reaches the image
            // container in that case.
            String author = null;
            if (!entity.getPassiveObject().isAnonymous()) {
                author = entity.getPassiveObject().getAuthorEntity().getName();
            }
            _postPicImg.show(entity.getPassiveObject().getImgEntitys(), (short) 1, author, entity.getPassiveObject().getId());
        }else{
            // removeAllViews drops image views left from an earlier bound entity before the
            // container is hidden.
            _postPicImg.removeAllViews();
            _postPicImg.setVisibility(View.GONE);
        }
        
        FriendActiveRenderer.renderUserRelation(_relationTxt, entity.getActiveUser().getRelation());
        FriendActiveRenderer.renderTopicTxt(_topicTitleLayout, _postTopicTxt,
                entity.getPassiveObject().getTopicTitle(), entity.getPassiveObject().getTopicDeleted(), entity.getPassiveObject().isTopicDisable());
        // A new listener is set on every render and reads _entity at tap time rather than the
        // local parameter; a nonzero getTopicDeleted shows a tip instead of opening the topic.
        _postTopicTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_entity.getPassiveObject().getTopicDeleted() != 0) {
                    GmqTip.show(_activity, "该圈子已被删除");

                } else {
                    jumpTopic(_entity.getPassiveObject());
                }
            }
        });
        
        // A positive reply count is shown as a number, for example 3 gives "3"; zero or less shows
        // a fixed label instead.
        if (entity.getPassiveObject().getStatusEntity().getReplyTimes() > 0) {
            _replyTxt.setText(entity.getPassiveObject().getStatusEntity().getReplyTimes() + "");
        } else {
            _replyTxt.setText("评论");
        }
        
        // The callback records a count event and returns false; what LikeView does with that
        // result is decided inside LikeView.
        likeView.setData(entity.getPassiveObject(), new LikeView.ILikeViewCallback() {
            @Override
            public boolean onforbidClick() {
                MtaNewCfg.count(_activity, "v300_friendnews_hongxin");
                return false;
            }
        });
        setLocationInfo();
        return _view;
    }
    
    /**
     * Shows the post's address and, when it can, the distance from the device's last known
     * location; with no location entity the row is hidden and the distance text cleared.
     */
    private void setLocationInfo() {
    	if(_entity.getPassiveObject().getLocationEntity() != null) {
        	PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
        	_locationLayout.setVisibility(View.VISIBLE);    		
    		_addressTxt.setText(locationEntity.getAddress());
    		// A fresh LocationListener bound to the current post replaces any listener set by an
    		// earlier render.
    		_locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));
    		com.obrabex.libs.location.LocationManager locationManager = com.obrabex.libs.location.LocationManager.getInstance();
    		// init is called with the activity on every render, before getLastLocation is read.
    		locationManager.init(_activity);
    		VLocation currentLocation = locationManager.getLastLocation();
    		
    		// A latitude or longitude of exactly 0 is treated as no coordinate and leaves the
    		// distance blank, as does a missing last location.
    		if(currentLocation != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0) {	    		
    			_distanceTxt.setText(locationEntity.getDistatce(currentLocation.getLat(), currentLocation.getLon()));
    		} else {
    			_distanceTxt.setText("");
    		}	    			
    	} else {
    		_distanceTxt.setText("");
    		_locationLayout.setVisibility(View.GONE);
    	}
    }


    private void setUserPic(ImageView imageView, String iconUrl){
        // Loads the avatar through BitmapLoader with the "type_circle_head" type string.
        BitmapLoader.execute(iconUrl,imageView,"type_circle_head");
    }
    
    public View getView() {
        return _view;
    }
    
    @Override
    public void onClick(View v) {
        if (_entity == null) {
            return;
        }
        
        if (v.getId() == R.id.reply_layout) {
            reply(_entity.getPassiveObject());
        } else if (v.getId() == R.id.user_icon_img) {
            visitUser(_entity.getActiveUser());
        }
    }
    
    private void reply(TextItemEntity entity) {
        // Opens GmsDetailActivity for a reply to this post, passing 11, then records a count
        // event.
        GmsDetailActivity.gotoGmsDetailWithReply(_activity, entity, 11);
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }
    
    private void visitUser(ActiveUserEntity user) {
        ZoneActivity.startActivityToZoneMain(_activity, user.getId(), 0, user.getUserStatus());
    }

    private void jumpTopic(TextItemEntity entity) {
        // The topic page gets the post's topic id under "topicId" and the value 1003 under "from".
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("topicId", entity.getTopicId());
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
    }
    
}
