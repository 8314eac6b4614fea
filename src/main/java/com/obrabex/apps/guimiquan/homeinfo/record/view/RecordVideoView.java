/*
 * Builds one row of a user's activity record for a video post. It inflates a row layout that holds
 * a date column, a divider and a deletion notice, and nests a VideoSmallItemView inside the row's
 * content container. setData must follow construction: it stores the entry and its position, then
 * fills the video card, the date and the deletion state, and renders the topic title and tip. Taps
 * on the topic title, the like control and the card's reply view are gated by
 * isShowTipsWhenDeleted, which asks the inherited callback whether to stop the action.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VideoSmallItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.LikeView;

public class RecordVideoView extends RecordBaseView implements View.OnClickListener {

	private Activity activity;
	private View view;
	private TextView timeMonthTxt;
	private TextView timeDayTxt;
	private ImageView divImg;
	private RelativeLayout contentContainer;
	private TextView delTipTxt;
	private RelativeLayout delLayout;
	private VideoSmallItemView videoSmallView;
	private TextView topicTitleTxt;
	private TextView topicTipTxt;
	
	private CustomTextView contentTxt;
	
	/**
	 * Inflates the row without attaching it to parent. The video card is created once here and
	 * reused on every setData. This view is its click listener, and onClick filters those clicks
	 * by view id.
	 */
	public RecordVideoView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		view = layoutInflater.inflate(R.layout.info_record_video_item, parent, false);
		initView();
        videoSmallView = new VideoSmallItemView(activity, parent);
        videoSmallView.setOnClickListener(this);
		topicTitleTxt = videoSmallView.getTopicTitleView();
		topicTipTxt = videoSmallView.getTopicTitleTipsView();
		
		contentTxt = videoSmallView.getContent();
	}
	
	/**
	 * Kept from the last setData so the deletion gate can hand the current entry and position to
	 * the callback.
	 */
	private int position;
	private UserActiveItemEntity<BaseItemEntity> entity;
	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity,int position) {
		
		this.entity = entity;
		this.position = position;
		
		// The cast is unchecked, so every entry bound to this row must carry a VideoItemEntity, or
		// a ClassCastException is thrown.
		VideoItemEntity videoItemEntity = (VideoItemEntity) entity.getPassiveObject();
		setVideoSmallView(videoItemEntity);
		
		// Multiplying by 1000L does the arithmetic in long. With an int, a value such as
		// 1,700,000,000 times 1000 would overflow.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
		
		setTxtIfPostDeleted(videoItemEntity);
		RecordRenderer.renderTopicTitle(videoSmallView.getTopicTitleContainer(), topicTitleTxt, videoItemEntity.getTopicTitle(), videoItemEntity.isBusiness(), videoItemEntity.isDeleted() != 0, videoItemEntity.getTopicDeleted() != 0, videoItemEntity.isTopicDisable());
		// The listener is set again on every bind. It reads entity and position through the
		// fields, so it always acts on the entry bound last.
		topicTitleTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowTipsWhenDeleted()) {					
					return;
				}
				videoSmallView.goToTopicDetailActivity();
			}
		});
		RecordRenderer.renderTopicTipTxt(topicTipTxt, videoItemEntity.isDeleted() != 0);
	}
	
	private void setVideoSmallView(VideoItemEntity videoItemEntity) {
		this.videoSmallView.setupView(videoItemEntity);
		this.videoSmallView.getLikeView().setData(videoItemEntity, new LikeView.ILikeViewCallback() {
			
			@Override
			public boolean onforbidClick() {
				return isShowTipsWhenDeleted();
			}
		});
		this.videoSmallView.getLocationLayout().setVisibility(View.GONE);
		// The same card view is re-added on every bind. Removing it first keeps addView from
		// failing because the view already has this parent.
		contentContainer.removeAllViews();
		contentContainer.addView(this.videoSmallView.getView());
	}
	
	private void setTxtIfPostDeleted(VideoItemEntity videoItemEntity) {
		// Code 0 hides the notice. Codes 1, 2 and 3 show it with text naming who deleted the post
		// (an administrator, the author or the circle owner) and grey the text. Any other code
		// leaves the notice and colours as the previous bind set them.
		switch (videoItemEntity.isDeleted()) {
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
			default:
				break;
		}
	}
	
	/**
	 * When deleted, title, content and tip all turn grey. Otherwise only content and tip get their
	 * colours set, and the title colour is left as it was.
	 */
	private void setColor(boolean isDeleted) {
		if (isDeleted) {			
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text_gray_c0c2c2));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text_gray_c0c2c2));		
			topicTipTxt.setTextColor(activity.getResources().getColor(R.color.text_gray_c0c2c2));					
		} else {
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text_black_333333));		
			topicTipTxt.setTextColor(activity.getResources().getColor(R.color.topic_title_color));					
		}
	}
	
    /**
     * True only when a callback is set and it reports the stored entry at the stored position.
     * Every caller returns early on true.
     */
    private boolean isShowTipsWhenDeleted() { 
        return callback != null && callback.isShowDelete(entity, position);
    }
	
	private void initView() {
		timeDayTxt = (TextView)view.findViewById(R.id.record_video_item_time_txt);
		timeMonthTxt = (TextView)view.findViewById(R.id.record_video_item_month_txt);
		divImg = (ImageView)view.findViewById(R.id.record_video_item_div_img);
		contentContainer = (RelativeLayout)view.findViewById(R.id.record_video_item_content_container);
		delTipTxt = (TextView)view.findViewById(R.id.record_video_item_del_tip_txt);
		delLayout = (RelativeLayout)view.findViewById(R.id.record_video_item_del_tip_layout);
	}
	
	@Override
	public ImageView getDivView() {
		return divImg;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only clicks from the card's reply view open the detail screen with a reply started.
		// Clicks from any other id are ignored.
		if (v.getId() == R.id.live_card_item_relyTv) {
			if (isShowTipsWhenDeleted()) {
				return;
			}
			videoSmallView.goToGmsDetailWithReply();
		}
	}
	
}
