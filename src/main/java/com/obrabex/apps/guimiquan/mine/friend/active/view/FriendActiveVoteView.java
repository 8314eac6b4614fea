/*
 * Builds one row of a friend-activity list for a vote post. renderView fills the author header,
 * vote text, optional images, the VoteView, topic title, reply count, like state and location,
 * then returns the row view. Approve and oppose events from the embedded VoteView come back
 * through this class and go to an optional listener set with setOnVoteListener. The reply area
 * opens the post detail for replying and counts a stat event. The avatar opens the author's zone.
 * Both clicks do nothing until renderView has stored an entity.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.app.Activity;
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
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.List;

public class FriendActiveVoteView implements View.OnClickListener,VoteView.OnVoteLinstener {
    /**
     * Set by renderView and read later by onClick, the topic click listener and setLocationInfo.
     */
    private UserActiveItemEntity<VoteItemEntity> _entity;
    private Activity _activity;
    private View _view;
    private ImageView _userIconImg;// 用户头像
    private ImageView _userLevelImg; // 用户等级
    private ImageView _userOnlineImg;
    private TextView _userNameTxt;// 用户名
    private TextView _relationTxt;
    private TextView _timeTxt;
    private CustomTextView _voteContentTxt;// 投票内容
    private ImageViewContainer _votePicImg;// 投票主图
    private TextView _replyTxt;// 回复

    private TextView _distanceTxt;
    private TextView _addressTxt;
    private View _topicTitleLayout;
    private TextView _voteTopicTxt;

    private LinearLayout _locationLayout;

    private VoteView _voteView;
    private LikeView _likeView;

    /**
     * Optional; while null, approve and oppose events from the VoteView are dropped.
     */
    private VoteView.OnVoteLinstener _onVoteLinstener;
    public void setOnVoteListener(VoteView.OnVoteLinstener onVoteLinstener){
        _onVoteLinstener = onVoteLinstener;
    }

    public FriendActiveVoteView(Activity activity, ViewGroup parent) {
        _activity = activity;
        this.initView(parent);
    }

    private void initView(ViewGroup parent) {
        _view = LayoutInflater.from(_activity).inflate(R.layout.friend_active_vote_item, parent, false);
        _userIconImg = (ImageView) _view.findViewById(R.id.userIconImg);
        _userLevelImg = (ImageView) _view.findViewById(R.id.userLevelImg);
        _userOnlineImg = (ImageView) _view.findViewById(R.id.onlineStatusTag_v2Img);
        _userNameTxt = (TextView) _view.findViewById(R.id.userNameTxt);
        _timeTxt = (TextView) _view.findViewById(R.id.timeTxt);
        _relationTxt = (TextView) _view.findViewById(R.id.relationTxt);
        _voteContentTxt = (CustomTextView) _view.findViewById(R.id.voteContentTxt);
        _votePicImg = (ImageViewContainer) _view.findViewById(R.id.votePicImg);
        _voteView = (VoteView)_view.findViewById(R.id.voteView);
        _voteTopicTxt = (TextView) _view.findViewById(R.id.voteTopicTxt);
        _topicTitleLayout = _view.findViewById(R.id.commentTopicTitleLayout);
        _replyTxt = (TextView) _view.findViewById(R.id.replyTxt);

        _view.findViewById(R.id.replyLinearLayout).setOnClickListener(this);
        _userIconImg.setOnClickListener(this);

        _locationLayout = (LinearLayout)_view.findViewById(R.id.locationLayout);
        _addressTxt = (TextView)_view.findViewById(R.id.addressTxt);
        _distanceTxt = (TextView)_view.findViewById(R.id.distanceTxt);

        // The 35dp side margin is scaled by density and truncated: density 1.5 gives 52.5, stored
        // as 52 px.
        float scale = DeviceInfo.getDensity(_activity);
        int sideWidth = (int) (35 * scale);
        _voteView.setMarginStart(sideWidth,sideWidth);
        // Registering this class routes the VoteView's events through onApprove and onOppose to
        // the external listener.
        _voteView.setOnVoteListener(this);

        _likeView = (LikeView)_view.findViewById(R.id.like_view);
    }

    public View renderView(UserActiveItemEntity<VoteItemEntity> entity) {
        _entity = entity;
        this.setUserPic(_userIconImg, entity.getActiveUser().getIcon());
        _userNameTxt.setText(entity.getActiveUser().getShowName());
        _userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        _userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        _timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));
        _voteContentTxt.setText(entity.getPassiveObject().getContentEntity());

        List<PostImgEntity> imgEntitys = entity.getPassiveObject().getImgEntitys();
        // A null or empty image list takes the else branch. That branch clears and hides the image
        // container, so a reused row never keeps the previous post's images.
        if (imgEntitys != null && imgEntitys.size() > 0) {
            _votePicImg.setVisibility(View.VISIBLE);
            // Stays null for anonymous posts, so no author name is passed to the image container.
            String authorName = null;
            if (!entity.getPassiveObject().isAnonymous() ) {
                authorName = entity.getPassiveObject().getAuthorEntity().getName();
            }
            _votePicImg.show(
                    entity.getPassiveObject().getImgEntitys(),
                    (short) 1,
                    authorName,
                    entity.getPassiveObject().getId()
            );
        } else {
            _votePicImg.removeAllViews();
            _votePicImg.setVisibility(View.GONE);
        }

        _voteView.render(entity.getPassiveObject());

        FriendActiveRenderer.renderUserRelation(_relationTxt, entity.getActiveUser().getRelation());
        FriendActiveRenderer.renderTopicTxt(_topicTitleLayout, _voteTopicTxt,
                entity.getPassiveObject().getTopicTitle(), entity.getPassiveObject().getTopicDeleted(), entity.getPassiveObject().isTopicDisable());
        _voteTopicTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads _entity at click time, so the check uses the most recently rendered post.
                // Any nonzero deleted flag shows a tip instead of opening the topic.
                if (FriendActiveVoteView.this._entity.getPassiveObject().getTopicDeleted() != 0) {
                    GmqTip.show(FriendActiveVoteView.this._activity, "该圈子已被删除");
                } else {
                    TopicDetailActivity.start(
                            FriendActiveVoteView.this._activity,
                            FriendActiveVoteView.this._entity.getPassiveObject().getTopicId()
                    );
                }
            }
        });

        // A positive reply count is shown as a number, so 5 shows "5". Zero or less shows the
        // fixed label instead.
        if (entity.getPassiveObject().getStatusEntity().getReplyTimes() > 0) {
            _replyTxt.setText(entity.getPassiveObject().getStatusEntity().getReplyTimes() + "");
        } else {
            _replyTxt.setText("评论");
        }

        _likeView.setData(entity.getPassiveObject(), new LikeView.ILikeViewCallback() {
            @Override
            public boolean onforbidClick() {
                // Records a stat event each time the like view calls back on a click it blocks.
                MtaNewCfg.count(_activity, "v300_friendnews_hongxin");
                return false;
            }
        });

        // Must come after the _entity assignment above, because setLocationInfo reads the post
        // from that field.
        setLocationInfo();
        return _view;
    }
    private void setLocationInfo(){
        PostLocationEntity locationEntity = _entity.getPassiveObject().getLocationEntity();
        // With no location entity the layout is hidden and the distance cleared, so a reused row
        // shows no stale place.
        if (locationEntity != null){
            _locationLayout.setVisibility(View.VISIBLE);
            _addressTxt.setText(locationEntity.getAddress());
            _locationLayout.setOnClickListener(new LocationListener(_activity,_entity.getPassiveObject()));

            LocationManager locationManager = LocationManager.getInstance();
            // Runs on every render with this activity before the last known position is read.
            locationManager.init(_activity);

            VLocation vLocation = locationManager.getLastLocation();
            // A latitude or longitude of exactly 0 counts as missing, as does no last location;
            // either case clears the distance text.
            if (vLocation != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0){
                String showDistance = locationEntity.getDistatce(vLocation.getLat(),vLocation.getLon());
                _distanceTxt.setText(showDistance);
            }else{
                _distanceTxt.setText("");
            }
        }else{
            _distanceTxt.setText("");
            _locationLayout.setVisibility(View.GONE);
        }
    }

    private void setUserPic(ImageView userIconImg, String iconUrl) {
        BitmapLoader.execute(iconUrl, userIconImg, "type_circle_head");
    }

    public View getView() {
        return _view;
    }

    @Override
    public void onApprove(VoteItemEntity entity) {
        if(null != _onVoteLinstener){
            _onVoteLinstener.onApprove(entity);
        }
    }

    @Override
    public void onOppose(VoteItemEntity entity) {
        if(null != _onVoteLinstener){
            _onVoteLinstener.onOppose(entity);
        }
    }

    @Override
    public void onClick(View v) {
        // Guards against clicks that arrive before the first renderView call.
        if (_entity == null) {
            return;
        }
        if (v.getId() == R.id.replyLinearLayout) {
            reply(_entity.getPassiveObject());
        } else if (v.getId() == R.id.userIconImg) {
            visitUser(_entity.getActiveUser());
        }
    }

    private void reply(VoteItemEntity passiveObject) {
        // Opens the post detail for replying, then counts the reply stat event.
        GmsDetailActivity.gotoGmsDetailWithReply(_activity, passiveObject, 11);
        MtaNewCfg.count(_activity, "v300_friendnews_reply");
    }

    private void visitUser(ActiveUserEntity userEntity) {
        // Opens the active user's zone using the user's id and status.
        ZoneActivity.startActivityToZoneMain(
                _activity,
                userEntity.getId(),
                0,
                userEntity.getUserStatus()
        );
    }
}
