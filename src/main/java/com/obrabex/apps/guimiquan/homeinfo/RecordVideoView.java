/*
 * Fills one activity-feed row for a video post. The constructor inflates the row and creates one
 * VideoSmallView, whose title, title-tip and content text views are borrowed so this class can
 * recolour them. setData stores the entity and position, sets up and attaches the small view, and
 * writes the date and the deletion notice. Clicks on the small view reach onClick here, and each
 * action runs only when isShowTipsWhenDeletd returns false.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VideoSmallView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.libs.smile.SmileTextView;

/**
 * @详细说明  首页--动态--视频 item
 * 				
 */
public class RecordVideoView extends RecordBaseView implements View.OnClickListener {
	private Activity activity;
	
	private View view;
	private TextView timeMonthTxt;
	private TextView timeDayTxt;
	private TextView topicTitleTxt;
	private TextView postTxt;
	
	private SmileTextView contentTxt;
	
	private ImageView divImg;
	
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	private RelativeLayout contentContainer;
	private VideoSmallView videoSmallView;
	private UserActiveItemEntity<BaseItemEntity> entity;
	private int position;
	
	public RecordVideoView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(R.layout.item_record_video, parent, false);
		timeDayTxt = (TextView) view.findViewById(R.id.record_post_video_time_day);
		timeMonthTxt = (TextView) view.findViewById(R.id.record_post_video_time_month);
		divImg = (ImageView) view.findViewById(R.id.record_post_video_div1);
		contentContainer = (RelativeLayout) view.findViewById(R.id.record_post_video_content_layout);
		delTipTxt = (TextView) view.findViewById(R.id.record_post_video_del_tips);
		delLayout = (RelativeLayout) view.findViewById(R.id.record_post_video_del_layout);
		
		// Created once per row and re-attached to the content container on every bind, not
		// recreated.
		videoSmallView = new VideoSmallView(activity, parent);
		// Registers this row as the small view's click listener, so title, reply and like clicks
		// come back to onClick here.
		videoSmallView.setOnClickListener(this);
		topicTitleTxt = videoSmallView.getTopicTitleView();
		postTxt = videoSmallView.getTopicTitleTipsView();
		contentTxt = videoSmallView.getContent();
	}
	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position){
		// Stored so isShowTipsWhenDeletd can pass the bound item and its position to the callback
		// on a later click.
		this.entity = entity;
		this.position = position;
		// Precondition: the passive object must be a VideoItemEntity, because any other type
		// throws ClassCastException on this cast.
		VideoItemEntity videoItemEntity = (VideoItemEntity)entity.getPassiveObject();
		setVideoSmallView(videoItemEntity);
		
		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
		
		setTxtIfPostDeleted(videoItemEntity);
	}
	
	private void setVideoSmallView(VideoItemEntity videoItemEntity){
		videoSmallView.setupView(videoItemEntity);
		// Hidden after setupView runs, so this row never shows the location layout.
		videoSmallView.getLocationLayout().setVisibility(View.GONE);
		// Clearing the container first matters, because Android throws IllegalStateException when
		// a view that already has a parent is added again. This makes rebinding the same row work.
		contentContainer.removeAllViews();
		contentContainer.addView(videoSmallView.getView());
	}

	private void setTxtIfPostDeleted(VideoItemEntity videoItemEntity){
		// Codes outside 0 to 3 leave the banner and colours from the previous bind.
		switch(videoItemEntity.isDeleted()){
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
	}
	
	/**
	 * Deleted posts grey the title, content and tip text. The other branch sets the content and
	 * tip colours only.
	 */
	private void setColor(boolean isDeleted){
		if(isDeleted){
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			postTxt.setTextColor(activity.getResources().getColor(R.color.text3));
		}else{
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text1));
			postTxt.setTextColor(activity.getResources().getColor(R.color.text2));
		}
	}
	
	
	/**
	 * Returns true only when a callback is set and it reports that a deletion tip should be shown
	 * for the entity and position stored by the last setData. Without a callback, every click
	 * action proceeds.
	 */
	private boolean isShowTipsWhenDeletd(){
		if(this.callback != null){
			return callback.isShowDelete(entity,position);
		}
		return false;
	}

	

	public ImageView getDivView(){
		return divImg;
	}
	
	@Override
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		// Ids other than the title, reply and like areas are ignored.
		switch(v.getId()){
		case R.id.item_video_small_topic_title:
			if(!isShowTipsWhenDeletd()){
				videoSmallView.goToTopicDetailActivity();
			}
			break;
		case R.id.item_video_small_reply_layout:
			if(!isShowTipsWhenDeletd()){
				videoSmallView.goToGmsDetailWithReply();
			}
			break;
		case R.id.item_video_small_good_layout:
			if(!isShowTipsWhenDeletd()){
				videoSmallView.zan();
			}
			break;
		default:
			break;
		}
	}
}
