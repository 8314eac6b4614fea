/*
 * Renders one activity-record row for a post that this view cannot display. setData fills the
 * date, topic title, deletion bar and love and reply counts from a PostItemBaseEntity, but sets
 * the content to the same upgrade-prompt string for every post. Tapping that content runs the
 * upgrade check directly, without asking the deletion callback. The topic title, reply and love
 * areas first go through isShowTipsWhenDeletd. setColor runs before the topic-deletion colour is
 * applied, so the topic's state decides the title colour.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LoveLogic;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.libs.common.ui.Tip;

public class RecordPostDefaultView extends RecordBaseView implements OnClickListener{
	
	private ImageView divImg;
	private TextView timeMonthTxt;
	private TextView timeDayTxt;
	private TextView topicTitleTxt;
	private TextView goodTxt;
	private TextView goodAddTxt;
	private ImageView goodImgv;
	private TextView replyTxt;
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	private TextView postTxt;
	private TextView contentTxt;
	public View view;
	/**
	 * Set only when the bound passive object is a PostItemBaseEntity; every click handler except
	 * the content tap reads it.
	 */
	private PostItemBaseEntity topicFollowItemEntity;
	private LoveLogic loveLogic;
	private UserActiveItemEntity<BaseItemEntity> entity;
	private int position;
	
	private Activity activity;
	
	public RecordPostDefaultView(Activity activity, ViewGroup container) {
		this.activity = activity;
		initView(container);
	}

	private void initView(ViewGroup container) {
		// Inflated with attachToRoot false, so adding view to the container is left to the caller.
		view = LayoutInflater.from(activity).inflate(R.layout.item_record_post_default, container, false);
		timeMonthTxt = (TextView) view.findViewById(R.id.record_post_default_time_month);
		timeDayTxt = (TextView) view.findViewById(R.id.record_post_default_time_day);
		postTxt = (TextView) view.findViewById(R.id.record_post_default_txt);
		divImg = (ImageView) view.findViewById(R.id.record_post_default_div1);
		topicTitleTxt = (TextView) view.findViewById(R.id.record_post_default_topic_title);
		topicTitleTxt.setOnClickListener(this);
		contentTxt = (TextView) view.findViewById(R.id.record_post_default_content);
		delLayout = (RelativeLayout) view.findViewById(R.id.record_post_default_del_layout);
		delTipTxt = (TextView) view.findViewById(R.id.record_post_default_del_tips);
		goodTxt = (TextView) view.findViewById(R.id.record_post_default_good_txt);
		goodAddTxt = (TextView) view.findViewById(R.id.record_post_default_good_add);
		goodImgv = (ImageView) view.findViewById(R.id.record_post_default_good_img);
		replyTxt = (TextView) view.findViewById(R.id.record_post_default_reply_txt);
		view.findViewById(R.id.record_post_default_good_layout).setOnClickListener(this);
		view.findViewById(R.id.record_post_default_reply_layout).setOnClickListener(this);
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImgv, goodTxt);
		// The content view is clickable only to trigger the upgrade check in onClick.
		contentTxt.setOnClickListener(this);
    }

	@Override
	public ImageView getDivView() {
		return divImg;
	}
	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> record, int position) {
		this.position = position;
		this.entity = record;
		// The long literal makes the multiplication by 1000 long arithmetic, so it cannot overflow
		// int.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(record.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(record.getActiveTime()*1000L)));
		BaseItemEntity tmpEntity = record.getPassiveObject();
		// For any other passive type only the date fields change; the rest keep what the previous
		// bind set.
		if (tmpEntity instanceof PostItemBaseEntity) {
			topicFollowItemEntity = (PostItemBaseEntity) tmpEntity;
			if (topicFollowItemEntity.isBusiness()) {
				topicTitleTxt.setText("淘货-" + topicFollowItemEntity.getTopicTitle());
			}else{
				
				topicTitleTxt.setText(topicFollowItemEntity.getTopicTitle());
			}
			// Html.fromHtml interprets markup inside the string resource; the post's own content
			// is never shown here.
			contentTxt.setText(Html.fromHtml(activity.getString(R.string.content_unsuipport_upgrade)));
			// Codes 1 to 3 show the deletion bar with their own tip and grey the texts. Code 0
			// hides the bar and restores normal colours. Any other code changes neither.
			switch (topicFollowItemEntity.isDeleted()) {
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
			// Must follow setColor so the topic's deletion state, not the post's, decides the
			// title colour.
			if (topicFollowItemEntity.getTopicDeleted() != 0) {
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			}else {
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
			}
			
			PostMyEntity myEntity = topicFollowItemEntity.getMyEntity();
			// A missing my-entity counts as not voted.
			if (myEntity != null && myEntity.isVotedGood()) {
				goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
			} else {
				goodImgv.setImageResource(R.drawable.item_love_selector);
			}
			int good = topicFollowItemEntity.getStatusEntity().getGoodTimes();
			
			// A zero count shows a fixed label instead of the digit, for example 0 gives the label
			// and 7 gives "7"; replies follow the same rule.
			goodTxt.setText(good == 0 ? "爱心" : String.valueOf(good));
			
			int reply = topicFollowItemEntity.getStatusEntity().getReplyTimes();
            replyTxt.setText(reply == 0 ? "评论" : String.valueOf(reply));
		}
	}

	
	private void setColor(boolean isDel) {
		if (isDel) {
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			postTxt.setTextColor(activity.getResources().getColor(R.color.text3));
		}else {
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text1));
			postTxt.setTextColor(activity.getResources().getColor(R.color.text2));
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_post_default_topic_title:
			if (!isShowTipsWhenDeletd()) {
				gotoTopicDetail();
			}
			break;
		case R.id.record_post_default_content:
			// Unlike the other cases, this one is not gated by the deletion callback, so the check
			// runs even on deleted posts.
			GmqUpgradeChecker.getInstance().check(activity);
			break;
		case R.id.record_post_default_reply_layout:
			if (!isShowTipsWhenDeletd()) {
				reply();
			}
			break;
		case R.id.record_post_default_good_layout:
			if (!isShowTipsWhenDeletd()){
				loveLogic.zanAction(topicFollowItemEntity);
			}
			break;

		default:
			break;
		}
	}
	
	private void reply() {
		ActivityJump.gotoGmsDetailWithReply(activity, topicFollowItemEntity, 16);
	}
	
	private boolean isShowTipsWhenDeletd() {
		// With no callback this returns false, so every gated click proceeds; otherwise the
		// callback decides from the bound record and position.
		return callback != null ? callback.isShowDelete(entity, position) : false;
	}
	
	private void gotoTopicDetail() {
		// A deleted topic only shows a tip. A business topic opens the shop channel with the topic
		// id as classId. Any other topic opens topic detail with a from extra of 1005.
		if (topicFollowItemEntity.getTopicDeleted() != 0) {
			Tip.show(activity, "该圈子已被删除了哦~");
		}else if (topicFollowItemEntity.isBusiness()) {
			gotoShopTypeActivity(topicFollowItemEntity.getTopicId(), topicFollowItemEntity.getTopicTitle());
		}else {
			Intent intent = new Intent(activity, TopicDetailActivity.class);
			intent.putExtra("topicId", topicFollowItemEntity.getTopicId());
			intent.putExtra("from", 1005);
			activity.startActivity(intent);
		}
    }
	
	/**
	 * Passes the topic id and title as the classId and name extras.
	 */
	private void gotoShopTypeActivity(String classId, String name) {
    	Intent intent=new Intent();
    	intent.setClass(activity,ShopChannelCommonActivity.class);
    	intent.putExtra("classId", classId);
		intent.putExtra("name", name); 
    	activity.startActivity(intent);
		
	}
}
