/*
 * Builds and fills one friend-activity list row for a PostItemBaseEntity, like the photo row but
 * with no content binding and no image area. The constructor inflates the layout and caches its
 * child views; renderView binds user, time, relation, topic, reply count, like state and location,
 * then returns that same root view. The content line is filled once in initView from an HTML
 * string resource and renderView never changes it; tapping it runs GmqUpgradeChecker's check. Taps
 * read _entity, the entity from the latest renderView call.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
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
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.location.VLocation;

/**
 * Serves as the click listener for the content line, the reply area and the avatar, telling them
 * apart by view id in onClick.
 */
public class FriendActivePostDefaultView implements View.OnClickListener{
    private Activity _activity;
    private View _view;
    
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private TextView _relationTxt;
    private TextView _postContentTxt;
    private TextView _postTopicTxt;
    private View _topicTitleLayout;
    private TextView _replyTxt;
    /**
     * Null before the first renderView call; onClick ignores every tap until then.
     */
    private UserActiveItemEntity<PostItemBaseEntity> _entity;
    
    private LinearLayout _locationLayout;
    private TextView _addressTxt;
    private TextView _distanceTxt;
    private LikeView _likeView_accent;
    
    public FriendActivePostDefaultView(Activity activity, ViewGroup root) {
        _activity = activity;
        initView(root);
    }
    
    private void initView(ViewGroup root) {
        _view = LayoutInflater.from(_activity).inflate(R.layout.mine_friend_active_post_default_item, root, false);
        
        _userIconImg = (ImageView)_view.findViewById(R.id.user_icon_img);
        _userLevelImg = (ImageView)_view.findViewById(R.id.user_level_img);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.user_online_img);
        _userNameTxt = (TextView)_view.findViewById(R.id.post_lou_txt);
        _timeTxt = (TextView)_view.findViewById(R.id.time_txt);
        _relationTxt = (TextView) _view.findViewById(R.id.relation_txt);

        _postContentTxt = (TextView)_view.findViewById(R.id.post_content_txt);
        _postTopicTxt = (TextView)_view.findViewById(R.id.post_topic_txt);
        _topicTitleLayout = _view.findViewById(R.id.topic_title_layout);
        _replyTxt = (TextView)_view.findViewById(R.id.reply_txt);
        
        _view.findViewById(R.id.reply_layout).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);
        _postContentTxt.setOnClickListener(this);
        
        // Html.fromHtml turns the markup in the string resource into styled text; it is set only
        // here because no render step overwrites it.
        _postContentTxt.setText(Html.fromHtml(_activity.getString(R.string.get_update_txt)));
     
        _locationLayout = (LinearLayout)_view.findViewById(R.id.location_layout);
        _addressTxt = (TextView)_view.findViewById(R.id.location_address_txt);
        _distanceTxt = (TextView)_view.findViewById(R.id.distance_txt);
        
        _likeView_accent = (LikeView)_view.findViewById(R.id.like_view_accent);
        
    }
    
    public View renderView(UserActiveItemEntity<PostItemBaseEntity> entity) {
        _entity = entity;

        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));

        FriendActiveRenderer.renderUserRelation(_relationTxt, entity.getActiveUser().getRelation());
        FriendActiveRenderer.renderTopicTxt(_topicTitleLayout, _postTopicTxt,
                entity.getPassiveObject().getTopicTitle(), entity.getPassiveObject().getTopicDeleted(), entity.getPassiveObject().isTopicDisable());
        // Re-created on each render and reads _entity at tap time; a nonzero getTopicDeleted shows
        // a tip instead of opening the topic page.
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
        
        // A positive reply count is shown as its number, for example 5 gives "5"; zero or less
        // shows a fixed label.
        if (entity.getPassiveObject().getStatusEntity().getReplyTimes() > 0) {
            _replyTxt.setText(entity.getPassiveObject().getStatusEntity().getReplyTimes() + "");
        } else {
            _replyTxt.setText("评论");
        }
        
        // The callback only records a count event and returns false; LikeView decides what that
        // result means.
        _likeView_accent.setData(entity.getPassiveObject(), new LikeView.ILikeViewCallback() {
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
     * With a location entity the row is shown with the address, a fresh LocationListener and, when
     * possible, a distance; without one the distance is cleared and the row hidden.
     */
    private void setLocationInfo() {
    	if(_entity.getPassiveObject().getLocationEntity() != null) {
        	PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
        	_locationLayout.setVisibility(View.VISIBLE);    		
    		_addressTxt.setText(locationEntity.getAddress());
    		_locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));
    		com.obrabex.libs.location.LocationManager locationManager = com.obrabex.libs.location.LocationManager.getInstance();
    		// init is called on every render before the last known location is read.
    		locationManager.init(_activity);
    		VLocation currentLocation = locationManager.getLastLocation();
    		
    		// A coordinate of exactly 0 counts as unset, so the distance stays blank; a missing
    		// last location also leaves it blank.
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
        
        // The content-line check is still behind the null _entity guard, so tapping it before any
        // render does nothing.
        if (v.getId() == R.id.post_content_txt) {
            GmqUpgradeChecker.getInstance().check(_activity);
        } else if (v.getId() == R.id.reply_layout) {
            reply(_entity.getPassiveObject());
        } else if (v.getId() == R.id.user_icon_img) {
            visitUser(_entity.getActiveUser());
        }
    }
    
    private void reply(PostItemBaseEntity entity) {
        // Opens GmsDetailActivity for a reply to this post, passing 11, then records a count
        // event.
        GmsDetailActivity.gotoGmsDetailWithReply(_activity, entity, 11);
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }
    
    private void visitUser(ActiveUserEntity user) {
        ZoneActivity.startActivityToZoneMain(_activity, user.getId(), 0, user.getUserStatus());
    }

    private void jumpTopic(PostItemBaseEntity entity) {
        // The topic page gets the post's topic id under "topicId" and the value 1003 under "from".
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("topicId", entity.getTopicId());
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
    }
}
