/*
 * Binds one user-activity record whose passive object is a text post into a row inflated from
 * record_post_item. The row shows the activity's month and day, the topic title, the post's rich
 * text and images, a deletion notice, a like view and a reply count. The constructor inflates the
 * row and wires the reply and topic-title listeners. setData must run first, because the click
 * handlers and showImages read the post, record and position it stores. Reply, title and like taps
 * are first checked with the inherited callback through isShowTipsWhenDeletd.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class RecordPostView extends RecordBaseView implements View.OnClickListener{
	
	private TextView timeMonthTxt;
	private TextView timeDayTxt;
	private TextView postTxt;
	private ImageView divImg;
	
	private TextView topicTitleTxt;
	
	private CustomTextView contentTxt;
	
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	
	private LikeView likeView;
	
	private TextView replyTxt;
	
	public View view;
	
	/**
	 * Set in setData only for a TextItemEntity passive object, and read by showImages, reply and
	 * gotoTopicDetail; any other passive type leaves the earlier value in place.
	 */
	private TextItemEntity topicFollowItemEntity;
	
	private Activity activity;
	
	private UserActiveItemEntity<BaseItemEntity> entity;
	private int position;
	public RecordPostView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		initView(parent);
	}
	
	private void initView(ViewGroup parent) {
		view = LayoutInflater.from(activity).inflate(R.layout.record_post_item, parent, false);
		timeMonthTxt = (TextView) view.findViewById(R.id.record_post_time_month_txt);
		timeDayTxt = (TextView) view.findViewById(R.id.record_post_time_day_txt);
		postTxt = (TextView) view.findViewById(R.id.record_post_post_txt);
		
		divImg = (ImageView) view.findViewById(R.id.record_post_div_img);
		
		//圈子标题
		topicTitleTxt = (TextView) view.findViewById(R.id.record_post_topic_title_txt);
		topicTitleTxt.setOnClickListener(this);
		
		//帖子内容
		contentTxt = (CustomTextView) view.findViewById(R.id.record_post_content_txt);
		
		//删除提示布局
		delLayout = (RelativeLayout) view.findViewById(R.id.record_post_del_layout);
		
		//删除文本显示
		delTipTxt = (TextView) view.findViewById(R.id.record_post_del_tip_txt);
		
		likeView = (LikeView) view.findViewById(R.id.record_post_like_view);
		
		replyTxt  = (TextView) view.findViewById(R.id.record_post_reply_txt);
		
		// Only the reply layout and the topic title take clicks here; the content text has no
		// listener.
		view.findViewById(R.id.record_post_reply_layout).setOnClickListener(this);
	}
	
	@Override
	public ImageView getDivView() {
		return divImg;
	}

	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
		this.position = position;
		this.entity = entity;
		// The 1000l literal makes the product long, so a large active time cannot overflow int
		// arithmetic before GmqTimeUtil receives it.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime() * 1000l));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime() * 1000l)));
		BaseItemEntity itemEntity = entity.getPassiveObject();
		if (itemEntity instanceof TextItemEntity) {
			topicFollowItemEntity = (TextItemEntity) itemEntity;
			if (topicFollowItemEntity.isBusiness()) {
				topicTitleTxt.setText("淘货-" + topicFollowItemEntity.getTopicTitle());
			} else {
				topicTitleTxt.setText(topicFollowItemEntity.getTopicTitle());
			}
			// showImages reads topicFollowItemEntity, so it must follow the assignment above.
			showImages();
			TextEntity contentEntity = topicFollowItemEntity.getContentEntity();
			// Content is hidden when the entity is null or its text is null or empty, so an
			// image-only post shows no blank text line.
			if (contentEntity != null && !TextUtils.isEmpty(contentEntity.getText())) {
				contentTxt.setVisibility(View.VISIBLE);
				contentTxt.setText(contentEntity);
			} else {
				contentTxt.setVisibility(View.GONE);
			}
			// Codes 1 to 3 each show their own deletion notice and grey the texts; a code outside
			// 0 to 3 matches no case and keeps the notice visibility and colours from the previous
			// bind.
			switch (topicFollowItemEntity.isDeleted()) {
			case 0:
			{
				delLayout.setVisibility(View.GONE);
				setColor(false);
			}
				break;
			case 1:
			{
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子涉嫌违规，已被管理员删除");
				setColor(true);
			}
				break;
				
			case 2:
			{
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子已被作者删除");
				setColor(true);
			}
				break;
				
			case 3:
			{
				delLayout.setVisibility(View.VISIBLE);
				delTipTxt.setText("帖子涉嫌违规，已被圈主删除");
				setColor(true);
			}
				break;
			}
			// Runs after setColor so the title colour depends on the topic alone: a live post in a
			// deleted topic gets gmq_text_6, and a deleted post in a live topic gets gmq_text_7.
			if (topicFollowItemEntity.getTopicDeleted() != 0) {
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_6));
			} else {
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_7));
			}
			int replyCnt = topicFollowItemEntity.getStatusEntity().getReplyTimes();
			// Zero replies show a fixed label instead of a number, while 12 replies show "12".
			String s = replyCnt == 0 ? "评论" : String.valueOf(replyCnt);
			replyTxt.setText(s);
			likeView.setData(topicFollowItemEntity, new LikeView.ILikeViewCallback() {
				@Override
				public boolean onforbidClick() {
					return isShowTipsWhenDeletd();
				}
			});
		}
	}
	
	/**
	 * Looks up the image layout on each call, then either hides it when the post has no attachment
	 * or rebuilds its single child.
	 */
	private void showImages() {
		RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.record_post_image_layout);
		List<PostImgEntity> imageGroups = topicFollowItemEntity.getImgEntitys();
		if (!topicFollowItemEntity.isHasAttachMent()) {
			imageLayout.setVisibility(View.GONE);
		} else {
			imageLayout.setVisibility(View.VISIBLE);
			ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
			// Clearing first keeps a rebind from stacking a second ImageViewContainer beside the
			// one left from the previous post.
			imageLayout.removeAllViews();
			imageLayout.addView(imageViewContainer);
			String picAuthor = null;
			// An anonymous post passes null as picAuthor instead of the author's name.
			if (!topicFollowItemEntity.isAnonymous()) {
				picAuthor = topicFollowItemEntity.getAuthorEntity().getName();
			}
			imageViewContainer.show(imageGroups, (short) 1, picAuthor, topicFollowItemEntity.getId());
		}
	}
	
	/**
	 * A deleted post gets gmq_text_6 on all three texts; a live post gets a separate colour for
	 * each of the title, content and label.
	 */
	private void setColor(boolean isDeleted) {
		if (isDeleted) {
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_6));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_6));
			postTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_6));
		} else {
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_7));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_3));
			postTxt.setTextColor(activity.getResources().getColor(R.color.gmq_text_4));
		}
	}

	@Override
	public View getView() {
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_post_reply_layout:{
			if (!isShowTipsWhenDeletd()) {
				reply();
			}
		}
			
			break;
			
		case R.id.record_post_topic_title_txt:{
			
			if (!isShowTipsWhenDeletd()) {
				gotoTopicDetail();
				}
			
		}
			break;
		}
	}
	
	private void reply () {
		ActivityJump.gotoGmsDetailWithReply(activity, topicFollowItemEntity, 16);
	}
	
	private boolean isShowTipsWhenDeletd() {
		// True only when the inherited callback exists and reports isShowDelete for the bound
		// record and position; a true result cancels the reply or the navigation.
		return callback != null && callback.isShowDelete(entity,position);
	}
	
	private void gotoTopicDetail() {
		// A deleted topic only shows a tip. A business topic opens the shop channel with the topic
		// id as classId, and any other topic opens TopicDetailActivity.
		if (topicFollowItemEntity.getTopicDeleted() != 0) {
			Tip.show(activity, "该圈子已被删除了哦~");
		} else {
			if(topicFollowItemEntity.isBusiness()){
				gotoShopTypeActivity(topicFollowItemEntity.getTopicId(), topicFollowItemEntity.getTopicTitle());
			}else{
				Intent intent = new Intent(activity, TopicDetailActivity.class);
				intent.putExtra("topicId", topicFollowItemEntity.getTopicId());
				intent.putExtra("from", 1005);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * Opens the shop channel, sending the topic id as classId and the topic title as name.
	 */
	private void gotoShopTypeActivity(String classId, String name) {
		Intent intent = new Intent();
		intent.setClass(activity, ShopChannelCommonActivity.class);
		intent.putExtra("classId", classId);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}

}
