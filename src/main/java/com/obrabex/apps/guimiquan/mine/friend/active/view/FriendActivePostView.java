/*
 * Builds and fills one feed row for a friend's post activity, taken from a UserActiveItemEntity
 * that wraps a TextItemEntity. The constructor inflates the layout and caches its child views
 * once. After that, renderView can be called again and again with new items. Each call stores the
 * item in _entity, so the click handlers always act on the item rendered most recently. Content
 * text, images and location are each either filled or hidden on every call. Taps on the comment
 * area, the avatar and the topic title open the post detail with reply, the user's zone, or the
 * topic screen.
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
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.List;

public class FriendActivePostView implements View.OnClickListener {

    /**
     * Item from the most recent renderView call; it stays null until the first render, and onClick
     * checks for that.
     */
    private UserActiveItemEntity<TextItemEntity> _entity;
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private TextView _relationTxt;
    private ImageViewContainer _postPicImg;
    private TextView _postTopicTxt;
    private View _topicTitleLayout;
    private CustomTextView _postContentTxt;
    private TextView _replyTxt;
    private LikeView _likeView;
    private View _view;
    /**
     * Used to inflate the layout, start activities, show tips and record stat counts.
     */
    private Activity _activity;
    //location
    private LinearLayout _locationLayout;
    private TextView _addressTxt;
    private TextView _distanceTxt;

    public FriendActivePostView(Activity context, ViewGroup parent) {
        _activity = context;
        initView(parent);
    }

    private void initView(ViewGroup parent) {
        // The parent is passed with attachToRoot false, so it only supplies layout params; the
        // caller must add the returned view itself.
        _view = LayoutInflater.from(_activity).inflate(R.layout.friend_active_post_item, parent, false);
        _userIconImg = (ImageView)_view.findViewById(R.id.userIconImg);
        _userLevelImg = (ImageView)_view.findViewById(R.id.levelImg);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.useronlineImg);
        _userNameTxt = (TextView)_view.findViewById(R.id.userNameTxt);
        _timeTxt = (TextView)_view.findViewById(R.id.timeTxt);
        _relationTxt = (TextView)_view.findViewById(R.id.friendRelation);
        _postContentTxt = (CustomTextView)_view.findViewById(R.id.contentTxt);
        _postPicImg = (ImageViewContainer)_view.findViewById(R.id.postPicImg);
        _postTopicTxt = (TextView)_view.findViewById(R.id.topicTxt);
        _topicTitleLayout = _view.findViewById(R.id.topicTitileLayout);
        _replyTxt = (TextView)_view.findViewById(R.id.commentTxt);
        // The comment area and the avatar share this object as their listener, and onClick tells
        // them apart by view id.
        _view.findViewById(R.id.commentLayout).setOnClickListener(this);

        _userIconImg.setOnClickListener(this);
        _locationLayout = (LinearLayout)_view.findViewById(R.id.location_layout);
        _addressTxt = (TextView)_view.findViewById(R.id.address_txt);
        _distanceTxt = (TextView)_view.findViewById(R.id.distance_txt);
        _likeView = (LikeView)_view.findViewById(R.id.like_view);
    }

    /**
     * Returns the same cached _view on every call, refilled for activeItem, so a row built once
     * can be reused for many items.
     */
    public View renderView(UserActiveItemEntity<TextItemEntity> activeItem) {
        _entity = activeItem;
        setUserPic(_userIconImg, activeItem.getActiveUser().getIcon());
        _userNameTxt.setText(activeItem.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(activeItem.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(activeItem.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(activeItem.getActiveTime()));
        TextEntity te = activeItem.getPassiveObject().getContentEntity();
        // Content is hidden both when there is no TextEntity and when its text is empty.
        if(te != null && !TextUtils.isEmpty(te.getText())) {
            _postContentTxt.setVisibility(View.VISIBLE);
            _postContentTxt.setText(te);
        } else {
        	_postContentTxt.setVisibility(View.GONE);
        }

        List<PostImgEntity> imgEntitys = activeItem.getPassiveObject().getImgEntitys();
        if(imgEntitys != null && imgEntitys.size() > 0) {
        	_postPicImg.setVisibility(View.VISIBLE);
        	//author_name 如果是匿名，传递为空即可
        	String authorName = activeItem.getPassiveObject().isAnonymous() ? null:
        		activeItem.getPassiveObject().getAuthorEntity().getName();
        	_postPicImg.show(activeItem.getPassiveObject().getImgEntitys(),
        			(short)1, authorName, activeItem.getPassiveObject().getId());
        } else {
        	// Clearing the container keeps a reused row from holding thumbnails of an earlier post
        	// when the current post has none.
        	_postPicImg.removeAllViews();
        	_postPicImg.setVisibility(View.GONE);
        }
        // Only relation values 0 and 1 change this text; any other value leaves whatever the row
        // showed before.
        FriendActiveRenderer.renderUserRelation(_relationTxt, activeItem.getActiveUser().getRelation());
        FriendActiveRenderer.renderTopicTxt(_topicTitleLayout, _postTopicTxt, activeItem.getPassiveObject().getTopicTitle(),
                activeItem.getPassiveObject().getTopicDeleted(), activeItem.getPassiveObject().isTopicDisable());
        // A new listener is set on each render, and it reads _entity when clicked. A non-zero
        // topicDeleted shows a tip and stops before the topic screen opens.
        _postTopicTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_entity.getPassiveObject().getTopicDeleted() != 0){
                    GmqTip.show(_activity, "该圈子已被删除");
                    return;
                }
                jumpTopic(_entity.getPassiveObject());
            }
        });
        // A positive reply count is shown as a number, for example 5 shows "5"; zero or less shows
        // the fixed comment label.
        if(activeItem.getPassiveObject().getStatusEntity().getReplyTimes() > 0){
        	_replyTxt.setText("" + activeItem.getPassiveObject().getStatusEntity().getReplyTimes());
        }else {
        	_replyTxt.setText("评论");
        }
        // The callback records a stat event each time LikeView invokes it, and returns false.
        _likeView.setData(activeItem.getPassiveObject(), new LikeView.ILikeViewCallback() {
			@Override
			public boolean onforbidClick() {
				MtaNewCfg.count(_activity, "v300_friendnews_hongxin");
				return false;//没有禁止点赞
			}
        	
		});
        setLocationInfo();
        
        return _view;
    }
    
    /**
     * Shows the post's address and its distance from the device, or hides the location block when
     * the post has none.
     */
    private void setLocationInfo() {
		if(_entity.getPassiveObject().getLocationEntity() != null) {
			PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
			_locationLayout.setVisibility(View.VISIBLE);
			_addressTxt.setText(locationEntity.getAddress());
			_locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));
			LocationManager localltManager = LocationManager.getInstance();
			// The location manager is initialised with the activity before the last known location
			// is read, and this happens on every render.
			localltManager.init(_activity);
			VLocation location = localltManager.getLastLocation();
			// A distance is shown only when a device location exists and both of the post's
			// coordinates are non-zero; for example, a post with lat 0 still shows its address but
			// an empty distance.
			if(location != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0) {
				_distanceTxt.setText(locationEntity.getDistatce(location.getLat(), location.getLon()));
			} else {
				_distanceTxt.setText("");
			}
		} else {
			// The distance text is cleared as well, so a reused row keeps no old distance while
			// the block is hidden.
			_distanceTxt.setText("");
			_locationLayout.setVisibility(View.GONE);
		}
	}

    private void setUserPic(final ImageView view, final String picPath){
       BitmapLoader.execute(picPath, view, "type_circle_head");
    }

    public View getView() {
        return _view;
    }

	@Override
	public void onClick(View v) {
		// Clicks that come before the first renderView are ignored.
		if(_entity == null) {
            return;
        }
		if(v.getId() == R.id.commentLayout) {
			reply(_entity.getPassiveObject());
		}else if(v.getId() == R.id.userIconImg){
			visitUser(_entity.getActiveUser());
		}
	}
	
	private void reply(TextItemEntity entity) {
		// Opens the post detail in reply mode, then records the reply stat event.
		GmsDetailActivity.gotoGmsDetailWithReply(_activity, entity, 11);
		MtaNewCfg.count(_activity, "v300_friendnews_reply");
	}
	
	private void visitUser(ActiveUserEntity user){
		ZoneActivity.startActivityToZoneMain(_activity, user.getId(), 0, user.getUserStatus());
	}
	
	/**
	 * Opens the topic detail for the post's topic id, with the extras "topicId" and "from" set to
	 * 1003.
	 */
	private void jumpTopic(TextItemEntity entity){
		Intent intent = new Intent(_activity,TopicDetailActivity.class);
        intent.putExtra("topicId", entity.getTopicId());
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
	}
}
