/*
 * Builds one reusable list row for a friend's post activity that shows the real post text and
 * pictures along with the poster, time, topic, reply count, like state and optional location. The
 * constructor inflates the layout once and caches its child views. Each renderView call stores the
 * entity in _entity and rewrites every part of the row, hiding the text, picture and location
 * areas when the post has none. onClick later reads _entity to handle taps on the reply area,
 * avatar and topic label.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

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
import com.obrabex.apps.guimiquan.common.ActivityJump;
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
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.List;

public class FriendActivePostView implements View.OnClickListener{
    
    private UserActiveItemEntity<TextItemEntity> _entity;
    private Activity _activity;
    private View _view;
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private CustomTextView _postContentTxt;
    private ImageViewContainer _postPicImg;
    private TextView _postTopicTxt;

    private LinearLayout _locationLayout;
    private TextView _addressTxt;
    private TextView _distanceTxt;
    private LikeView _likeView;
    private TextView _replyTxt;

    public FriendActivePostView(Activity context, ViewGroup parent){
        this._activity = context;
        initView(parent);
    }
    
    private void initView(ViewGroup parent){
        // Inflated once with attachToRoot false; the caller attaches the view, and every later
        // render reuses it.
        _view = LayoutInflater.from(_activity).inflate(R.layout.item_friend_active_post, parent, false);
        _userIconImg = (ImageView)_view.findViewById(R.id.item_friend_active_post_userIconImg);
        _userLevelImg = (ImageView)_view.findViewById(R.id.item_friend_active_post_userLevelImg);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.item_friend_active_post_userOnlineImg);
        _userNameTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_userNameTxt);
        _timeTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_timeTxt);
        _postContentTxt = (CustomTextView)_view.findViewById(R.id.item_friend_active_post_postContentTxt);
        _postPicImg = (ImageViewContainer)_view.findViewById(R.id.item_friend_active_post_postPicImg);
        _postTopicTxt =  (TextView)_view.findViewById(R.id.item_friend_active_post_postTopicTxt);
        _replyTxt = (TextView)_view.findViewById(R.id.item_friend_active_post_replyTxt);
        // The reply area as a whole is the tap target; the content text and pictures get no
        // listener here.
        _view.findViewById(R.id.item_friend_active_post_replyLayout).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);
        _postTopicTxt.setOnClickListener(this);
        
        _locationLayout = (LinearLayout)_view.findViewById(R.id.item_friend_active_post_locationLayout);
        // Searched from the whole row rather than from _locationLayout, so the first view with
        // each id wins.
        _addressTxt = (TextView)_view.findViewById(R.id.common_item_distance_addressTxt);
        _distanceTxt = (TextView)_view.findViewById(R.id.common_item_distance_distanceTxt);
        
        _likeView = (LikeView)_view.findViewById(R.id.item_friend_active_post_likeView);
    }
    
    public View renderView(UserActiveItemEntity<TextItemEntity> entity){
        // Must be set before setLocationInfo and any click, both of which read _entity.
        _entity = entity;
        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));

        TextEntity textEntity = entity.getPassiveObject().getContentEntity();
        // Hidden when there is no text entity or its text is null or empty, so a picture-only post
        // shows no blank text line.
        if(null == textEntity || TextUtils.isEmpty(textEntity.getText())){
            _postContentTxt.setVisibility(View.GONE);
        }else{
            _postContentTxt.setVisibility(View.VISIBLE);
            _postContentTxt.setText(textEntity);
        }
        List<PostImgEntity> imgEntityList = entity.getPassiveObject().getImgEntitys();
        // An empty list is treated like a missing one: the container is cleared and hidden.
        if(imgEntityList != null && imgEntityList.size() > 0){
            _postPicImg.setVisibility(View.VISIBLE);
            String picAuthorName = null;
            // The author name is passed to the picture container only for non-anonymous posts; an
            // anonymous post passes null.
            if(!entity.getPassiveObject().isAnonymous()){
                picAuthorName = entity.getPassiveObject().getAuthorEntity().getName();
            }
            // The list is fetched again from the entity here rather than reusing imgEntityList;
            // both come from the same getter.
            _postPicImg.show(entity.getPassiveObject().getImgEntitys(),  (short) 1, picAuthorName, entity.getPassiveObject().getId());
        }else{
            // Clearing the children matters for reuse: without it a post with no pictures could
            // keep the previous post's images.
            _postPicImg.removeAllViews();
            _postPicImg.setVisibility(View.GONE);
        }
        _postTopicTxt.setText(entity.getPassiveObject().getTopicTitle());
        // Any non-zero deleted flag greys the topic label; onClick applies the same test.
        if(entity.getPassiveObject().getTopicDeleted() != 0){
            _postTopicTxt.setTextColor(_activity.getResources().getColor(R.color.font_light_logo_gray));
        }else{
            _postTopicTxt.setTextColor(_activity.getResources().getColor(R.color.font_gray));
        }
        // For example 5 replies show "5", while 0 shows the fixed label instead of a number.
        if(entity.getPassiveObject().getStatusEntity().getReplyTimes() > 0){
            _replyTxt.setText(entity.getPassiveObject().getStatusEntity().getReplyTimes() + "");
        }else{
            _replyTxt.setText("评论");
        }
        // A forbidden like click counts an event through MtaNewCfg; false is returned to LikeView.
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
        // Every branch writes the distance text, so a reused row never shows a stale distance.
        if(_entity.getPassiveObject().getLocationEntity() != null){
            PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
            _locationLayout.setVisibility(View.VISIBLE);
            _addressTxt.setText(locationEntity.getAddress());
            // A new listener bound to the current post replaces the one from the previous render.
            _locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));
            LocationManager locationManager = LocationManager.getInstance();
            // init runs on each render before the last location is read; getLastLocation may still
            // return null, which is checked below.
            locationManager.init(_activity);
            VLocation lastLoction = locationManager.getLastLocation();
            // Zero latitude or longitude counts as no coordinates; for example lat 39.9 with lng 0
            // gives a blank distance.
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
        // Clicks before the first renderView do nothing, since _entity is still null.
        if(null != _entity){
            if (v.getId() == R.id.item_friend_active_post_replyLayout){
                reply(_entity.getPassiveObject());
            }else if(v.getId() == R.id.item_friend_active_post_userIconImg){
                visitUser(_entity.getActiveUser());
            }else if(v.getId() == R.id.item_friend_active_post_postTopicTxt){
                // A deleted topic shows a tip instead of opening the topic page.
                if(_entity.getPassiveObject().getTopicDeleted() != 0){
                    GmqTip.show(_activity, "该圈子已被删除");
                }else{
                    jumpTopic(_entity.getPassiveObject());
                }
            }
        
        }
    }
    
    private void reply(TextItemEntity entity){
        // The detail screen is opened first, then the reply event is counted.
        ActivityJump.gotoGmsDetailWithReply(_activity, entity, 11);
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }
    
    private void visitUser(ActiveUserEntity entity){
        ActivityJump.startActivityToZoneMain(_activity, entity.getId(), 0, entity.getUserStatus());
    }
    
    private void jumpTopic(TextItemEntity entity){
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        // Extras are keyed by plain strings, so the receiving screen must read these exact names.
        intent.putExtra("topicId", entity.getTopicId());
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
    }
    
}
