/*
 * Builds one feed row for a friend's vote post and refills it on each renderView call. initView
 * inflates the layout, caches its views, wires the click handlers and registers the row as the
 * VoteView's vote listener. renderView stores the entity, then binds the header, content, images,
 * vote, topic, reply count and like view, and sets the location last. The stored entity is shared
 * with onClick and setLocationInfo, and onClick ignores clicks until the first render. Approve and
 * oppose events from the VoteView go to a listener set through setOnVoteListener, and are dropped
 * when none is set.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

import android.app.Activity;
import android.content.Intent;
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
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.List;

public class FriendActiveVoteView implements View.OnClickListener, VoteView.OnVoteLinstener {
    private Activity                                                    _activity;
    private View                                                        _view;
    /**
     * Stored by renderView and read by onClick and setLocationInfo, so setLocationInfo must only
     * run after it is set.
     */
    private UserActiveItemEntity<VoteItemEntity>              _entity;
    /**
     * Optional outer listener; while it is null, vote events go nowhere.
     */
    private VoteView.OnVoteLinstener                                    _onVoteLinstener;
    
    private ImageView                                                   _userIconImg;
    private ImageView                                                   _userLevelImg;
    private TextView                                                    _timeTxt;
    private TextView                                                    _userNameTxt;
    private CustomTextView                                              _voteContentTxt;
    private ImageViewContainer                                          _votePicImg;
    private VoteView                                                    _voteView;
    private TextView                                                    _voteTopicTxt;
    private TextView                                                    _replyTxt;
    private ImageView                                                   _userOnlineImg;
    private LinearLayout                                                _locationLayout;
    private TextView                                                    _addressTxt;
    private TextView                                                    _distanceTxt;
    private LikeView                                                     _likeView;
    
    public FriendActiveVoteView(Activity activity, ViewGroup root) {
        _activity               = activity;
        
        initView(root);
    }
    
    public void setOnVoteListener(VoteView.OnVoteLinstener onVoteListener) {
        _onVoteLinstener = onVoteListener;
    }
    
    private void initView(ViewGroup root) {
        _view = LayoutInflater.from(_activity).inflate(
                R.layout.item_friend_active_vote, root, false);
        
        _userIconImg        = (ImageView) _view.findViewById(R.id.voteUserIconImg);
        _userLevelImg       = (ImageView) _view.findViewById(R.id.voteUserLevelImg);
        _userOnlineImg      = (ImageView) _view.findViewById(R.id.voteUserOnlineImg);
        _userNameTxt        = (TextView) _view.findViewById(R.id.voteUserNameTxt);
        _timeTxt            = (TextView) _view.findViewById(R.id.voteTimeTxt);
        _voteContentTxt    = (CustomTextView) _view.findViewById(R.id.voteContentTxt);
        _votePicImg   		= (ImageViewContainer) _view.findViewById(R.id.votePicImg);
        _voteView           = (VoteView)_view.findViewById(R.id.topicVoteView);
        _voteTopicTxt       = (TextView) _view.findViewById(R.id.voteTopicTxt);
        _replyTxt           = (TextView) _view.findViewById(R.id.voteReplyTxt);
        
        // The reply button is looked up only to attach the click handler, and onClick matches it
        // by id.
        _view.findViewById(R.id.replyImgBtn).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);
        _voteTopicTxt.setOnClickListener(this);

        _locationLayout = (LinearLayout) _view.findViewById(R.id.locationLayout);
        _addressTxt = (TextView) _view.findViewById(R.id.locationTxt);
        _distanceTxt = (TextView)_view.findViewById(R.id.distanceTxt);
        
        float density = DeviceInfo.getDensity(_activity);
        // Converts 35 dp to pixels for both arguments; at density 2.0 each becomes 70 px. The cast
        // truncates, so density 1.5 gives 52.
        _voteView.setMarginStart((int) (35 * density), (int) (35 * density));
        // Registers this row so that approve and oppose events from the vote widget pass through
        // onApprove and onOppose.
        _voteView.setOnVoteListener(this);
        _likeView = (LikeView)_view.findViewById(R.id.likeView);
    }
    
    /**
     * Returns the same inflated view on every call, so a caller can use the result directly as the
     * row.
     */
    public View renderView(UserActiveItemEntity<VoteItemEntity> entity) {
        _entity = entity;
        //图片
        setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        //用户名
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        //用户等级
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        //是否在线
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        //时间
        String sec = GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime());
        _timeTxt.setText(sec);
        
        //内容
        _voteContentTxt.setText(entity.getPassiveObject().getContentEntity());
               
        //图片
        List<PostImgEntity> imgEntityList =  entity.getPassiveObject().getImgEntitys();
        // Images are shown only for a non-empty list. Null and empty lists both take the else
        // branch, which clears images left over from an earlier render of this reused row.
        if(imgEntityList != null && imgEntityList.size() > 0){
        	_votePicImg.setVisibility(View.VISIBLE);
        	// The author name stays null for anonymous posts, so no name is passed to the image
        	// container.
        	String picAuthor = null;
        	if (!entity.getPassiveObject().isAnonymous()) {
        		picAuthor = entity.getPassiveObject().getAuthorEntity().getName();
        	}
            _votePicImg.show(entity.getPassiveObject().getImgEntitys(), (short)1, picAuthor, entity.getPassiveObject().getId());
        } else {
        	_votePicImg.removeAllViews();
        	_votePicImg.setVisibility(View.GONE);
        }
        
        //投票
        _voteView.render(entity.getPassiveObject());
        //话题
        _voteTopicTxt.setText(entity.getPassiveObject().getTopicTitle());
        // Any nonzero deleted flag greys out the topic text, and onClick applies the same test to
        // block navigation.
        if( entity.getPassiveObject().getTopicDeleted() != 0){
            _voteTopicTxt.setTextColor(_activity.getResources().getColor(R.color.gray_b3));
        }else{
            _voteTopicTxt.setTextColor(_activity.getResources().getColor(R.color.blue_38));
        }
        //回复
        if (entity.getPassiveObject().getStatusEntity().getReplyTimes()  > 0) {
            _replyTxt.setText(entity.getPassiveObject().getStatusEntity().getReplyTimes() + "");
        } else {
            _replyTxt.setText("评论");
        }
        
        // The callback records a statistics event on a forbidden click and returns false.
        _likeView.setData(entity.getPassiveObject(),new LikeView.ILikeViewCallback() {
            
            @Override
            public boolean onforbidClick() {
                MtaNewCfg.count(_activity, "v300_friendnews_hongxin");
                return false;
            }
        });
        
        // Runs last because it reads _entity, which is set at the top of this method.
        setLocationInfo();
        return _view;
    }

    /**
     * 获取位置信息
     */
    private void setLocationInfo() {
        // Without a location entity, the layout is hidden and the distance cleared. With one, the
        // address is shown and tapping the layout hands this post to a LocationListener.
        if (_entity.getPassiveObject().getLocationEntity() != null) {
            PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
            _locationLayout.setVisibility(View.VISIBLE);
            _addressTxt.setText(locationEntity.getAddress());
            _locationLayout.setOnClickListener(new LocationListener(_activity, _entity.getPassiveObject()));

            LocationManager manager = LocationManager.getInstance();
            // The shared manager is initialised on every render before the last known fix is
            // requested.
            manager.init(_activity);
            VLocation myLocation = manager.getLastLocation();
            
            //计算距离
            if (myLocation != null && locationEntity.getLat() != 0.0 && locationEntity.getLng() != 0.0) {
                String distance = locationEntity.getDistatce(myLocation.getLat(), myLocation.getLon());
                _distanceTxt.setText(distance);
            } else {
                _distanceTxt.setText("");
            }
        } else {
            _distanceTxt.setText("");
            _locationLayout.setVisibility(View.GONE);
        }
    }

    private void setUserPic(ImageView imgView, String url){
        BitmapLoader.execute(url, imgView, "type_circle");
    }

    public View getView() {
        return _view;
    }

    @Override
    public void onClick(View v) {
    	// Clicks that arrive before the first renderView find no entity and do nothing.
    	if(_entity != null){
            if (v.getId() == R.id.replyImgBtn) {
                reply(_entity.getPassiveObject());
            } else if(v.getId() == R.id.voteUserIconImg){
                visitUser(_entity.getActiveUser());
            } else if(v.getId() == R.id.voteTopicTxt) {
                // A deleted topic shows a tip saying the circle was deleted instead of opening the
                // topic page.
                if( _entity.getPassiveObject().getTopicDeleted() != 0){
                    GmqTip.show(_activity, "该圈子已被删除");
                }else{
                    jumpTopic( _entity.getPassiveObject());
                }
            }
    	}
    }

    @Override
    public void onApprove(VoteItemEntity entity) {
        // Forwarded only when an outer listener has been set.
        if (_onVoteLinstener != null) {
            _onVoteLinstener.onApprove(entity);
        }
    }

    @Override
    public void onOppose(VoteItemEntity entity) {
        if (_onVoteLinstener != null) {
            _onVoteLinstener.onOppose(entity);
        }
    }
    
    private void reply(VoteItemEntity entity ) {
        // Opens the post detail in reply mode with code 11, then logs a statistics event.
        ActivityJump.gotoGmsDetailWithReply(_activity, entity, 11);
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }
    
    private void visitUser(ActiveUserEntity authorEntity) {
        ActivityJump.startActivityToZoneMain(_activity, authorEntity.getId(), 0, authorEntity.getUserStatus());
    }
    
    private void jumpTopic(VoteItemEntity entity) {
        // Opens the topic detail page with the topic id and a source value of 1003.
        Intent intent = new Intent(_activity, TopicDetailActivity.class);
        intent.putExtra("topicId", entity.getTopicId());
        intent.putExtra("from", 1003);
        _activity.startActivity(intent);
    }
}
