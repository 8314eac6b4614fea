/*
 * Fills one activity-feed row for a vote post. It shows the date, the circle title (with a prefix
 * for shop circles), attached images, emoticon text, a deletion banner, like and reply counts, and
 * the vote block drawn by VoteView. The constructor inflates the row, wires the click listeners
 * and builds a LoveLogic bound to the like views. setData stores the post in
 * topicFollowItemEntity, which showImages, onClick, reply and gotoTopicDetail all read, so setData
 * must run before any click is handled. A title click opens a shop channel or the topic detail
 * screen, or shows a tip if the circle is deleted.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LoveLogic;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

/**
 * @详细说明   首页--动态--内容item--投票
 * 				
 */
public class RecordVoteView extends RecordBaseView implements View.OnClickListener {
	private Activity activity;
	public View view;
	private TextView timeMonthTxt;
	private TextView timeDayTxt;
	private TextView voteTxt;
	private TextView topicTitleTxt;
	private SmileTextView contentTxt;
	private ImageView divImg;
	private VoteView voteView;
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	
	private TextView goodTxt;
	private TextView goodAddTxt;
	private ImageView goodImgv;
	private TextView replyTxt;
	
	private UserActiveItemEntity<BaseItemEntity> entity;
	private int position;
	/**
	 * Set only when the passive object is a TextItemEntity. It stays null until such a bind
	 * happens, and click handlers read it directly.
	 */
	private TextItemEntity topicFollowItemEntity;
	private LoveLogic loveLogic;
	
	public RecordVoteView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		initView(parent);
		
	}

	private void initView(ViewGroup parent){
		view = LayoutInflater.from(activity).inflate(R.layout.item_record_vote, parent, false);
		timeMonthTxt = (TextView) view.findViewById(R.id.record_vote_time_month);
		timeDayTxt = (TextView) view.findViewById(R.id.record_vote_time_day);
		voteTxt = (TextView) view.findViewById(R.id.record_vote_txt);
		divImg = (ImageView) view.findViewById(R.id.record_vote_div1);
		topicTitleTxt = (TextView) view.findViewById(R.id.record_vote_topic_title);
		topicTitleTxt.setOnClickListener(this);
		contentTxt = (SmileTextView) view.findViewById(R.id.record_vote_content);
		contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
		voteView = (VoteView) view.findViewById(R.id.vote_view);
		delLayout = (RelativeLayout) view.findViewById(R.id.record_vote_del_layout);
		delTipTxt = (TextView) view.findViewById(R.id.record_vote_del_tips);

		goodTxt = (TextView) view.findViewById(R.id.record_vote_good_txt);
		goodAddTxt = (TextView) view.findViewById(R.id.record_vote_good_add);
		goodImgv = (ImageView) view.findViewById(R.id.record_vote_good_img);
		replyTxt = (TextView) view.findViewById(R.id.record_vote_reply_txt);
		
		view.findViewById(R.id.record_vote_good_layout).setOnClickListener(this);
		view.findViewById(R.id.record_vote_reply_layout).setOnClickListener(this);

		// LoveLogic receives the like count, added-count text and icon views, so zanAction can
		// update them in place when the like area is tapped.
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImgv, goodTxt);
		
		// Converts 32 density-independent units to pixels. For example, a density of 2.0 gives 64
		// px, which is passed as both margin arguments.
		float density = DeviceInfo.getDensity(activity);
		int margin = (int)(32*density);
		voteView.setMarginStart(margin, margin);
	}
	
	@Override
	public ImageView getDivView() {
		return divImg;
	}

	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position)
	{
		this.position = position;
		this.entity = entity;
		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
		BaseItemEntity itemEntity = entity.getPassiveObject();
		// Any other passive type leaves the whole row showing its previous content, apart from the
		// date.
		if(itemEntity instanceof TextItemEntity){
			topicFollowItemEntity = (TextItemEntity)itemEntity;
			// Shop-type circles get the "淘货-" prefix. The same flag later sends title clicks to
			// the shop channel screen.
			if (topicFollowItemEntity.isBusiness()) {
				topicTitleTxt.setText("淘货-" + topicFollowItemEntity.getTopicTitle());
			} else {
				topicTitleTxt.setText(topicFollowItemEntity.getTopicTitle());
			}
			showImages();
			contentTxt.setText(topicFollowItemEntity.getContent());
			contentTxt.showSmile();
			
			
			// Codes outside 0 to 3 leave the banner and colours from an earlier bind.
			switch(topicFollowItemEntity.isDeleted()){
				case 0:
					delLayout.setVisibility(View.GONE);
					setColor(false);
					break;
				case 1:
					delLayout.setVisibility(View.VISIBLE);
					delTipTxt.setText("帖子涉嫌违规，已被管理员删除");
					setColor(true);
					break;
				case 2:
					delLayout.setVisibility(View.VISIBLE);
					delTipTxt.setText("帖子已被作者删除");
					setColor(true);
					break;
				case 3:
					delLayout.setVisibility(View.VISIBLE);
					delTipTxt.setText("帖子涉嫌违规，已被圈主删除");
					setColor(true);
					break;
			}
			// Runs after the deletion switch, so the title colour follows the circle's deletion
			// state and overrides what setColor chose. For example, a live post in a deleted
			// circle still gets text3 on its title.
			if(topicFollowItemEntity.getTopicDeleted() != 0){
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			}
			else{
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
			}
			
			PostMyEntity myEntity = topicFollowItemEntity.getMyEntity();
			// A missing my-entity counts as not liked, and the selector drawable is used.
			if(myEntity != null && myEntity.isVotedGood()){
				goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
			} else {
				goodImgv.setImageResource(R.drawable.item_love_selector);
			}
			
			String text = null;
			int goodCnt = topicFollowItemEntity.getStatusEntity().getGoodTimes();
			// A zero count shows the word label instead of "0". The same rule applies to replies
			// below.
			if(goodCnt == 0){
				text = "爱心";
			} else {
				text = String.valueOf(goodCnt);
			}
			goodTxt.setText(text);
			
			int replyCnt = topicFollowItemEntity.getStatusEntity().getReplyTimes();
			if(replyCnt == 0){
				text = "评论";
			} else {
				text = String.valueOf(replyCnt);
			}
			replyTxt.setText(text);
			
			// Assumes every TextItemEntity bound here is also a VoteItemEntity. Any other subtype
			// throws ClassCastException at this cast.
			voteView.render((VoteItemEntity)itemEntity);
		}
	}
	
	private void showImages() {
		// Looked up on every bind instead of being cached in initView.
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.record_layout_picture);
		List<PostImgEntity> imageGroups = topicFollowItemEntity.getImgEntitys();

		// Visibility follows the attachment flag, not the size of the image list. When shown, a
		// fresh ImageViewContainer replaces whatever the layout held before.
		if (!topicFollowItemEntity.isHasAttachMent()) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
			layout.removeAllViews();
			layout.addView(imageViewContainer);
			imageViewContainer.show(imageGroups,
					(short)1);
		}
	}
	
	/**
	 * Both branches set all three colours, so a greyed row is restored when it is rebound to a
	 * live post.
	 */
	private void setColor(boolean isDeleted){
		if(isDeleted){
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			voteTxt.setTextColor(activity.getResources().getColor(R.color.text3));
		}else{
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text1));
			voteTxt.setTextColor(activity.getResources().getColor(R.color.text2));
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each action runs only when the callback does not ask for a deletion tip. Other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.record_vote_topic_title:
			if(!isShowTipsWhenDeletd()){
				gotoTopicDetail();
			}
			break;
		case R.id.record_vote_reply_layout:
			if(!isShowTipsWhenDeletd()){
				reply();
			}
			break;
		case R.id.record_vote_good_layout: 
			if(!isShowTipsWhenDeletd()){
				loveLogic.zanAction(topicFollowItemEntity);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Opens the post detail screen through ActivityJump for the currently bound post.
	 */
	private void reply(){
		ActivityJump.gotoGmsDetailWithReply(activity, 
				topicFollowItemEntity, 16);
	}
	
	/**
	 * Returns true only when a callback exists and reports a deletion tip for the stored entity
	 * and position. Without a callback, every click action proceeds.
	 */
	private boolean isShowTipsWhenDeletd(){
		if(this.callback != null){
			return callback.isShowDelete(entity,position);
		}
		return false;
	}
	
	/**
	 * 功能说明：条目点击跳转到圈子详情页面
	 */
	private void gotoTopicDetail(){
		// A deleted circle only shows a tip, and no screen is opened.
		if(topicFollowItemEntity.getTopicDeleted() != 0){
			Tip.show(activity, "该圈子已被删除了哦~");
		} else {
			if (topicFollowItemEntity.isBusiness())
			{
				// The circle's topic id is passed as the shop channel's class id, and its title is
				// passed as the name.
				gotoShopTypeActivity(topicFollowItemEntity.getTopicId(), topicFollowItemEntity.getTopicTitle());
			}
			else {
				Intent intent = new Intent(activity, TopicDetailActivity.class);
				intent.putExtra("topicId", topicFollowItemEntity.getTopicId());
				intent.putExtra("from", 1005);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Starts ShopChannelCommonActivity, passing the given id under "classId" and the title under
	 * "name".
	 */
	private void gotoShopTypeActivity(String classId, String name)
	{
		Intent intent = new Intent();
		intent.setClass(activity, ShopChannelCommonActivity.class);
		intent.putExtra("classId", classId);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

}
