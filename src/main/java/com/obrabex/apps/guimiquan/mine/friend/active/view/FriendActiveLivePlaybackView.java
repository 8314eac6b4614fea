/*
 * Builds the row for a friend's activity on a live playback item by embedding a
 * LivePlaybackSmallItemView below a user header. initView inflates the header once and creates one
 * small item view that lasts as long as the holder. It then rearranges that view's layout and
 * routes clicks on both the avatar and the small view to this class's onClick. Each renderView
 * call stores the entry, fills the header, fills the small view again and puts it back into the
 * content container. onClick reads the stored entry, so it expects renderView to have run first.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.LivePlaybackSmallItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

public class FriendActiveLivePlaybackView implements View.OnClickListener {

	private View view;
	private ImageView userIconImg;
	private ImageView userLevelImg;
	private ImageView userOnlineImg;
	private TextView userNameTxt;
	private TextView timeTxt;
	private TextView relationTxt;
	private LinearLayout contentContainer;
	private LivePlaybackSmallItemView videoSmallView;
	
	private Activity activity;
	
	/**
	 * The last rendered entry, read by onClick when the avatar is tapped.
	 */
	private UserActiveItemEntity<LivePlaybackItemEntity> entity;
	
	public FriendActiveLivePlaybackView(Activity activity, ViewGroup parent){
		this.activity = activity;
		initView(activity, parent);
	}
	
	private void initView(Activity activity, ViewGroup parent){
		view = LayoutInflater.from(activity).inflate(R.layout.friend_active_livenotice_item, parent, false);
		
		userIconImg = (ImageView)view.findViewById(R.id.friend_active_user_icon_img);
		userLevelImg = (ImageView)view.findViewById(R.id.friend_active_level_img);
		userOnlineImg = (ImageView)view.findViewById(R.id.friend_active_online_img);
		userNameTxt = (TextView)view.findViewById(R.id.friend_active_user_name_txt);
		timeTxt = (TextView)view.findViewById(R.id.friend_active_item_time_txt);
		relationTxt = (TextView)view.findViewById(R.id.friend_active_user_relation_txt);
		contentContainer = (LinearLayout)view.findViewById(R.id.friend_active_livenotice_content_layout);
		
		userIconImg.setOnClickListener(this);
		
	    // Created once per holder with the list parent and reused for every entry this row shows
	    // later.
	    videoSmallView = new LivePlaybackSmallItemView(activity, parent);
	    // Runs once before any render, so every entry is shown in the rearranged layout.
	    moveTopicLayout();
	    videoSmallView.setOnClickListener(this);
	}
	
	// Moves the topic row of the small item view near its bottom and enlarges its location texts
	private void moveTopicLayout(){
        // Any failure in this method, such as a missing child id, is caught and printed. The small
        // view is then left as far as the steps had changed it.
        try {
            LinearLayout contentLayout = (LinearLayout)videoSmallView.getView();
            View topicContainer = contentLayout.findViewById(R.id.live_item_small_topic_layout);
            contentLayout.removeView(topicContainer);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(GmqUtil.dp2px(activity, 15), GmqUtil.dp2px(activity, 7), 0, GmqUtil.dp2px(activity, 10));
            topicContainer.setLayoutParams(params);
            // The index counts from the end. If 7 children remain after the removal, the topic row
            // goes in at index 4, with three children after it.
            contentLayout.addView(topicContainer, contentLayout.getChildCount() - 3);
            
            TextView locationTxt = (TextView)contentLayout.findViewById(R.id.live_item_small_location_txt);
            TextView distanceTxt = (TextView)contentLayout.findViewById(R.id.live_item_small_distance_txt);
            
            // Both location texts are set to 14 sp, scaled by the user's font size setting.
            locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public void renderView(UserActiveItemEntity<LivePlaybackItemEntity> entity){
		this.entity = entity;
		
		// The header is filled directly here rather than through FriendActiveRenderer, except for
		// the topic and relation texts.
		setUserPic(userIconImg, entity.getActiveUser().getIcon());
		userNameTxt.setText(entity.getActiveUser().getShowName());
		userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
		userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
		timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));
		setVideoSmallView(entity.getPassiveObject());
		// The topic title view belongs to the small item view, so it is read only after
		// setVideoSmallView has set that view up for this entry.
		final TextView topicTxt = videoSmallView.getTopicTitleView();
		FriendActiveRenderer.renderTopicTxt(videoSmallView.getTopicTitleContainer(), topicTxt, entity.getPassiveObject().getTopicTitle(), entity.getPassiveObject().getTopicDeleted(), entity.getPassiveObject().isTopicDisable());
		
		FriendActiveRenderer.renderUserRelation(relationTxt, entity.getActiveUser().getRelation());
		
		// Replaced on every render, so a recycled row opens the topic of the entry it now shows.
		topicTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    videoSmallView.goToTopicDetailActivity();
				
			}
		});
	}
	
	private void setVideoSmallView(LivePlaybackItemEntity gms){
        videoSmallView.setupView(gms);
        videoSmallView.getLikeView().setData(gms, null);
        // The same small view is added again on every render. Clearing the container first
        // detaches it, since adding a view that still has a parent throws IllegalStateException.
        contentContainer.removeAllViews();
        contentContainer.addView(videoSmallView.getView());
    }
	
	private void setUserPic(ImageView image, String iconUrl) {
		BitmapLoader.execute(iconUrl, image, "type_circle_head");
	}
	
	private void visitUser(ActiveUserEntity user){
	    ZoneActivity.startActivityToZoneMain(activity,user.getId(), 0,user.getUserStatus());
	}
	
	public View getView(){
		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id. A view with id comm_live_item_container opens the
		// item's detail with replies, the avatar opens the acting user's zone, and any other id is
		// ignored.
		switch (v.getId()) {
			case R.id.comm_live_item_container:
				videoSmallView.goToGmsDetailWithReply();
				break;
			case R.id.friend_active_user_icon_img:
				visitUser(entity.getActiveUser());
				break;
			default:
				break;
		}
	}
}
