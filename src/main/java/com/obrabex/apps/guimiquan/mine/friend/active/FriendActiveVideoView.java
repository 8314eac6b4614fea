/*
 * Builds one feed row for a friend's video activity. The constructor inflates the row layout,
 * looks up its header views, and creates a VideoSmallItemView whose view is rearranged once by
 * moveTopicLayout. Each renderView call fills the header from the active user. It then reuses that
 * same small video view, binding it to the new video and attaching it again to the content
 * container. The entity stored by renderView is what onClick reads later, so renderView is
 * expected to run before clicks arrive. A click on the user icon opens that user's zone, while
 * topic and reply clicks are passed to the small video view.
 */
package com.obrabex.apps.guimiquan.mine.friend.active;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VideoSmallItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;

public class FriendActiveVideoView implements View.OnClickListener {
    private Activity                            _activity;
    private View                                _view;
    /**
     * Set on each renderView and read by onClick to find the user to visit.
     */
    private UserActiveItemEntity<VideoItemEntity>   _entity;
    
    private ImageView                           _userIconImg;
    private ImageView                           _userLevelImg;
    private TextView                            _timeTxt;
    private TextView                            _userNameTxt;
    private LinearLayout                        _contentContainer;
    /**
     * One instance per row, created in initView and bound again on every render rather than
     * recreated.
     */
    private VideoSmallItemView _videoSmallView;
    private ImageView                           _userOnlineImg;
    
    public FriendActiveVideoView(Activity activity,  ViewGroup root) {
        _activity               = activity;
        
        initView(activity, root);
    } 
    
    private void initView(Activity activity,  ViewGroup root) {
        _view = LayoutInflater.from(activity).inflate(
                R.layout.item_friend_active_video, root, false);
        
        _userIconImg        = (ImageView) _view.findViewById(R.id.userIconImg);
        _userLevelImg       = (ImageView) _view.findViewById(R.id.userLevelImg);
        _userOnlineImg       = (ImageView) _view.findViewById(R.id.userOnlineImg);
        _userNameTxt        = (TextView) _view.findViewById(R.id.userNameTxt);
        _timeTxt            = (TextView) _view.findViewById(R.id.timeTxt);
        _contentContainer   = (LinearLayout) _view.findViewById(R.id.contentContainer);
                
        _userIconImg.setOnClickListener(this);
        
        // Created before moveTopicLayout, which works on this object's view, and moved into
        // _contentContainer by setVideoSmallView on each render.
        _videoSmallView = new VideoSmallItemView(_activity, root);
        moveTopicLayout();
        _videoSmallView.setOnClickListener(this);
    }
    
    /**
     * Moves the topic row so that it sits above the location row.
     */
    private void moveTopicLayout(){
    	// Removes the topic row and inserts it again at childCount - 3, counted after the removal.
    	// For example, with five children left the topic goes to index 2, which leaves three
    	// children below it. Any exception, such as a different root type or too few children for
    	// the index, is caught and ignored so the row still builds.
    	try{
    		LinearLayout view = (LinearLayout)_videoSmallView.getView();
	    	View topicView = view.findViewById(R.id.topicTitleLayout);
	    	view.removeView(topicView);
	    	int index = view.getChildCount() - 3;
			view.addView(topicView, index);
    	}catch (Exception e) {
		}
    }
    
    public void renderView(UserActiveItemEntity<VideoItemEntity> entity) {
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
        
        VideoItemEntity videoItemEntity =  entity.getPassiveObject();
        
        setVideoSmallView(videoItemEntity);
    }
    
    private void setVideoSmallView(VideoItemEntity videoItemEntity){
    	_videoSmallView.setupView(videoItemEntity);
        // The like view gets the video with a null callback, unlike the vote row, which supplies
        // one.
        _videoSmallView.getLikeView().setData(videoItemEntity,null);
        
        // The same small view is added again on every render. Clearing first detaches it from this
        // container, since adding a view that still has a parent throws IllegalStateException.
        _contentContainer.removeAllViews();
        _contentContainer.addView(_videoSmallView.getView());
    }
    
    private void setUserPic(ImageView imgView, String url){
        // Loads the image at url into the view with the "type_circle" style tag.
        BitmapLoader.execute(url, imgView, "type_circle");
    }
    
    private void visitUser(ActiveUserEntity authorEntity) {
        // Opens the user's zone page from the user's id and status.
        ActivityJump.startActivityToZoneMain(_activity, authorEntity.getId(), 0, authorEntity.getUserStatus());
    }
    
    public View getView() {
        return _view;
    }
    
    @Override
    public void onClick(View v) {
        // Here only the user icon and the small video view are given this listener. The topic and
        // reply cases call the small video view's own navigation methods.
        switch (v.getId()) {
        case R.id.userIconImg:
            visitUser(_entity.getActiveUser());
            break;
        case R.id.topicTitleTxt:
            _videoSmallView.goToTopicDetailActivity();
            break;
        case R.id.replyTxt:
            _videoSmallView.goToGmsDetailWithReply();
            break;
        default:
            break;
        }
    }
}
