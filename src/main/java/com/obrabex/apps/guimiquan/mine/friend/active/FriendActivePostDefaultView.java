/*
 * Builds one reusable list row for a friend's post activity, showing the poster, time, topic,
 * reply count, like state and optional location, with a fixed placeholder in place of the post
 * text. The constructor inflates the layout once and caches its child views. Each renderView call
 * binds a new entity into _entity and rewrites every field, so one instance can show many posts in
 * turn. onClick reads that stored entity to route taps on the content, reply area, avatar and
 * topic label. setLocationInfo runs last in each render and shows or hides the location row.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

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
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

public class FriendActivePostDefaultView implements View.OnClickListener{
    
    private UserActiveItemEntity<PostItemBaseEntity> _entity;
    private Activity _activity;
    private View _view;
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private TextView _postContentTxt;
    private TextView _postTopicTxt;

    private LinearLayout _locationLayout;
    private TextView _addressTxt;
    private TextView _distanceTxt;
    private LikeView _likeView;
    private TextView _replyTxt;

    public FriendActivePostDefaultView(Activity context, ViewGroup parent){
        this._activity = context;
        initView(parent);
    }
    
    private void initView(ViewGroup parent){
        // Inflated once with attachToRoot false: the parent supplies layout params, the caller
        // adds the view, and later renders reuse this same view.
        _view = LayoutInflater.from(_activity).inflate(R.layout.item_friend_active_post_default, parent, false);
        _userIconImg = (ImageView)_view.findViewById(R.id.item_friend_active_post_default_userIconImg);
        _userLevelImg = (ImageView)_view.findViewById(R.id.item_friend_active_post_default_userLevelImg);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.item_friend_active_post_default_userOnlineImg);
        _userNameTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_default_userNameTxt);
        _timeTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_default_timeTxt);
        _postContentTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_default_postContentTxt);
        _postTopicTxt =  (TextView)_view.findViewById(R.id.item_friend_active_post_default_postTopicTxt);
        _replyTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_default_replyTxt);
        // The whole reply layout is the tap target, not just the count text; onClick matches on
        // this layout's id.
        _view.findViewById(R.id.item_friend_active_post_default_replyLayout).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);
        _postTopicTxt.setOnClickListener(this);
        _postContentTxt.setOnClickListener(this);
        // The content text is set once here, not in renderView, so every post shown by this
        // instance displays the same resource string parsed as HTML; tapping it runs the upgrade
        // check in onClick.
        _postContentTxt.setText(Html.fromHtml(_activity.getString(R.string.mainindex_default_async_msg)));
        
        _locationLayout = (LinearLayout)_view.findViewById(R.id.item_friend_active_post_default_locationLayout);
        // These ids are searched from the whole row, not from _locationLayout, so findViewById
        // returns the first match if another part of the row reuses them.
        _addressTxt = (TextView)_view.findViewById(R.id.common_item_distance_addressTxt);
        _distanceTxt = (TextView)_view.findViewById(R.id.common_item_distance_distanceTxt);
        
        
        _likeView = (LikeView)_view.findViewById(R.id.item_friend_active_post_default_likeView);
    }
    
    public View renderView(UserActiveItemEntity<PostItemBaseEntity> entity){
        // Stored first because setLocationInfo and onClick both read _entity rather than the
        // argument.
        _entity = entity;
        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));
        _postTopicTxt.setText(entity.getPassiveObject().getTopicTitle());
        //圈子已删除时使用不同的文字颜色
        if(entity.getPassiveObject().getTopicDeleted() != 0){
            _postTopicTxt.setTextColor(_activity.getResources().getColor(R.color.font_light_logo_gray));
        }else{
            _postTopicTxt.setTextColor(_activity.getResources().getColor(R.color.font_gray));
        }
        // Only a positive count is shown as a number; for example 3 shows "3", while 0 shows the
        // fixed label instead.
        if(entity.getPassiveObject().getStatusEntity().getReplyTimes() > 0){
            _replyTxt.setText(entity.getPassiveObject().getStatusEntity().getReplyTimes() + "");
        }else{
            _replyTxt.setText("评论");
        }
        // When LikeView reports a forbidden click, an event is counted through MtaNewCfg, and
        // false is handed back to LikeView.
        _likeView.setData(entity.getPassiveObject(), new LikeView.ILikeViewCallback(){

            @Override
            public boolean onforbidClick() {
                MtaNewCfg.count(_activity, "v300_friendnews_hongxin");
                return false;
            }
            
        });
        setLocationInfo();
        return _view;
    }
    
    private void setLocationInfo(){
        // Every branch sets the distance text, so a reused row never keeps the previous post's
        // distance.
        if(_entity.getPassiveObject().getLocationEntity() != null){
            PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
            _locationLayout.setVisibility(View.VISIBLE);
            _addressTxt.setText(locationEntity.getAddress());
            // Replaced on each render so the listener always refers to the post now shown.
            _locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.init(_activity);
            VLocation lastLoction = locationManager.getLastLocation();
            // A zero latitude or longitude counts as no coordinates; for example lat 0 with lng
            // 116 leaves the distance blank, as does a missing last device location.
            if(lastLoction != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0){
                _distanceTxt.setText(locationEntity.getDistatce(lastLoction.getLat(), lastLoction.getLon()));
            }else{
                _distanceTxt.setText("");
            }
        }else{
            _distanceTxt.setText("");
            _locationLayout.setVisibility(View.GONE);
        }
    }
    
    private void setUserPic(ImageView imgView, String url){
        BitmapLoader.execute(url, imgView, "type_circle");
    }
    
    public View getView(){
        return _view;
    }

    @Override
    public void onClick(View v) {
        // Taps before the first renderView are ignored, since no entity is bound yet.
        if(null != _entity){
            if (v.getId() == R.id.item_friend_active_post_default_postContentTxt){
                //点击内容时触发升级检查
                GmqUpgradeChecker.getInstance().check(_activity);
            }else if(v.getId() == R.id.item_friend_active_post_default_replyLayout){
                reply(_entity.getPassiveObject());
            }else if(v.getId() == R.id.item_friend_active_post_default_userIconImg){
                visitUser(_entity.getActiveUser());
            }else if(v.getId() == R.id.item_friend_active_post_default_postTopicTxt){
                // Uses the same non-zero deleted test as renderView, so a greyed topic shows a tip
                // instead of opening.
                if(_entity.getPassiveObject().getTopicDeleted() != 0){
                    GmqTip.show(_activity, "该圈子已被删除");
                }else{
                    jumpTopic(_entity.getPassiveObject());
                }
            }
        
        }
    }
    
    private void reply(PostItemBaseEntity entity){
        // Navigation happens first, then the reply event is counted.
        ActivityJump.gotoGmsDetailWithReply(_activity, entity, 11);
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }
    
    private void visitUser(ActiveUserEntity entity){
        ActivityJump.startActivityToZoneMain(_activity, entity.getId(), 0, entity.getUserStatus());
    }
    
    private void jumpTopic(PostItemBaseEntity entity){
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("topicId", entity.getTopicId());
        // Extras are passed by string key, so a receiver must read "topicId" and "from" under
        // these exact names.
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
    }
    
}
