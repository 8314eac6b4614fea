/*
 * Wraps one inflated video_small_item layout for a single VideoItemEntity. The constructor
 * inflates the layout and looks up its child views, and setupView then stores the entity and fills
 * the reply count, embedded video, location and text. Accessors hand out the root and several
 * child views so the caller can attach its own handling. The navigation methods read the stored
 * entity, so setupView must run before goToGmsDetailWithReply or goToTopicDetailActivity, or they
 * act on a null entity.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

public class VideoSmallItemView{
	private Activity activity;

	private VideoItemEntity itemEntity;
	private View view;
	
	private View topicTitleContainer;
	private TextView topicTitleView;
	private TextView topicTitleTipsView;

	private CustomTextView content;
	
	private TextView replyNum;
	private RelativeLayout replyLayout;
	private LinearLayout locationLayout;
	private TextView addressTxt;
	private TextView distanceTxt;
	private LikeView likeView;

	public VideoSmallItemView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		
		initView(activity, parent);

	}
	
	private void initView(Activity activity, ViewGroup parent) {
		// Inflating with attachToRoot false lets the parent only supply layout params; the caller
		// adds the returned view itself.
		view = LayoutInflater.from(activity).inflate(R.layout.video_small_item, parent, false);

		topicTitleView = (TextView) view.findViewById(R.id.topicTitleView);
		topicTitleTipsView = (TextView) view.findViewById(R.id.topicTitleTipsView);
		topicTitleContainer = view.findViewById(R.id.topic_title_container);
		content = (CustomTextView) view.findViewById(R.id.content);

		replyLayout = (RelativeLayout) view.findViewById(R.id.reply_layout);
		replyNum = (TextView) view.findViewById(R.id.reply_num);

		locationLayout = (LinearLayout) view.findViewById(R.id.location_layout);
		addressTxt = (TextView) view.findViewById(R.id.address_txt);
		distanceTxt = (TextView) view.findViewById(R.id.distance_txt);
		likeView = (LikeView) view.findViewById(R.id.like_view);

	}

	public void setupView(VideoItemEntity itemEntity) {

		this.itemEntity = itemEntity;
		setData();
	}
	
	public View getView(){
		return this.view;
	}
	
	public CustomTextView getContent(){
		return this.content;
	}
	
	public View getTopicTitleContainer(){
		return this.topicTitleContainer;
	}
	
	public TextView getTopicTitleView(){
		return this.topicTitleView;
	}
	
	public TextView getTopicTitleTipsView(){
		return this.topicTitleTipsView;
	}
	
	public LinearLayout getLocationLayout(){
		return this.locationLayout;
	}

	private void setData() {
		int replyTimes = itemEntity.getStatusEntity().getReplyTimes();
		// A count of zero shows a comment label instead of "0"; 3 replies shows "3".
		String replyText = replyTimes == 0 ? "评论":String.valueOf(replyTimes);
		replyNum.setText(replyText);

		setupVideo();
		setLocationInfo();

		setContent();

	}
	
	public LikeView getLikeView(){
		return this.likeView;
	}
	private void setupVideo(){
		// The video view is looked up on every binding rather than cached in initView, then set up
		// with the whole entity and disabled.
		VideoListItemView videoListItemView = (VideoListItemView)view.findViewById(R.id.video_view);
		videoListItemView.setup(itemEntity);
		videoListItemView.setEnabled(false);
	}
	
	private void setLocationInfo(){
		if(itemEntity.getLocationEntity() !=null){
			PostLocationEntity lbsEntity = itemEntity.getLocationEntity();

			locationLayout.setVisibility(View.VISIBLE);
			addressTxt.setText(lbsEntity.getAddress());
			// A new listener is attached on each binding so clicks act on the current entity.
			locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));

			LocationManager mLocationManager = LocationManager.getInstance();
			// init runs before every getLastLocation call; the last location can still be null,
			// which the next check handles.
			mLocationManager.init(activity);

			VLocation location = mLocationManager.getLastLocation();
			// A latitude or longitude of exactly 0 counts as unknown, so the distance is blanked
			// rather than measured from that point.
			if (location == null || lbsEntity.getLat()==0||lbsEntity.getLng()==0) {
				distanceTxt.setText("");
			} else {
				distanceTxt.setText(lbsEntity.getDistatce(location.getLat(), location.getLon()));
			}

		}else{
			// Clearing the distance as well as hiding the row keeps text from an earlier binding
			// out of the view.
			distanceTxt.setText("");
			locationLayout.setVisibility(View.GONE);
			
		}
	}
	private void setContent() {

		TextEntity contentEntity = itemEntity.getContentEntity();

		// A null entity or empty text hides the view entirely instead of showing a blank line.
		if (contentEntity == null || TextUtils.isEmpty(contentEntity.getText())) {
			content.setVisibility(View.GONE);
		} else {

			content.setVisibility(View.VISIBLE);
			content.setText(contentEntity);
		}
	}

	/**
	 * 设置回复区域的点击监听
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		replyLayout.setOnClickListener(listener);
	}

	/**
	 * 去详情页并回复
	 */
	public void goToGmsDetailWithReply() {
		// The request value 16 is passed through unchanged to the detail screen.
		GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 16);
	}

	/**
	 * 进入圈子详情页
	 */
	public void goToTopicDetailActivity() {

		// Statuses 1 and 2 show a specific tip inside isTopicDeleted and stop here; any other
		// non-zero status falls through to the generic tip below. For example, status 3 passes
		// this check and is then stopped by the next one.
		if(isTopicDeleted()){
			return;
		}
		
		if(itemEntity.getTopicDeleted() != 0){
			Tip.show(activity, "该圈子已被删除了哦~");
			return;
		}

		// Business topics open the shop channel, with the topic id passed as classId and the title
		// as name; all other topics open topic detail.
		if(itemEntity.isBusiness()){
			gotoShopTypeActivity(itemEntity.getTopicId(), itemEntity.getTopicTitle());
		}else{
			Intent toIt = new Intent(activity, TopicDetailActivity.class);
			toIt.putExtra("topicId", itemEntity.getTopicId());
			toIt.putExtra("from", 1005);
			activity.startActivity(toIt);
		}
		
	}
	
	private boolean isTopicDeleted(){
		// Returns true only for 1 and 2, after showing the matching tip; 0 and every other value
		// return false without a tip.
		switch (itemEntity.getTopicDeleted()) {
		case 0:
			return false;
		case 1:
			Tip.show(activity, "圈子涉嫌违规，已被管理员删除");
			break;
		case 2:
			Tip.show(activity, "圈子已被作者删除");
			break;
		default:
			return false;
		}
		return true;
	}
	
	private void gotoShopTypeActivity(String classId, String name){
		Intent intent = new Intent();
		intent.setClass(activity, ShopChannelCommonActivity.class);
		intent.putExtra("classId", classId);
		intent.putExtra("name", name);

		activity.startActivity(intent);
	}
}
