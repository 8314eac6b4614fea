/*
 * Builds one item of a friend-activity list for a photo post. The constructor inflates the layout
 * and caches its views; renderView binds a UserActiveItemEntity and returns the same root, so one
 * instance can be rebound to another entity. renderView stores the entity in _entity, which
 * onClick reads to open a reply, the acting user's zone or the topic; clicks before the first
 * renderView are ignored. Address and distance come from the post's location entity and the last
 * fix held by the LocationManager singleton.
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
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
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

public class FriendActivePhotoView implements View.OnClickListener {
    private View _view;
    
    private ImageView _userIconImg;
    private ImageView _userLevelImg;
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;
    private TextView _timeTxt;
    private CustomTextView _postContentTxt;
    private ImageViewContainer _postPicImg;
    private TextView _postTopicTxt;
    
    private TextView _replyTxt;
    
    private LinearLayout _locationLayout;
    private TextView _addressTxt; //地址
    private TextView _distanceTxt; // 距离
    
    /**
     * Null until the first renderView; onClick checks it before doing anything.
     */
    private UserActiveItemEntity<PhotoItemEntity> _entity;
    private Activity _activity;
    private LikeView likeView;
    
    public FriendActivePhotoView(Activity activity, ViewGroup parent){
        _activity = activity;
        initView(parent);
    }
    
    private void initView(ViewGroup parent){
        // attachToRoot is false, so the parent only supplies layout parameters.
        _view = LayoutInflater.from(_activity).inflate(R.layout.friend_active_photo, parent,false);
        _userIconImg = (ImageView)_view.findViewById(R.id.img_usericon_photo);
        _userLevelImg = (ImageView)_view.findViewById(R.id.img_userlevel_photo);
        _userOnlineImg = (ImageView)_view.findViewById(R.id.img_online_photo);
        _userNameTxt = (TextView)_view.findViewById(R.id.txt_username_photo);
        _timeTxt = (TextView)_view.findViewById(R.id.txt_time_photo);
        _postContentTxt = (CustomTextView)_view.findViewById(R.id.txt_content_photo);
        
        _postPicImg = (ImageViewContainer)_view.findViewById(R.id.img_pics_photo);
        _postTopicTxt = (TextView)_view.findViewById(R.id.txt_topic_photo);
        
        _replyTxt = (TextView)_view.findViewById(R.id.txt_reply_num_photo);
        
        _view.findViewById(R.id.rlyt_reply_photo).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);
        _postTopicTxt.setOnClickListener(this);
        
        _locationLayout = (LinearLayout) _view.findViewById(R.id.lyt_location);
        _addressTxt = (TextView) _view.findViewById(R.id.txt_address);
        _distanceTxt = (TextView) _view.findViewById(R.id.txt_distance);
        
        likeView = (LikeView) _view.findViewById(R.id.view_good_photo);
    }
    
    public View renderView(UserActiveItemEntity<PhotoItemEntity> entity){
        _entity = entity;
        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ?  View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));
        
        TextEntity contentEntity = entity.getPassiveObject().getContentEntity();
        
        // Null is checked before getText is called; null or empty text hides the content view.
        if(contentEntity != null && !TextUtils.isEmpty(contentEntity.getText())){
            _postContentTxt.setVisibility(View.VISIBLE);
            _postContentTxt.setText(contentEntity);
        }else{
            _postContentTxt.setVisibility(View.GONE);
        }
        
        List<PostImgEntity> imgEntitys = 
                entity.getPassiveObject().getImgEntitys();
        // Pictures show only for a non-null, non-empty list; otherwise the container's children
        // are removed and it is hidden, so a rebound item drops the previous post's pictures.
        if((imgEntitys != null) && (imgEntitys.size() > 0)){
            _postPicImg.setVisibility(View.VISIBLE);

            // Stays null for anonymous posts, so no author name reaches the image container.
            String picAuthor = null;
            if(!entity.getPassiveObject().isAnonymous()) {
                picAuthor = entity.getPassiveObject().getAuthorEntity().getName();
            }
            _postPicImg.show(entity.getPassiveObject().getImgEntitys(), (short) 1, picAuthor, entity.getPassiveObject().getId());
        }else{
            _postPicImg.removeAllViews();
            _postPicImg.setVisibility(View.GONE);
        }
        _postTopicTxt.setText(entity.getPassiveObject().getTopicTitle());
        // A deleted topic only changes the title colour here; the title stays clickable, and
        // onClick shows a tip instead of navigating.
        if(entity.getPassiveObject().getTopicDeleted() != 0) {
            _postTopicTxt.setTextColor(_activity.getResources().getColor(R.color.gmq_common_text_color_desc));
        } else {
            _postTopicTxt.setTextColor(_activity.getResources().getColor(R.color.gmq_common_text_color));
        }
        
        // A positive count shows the number, e.g. 3 shows "3"; zero or less shows a fixed label.
        if(entity.getPassiveObject().getStatusEntity().getReplyTimes() > 0){
            _replyTxt.setText("" + entity.getPassiveObject().getStatusEntity().getReplyTimes());
        }else{
            _replyTxt.setText("\u8bc4\u8bba");
        }
        
        likeView.setData(entity.getPassiveObject(),new LikeView.ILikeViewCallback() {
            
            @Override
            public boolean onforbidClick() {
                // Records a statistics event and always returns false, so this view never asks
                // LikeView to block the click.
                MtaNewCfg.count(_activity, "v300_friendnews_hongxin");
                return false;
            }
        });
        setLocationInfo();
        return _view;
    }

	/**
	 * A new LocationListener is attached on every render, so it always refers to the current post.
	 */
	private void setLocationInfo() {
		if(_entity.getPassiveObject().getLocationEntity() != null) {
			PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
			_locationLayout.setVisibility(View.VISIBLE);
			_addressTxt.setText(locationEntity.getAddress());
			_locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));
			
			LocationManager lm = LocationManager.getInstance();
			// init runs with the activity on every render, before the last known location is read.
			lm.init(_activity);
			VLocation lastLocation = lm.getLastLocation();
			// Distance needs a last fix and post coordinates that are both nonzero; a post at
			// latitude exactly 0 is treated as having no coordinates and gets a blank distance.
			if(lastLocation != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0) {
				String distance = locationEntity.getDistatce(lastLocation.getLat(), lastLocation.getLon());
				_distanceTxt.setText(distance);
			} else {
				_distanceTxt.setText("");
			}
		} else {
			// Clearing the distance as well as hiding the layout leaves no stale text if a later
			// render shows the layout again.
			_distanceTxt.setText("");
			_locationLayout.setVisibility(View.GONE);
		}
	}
    
    private void setUserPic(ImageView imgView, String url) {
        BitmapLoader.execute(url, imgView, "type_circle");
    }
    
    public View getView(){
        return _view;
    }

    @Override
    public void onClick(View view) {
        if(_entity != null){
            if(view.getId() == R.id.rlyt_reply_photo){
                reply(_entity.getPassiveObject());
            }else if(view.getId() == R.id.img_usericon_photo){
                visitUser(_entity.getActiveUser());
            }else if(view.getId() == R.id.txt_topic_photo) {
                // A deleted topic shows a tip and stops before any navigation.
                if(_entity.getPassiveObject().getTopicDeleted() != 0) {
                    GmqTip.show(_activity, "\u8be5\u5708\u5b50\u5df2\u88ab\u5220\u9664");
                    return;
                }
                jumpTopic(_entity.getPassiveObject());
            }
        }
    }
    
    private void reply(TextItemEntity itemEntity){
        ActivityJump.gotoGmsDetailWithReply(_activity, itemEntity, 11);
        // The statistics event is counted after the reply screen has been requested.
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }
    
    private void visitUser(ActiveUserEntity user){
        ActivityJump.startActivityToZoneMain(_activity, user.getId(), 0, user.getUserStatus());
    }
    
    private void jumpTopic(TextItemEntity itemEntity){
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("topicId", itemEntity.getTopicId());
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
    }
}
