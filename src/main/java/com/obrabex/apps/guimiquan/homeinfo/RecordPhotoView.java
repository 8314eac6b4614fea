/*
 * Renders one activity-record row for a photo post. The constructor inflates the layout, looks up
 * its views and wires clicks, and setData then fills them whenever the record's passive object is
 * a PhotoItemEntity. setData calls showImages and setContent, then setColor, and only after that
 * recolours the topic title, so the topic's deletion state decides the title colour. Clicks on the
 * topic title, reply area and love area first ask the inherited callback whether to block the
 * action. If not blocked, they open the topic or shop channel, open the reply screen, or hand the
 * post to LoveLogic. setFrom picks the label under which sticker-name clicks are counted.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LoveLogic;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class RecordPhotoView extends RecordBaseView implements OnClickListener{
	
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
	private SmileTextView contentTxt;
	/**
	 * Root of the inflated row, returned by getView.
	 */
	public View view;
	/**
	 * Set only when the bound passive object is a PhotoItemEntity; setContent, showImages and
	 * every click handler read it.
	 */
	private PhotoItemEntity photoItemEntity;
	private LoveLogic loveLogic;
	/**
	 * Record and position are kept from setData so the delete-check callback is asked about the
	 * same item that was bound.
	 */
	private UserActiveItemEntity<BaseItemEntity> entity;
	private int position;
	
	private Activity activity;
	/**
	 * Defaults to 0, which equals FROM_ZONE, so a view never given setFrom counts sticker-name
	 * clicks under "profile".
	 */
	private int from;
	
	public static final int FROM_ZONE = 0;
	public static final int FROM_MINE = 1;
	
	public RecordPhotoView(Activity activity, ViewGroup container) {
		this.activity = activity;
		initView(container);
	}

	private void initView(ViewGroup container) {
		// Inflated with attachToRoot false, so adding view to the container is left to the caller.
		view = LayoutInflater.from(activity).inflate(R.layout.item_record_post, container, false);
		timeMonthTxt = (TextView) view.findViewById(R.id.record_post_time_month);
		timeDayTxt = (TextView) view.findViewById(R.id.record_post_time_day);
		postTxt = (TextView) view.findViewById(R.id.record_post_txt);
		divImg = (ImageView) view.findViewById(R.id.record_post_div1);
		topicTitleTxt = (TextView) view.findViewById(R.id.record_post_topic_title);
		topicTitleTxt.setOnClickListener(this);
		contentTxt = (SmileTextView) view.findViewById(R.id.record_post_content);
		contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
		delLayout = (RelativeLayout) view.findViewById(R.id.record_post_del_layout);
		delTipTxt = (TextView) view.findViewById(R.id.record_post_del_tips);
		goodTxt = (TextView) view.findViewById(R.id.record_post_good_txt);
		goodAddTxt = (TextView) view.findViewById(R.id.record_post_good_add);
		goodImgv = (ImageView) view.findViewById(R.id.record_post_good_img);
		replyTxt = (TextView) view.findViewById(R.id.record_post_reply_txt);
		view.findViewById(R.id.record_post_good_layout).setOnClickListener(this);
		view.findViewById(R.id.record_post_reply_layout).setOnClickListener(this);
		// LoveLogic is handed the plus-text, icon and count views, the same icon and count views
		// that setData fills.
		loveLogic = new LoveLogic(activity, goodAddTxt, goodImgv, goodTxt);
    }

	@Override
	public ImageView getDivView() {
		return divImg;
	}
	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
		this.position = position;
		this.entity = entity;
		// The long literal makes the product long arithmetic, so the multiplication by 1000 cannot
		// overflow int.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
		BaseItemEntity tmpEntity = entity.getPassiveObject();
		// For any other passive type only the two date fields change; every other view keeps what
		// the previous bind set.
		if (tmpEntity instanceof PhotoItemEntity) {
			photoItemEntity = (PhotoItemEntity) tmpEntity;
			if (photoItemEntity.isBusiness()) {
				topicTitleTxt.setText("淘货-" +photoItemEntity.getTopicTitle());
			}else {
				topicTitleTxt.setText(photoItemEntity.getTopicTitle());
			}
			showImages();
			setContent();
			// Codes 1 to 3 show the deletion bar, each with its own tip, and grey the texts. Code
			// 0 hides the bar and restores normal colours. Any other code changes neither.
			switch (photoItemEntity.isDeleted()) {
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
			// Must run after setColor: a deleted topic greys the title even on a live post, and a
			// live topic restores the primary colour even on a deleted post.
			if (photoItemEntity.getTopicDeleted() != 0) {
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
			}else {
				topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
			}
			
			PostMyEntity myEntity = photoItemEntity.getMyEntity();
			// A missing my-entity counts as not voted.
			if (myEntity != null && myEntity.isVotedGood()) {
				goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
			} else {
				goodImgv.setImageResource(R.drawable.item_love_selector);
			}
			int good = photoItemEntity.getStatusEntity().getGoodTimes();
			
			// A zero count shows a fixed label instead of a digit; for example, 0 shows the label
			// and 12 shows "12". The reply count follows the same rule.
			goodTxt.setText(good == 0 ? "爱心" : String.valueOf(good));
			
			int reply = photoItemEntity.getStatusEntity().getReplyTimes();
            replyTxt.setText(reply == 0 ? "评论" : String.valueOf(reply));
		}
	}

	private void setContent() {
		String content = photoItemEntity.getContent();
		boolean isSticker = photoItemEntity.isSticker();
		// Hidden only when there is no text and no sticker; a sticker with empty text still shows
		// its name.
		if (TextUtils.isEmpty(content) && !isSticker) {
			contentTxt.setVisibility(View.GONE);
		}else {
			contentTxt.setVisibility(View.VISIBLE);
			if (isSticker) {
				// Two spaces pad each side of the name. For the name "cat" the string is "  cat  "
				// with length 7. The image span covers index 0, the colour span covers indices 2
				// to 7, and 7 is passed to setTextClickListener.
				String stickerName = "  " + photoItemEntity.getStickerName() + "  ";
				// With a sticker and null content, nothing is appended after the name.
				SpannableString spannableString = new SpannableString(stickerName + (content == null ? "" : content));
				ImageSpan imageSpan = new ImageSpan(activity, R.drawable.icon_post_label);
				spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary)), 2, stickerName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				contentTxt.setText(spannableString);
				contentTxt.setTextClickListener(stickerName.length(), new SmileTextView.Callback() {
					@Override
					public void onClick(String tag) {
						reportStickerNameClickMta();
						ActivityJump.gotoStickerGatherActivity(activity, photoItemEntity.getStickerId());
					}
				});
			}else {
				
				contentTxt.setText(content);
			}
			// Runs in both branches, after the text is set, using the parser bound in initView.
			contentTxt.showSmile();
		}
	}
	
	public void setFrom(int from) {
		this.from = from;
	}
	
	/**
	 * A from value other than FROM_ZONE or FROM_MINE reports nothing.
	 */
	private void reportStickerNameClickMta() {
		if (from == FROM_ZONE) {
			MtaNewCfg.count(activity, "v320_tiezhi_nameclick", "profile");
		}else if (from == FROM_MINE) {
			MtaNewCfg.count(activity, "v320_tiezhi_nameclick", "homepage");
		}
	}
	
	private void showImages() {
		RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.record_layout_picture);
		List<PostImgEntity> imgGroups = photoItemEntity.getImgEntitys();
		// Visibility is decided by the attachment flag alone; the list is only handed to the
		// container.
		boolean isShowPic = photoItemEntity.isHasAttachMent();
		if (!isShowPic) {
			imageLayout.setVisibility(View.GONE);
		}else {
			imageLayout.setVisibility(View.VISIBLE);
			ImageViewContainer imgContainer = new ImageViewContainer(activity);
			// Each bind builds a fresh container and clears the layout first, so rebinding the row
			// replaces the old images instead of stacking a second container.
			imageLayout.removeAllViews();
			imageLayout.addView(imgContainer);
			imgContainer.show(imgGroups, (short) 1);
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
		// Each action first calls isShowTipsWhenDeletd, and a true answer skips it.
		switch (v.getId()) {
		case R.id.record_post_topic_title:
			if (!isShowTipsWhenDeletd()) {
				gotoTopicDetail();
			}
			break;
		case R.id.record_post_reply_layout:
			if (!isShowTipsWhenDeletd()) {
				reply();
			}
			break;
		case R.id.record_post_good_layout:
			if (!isShowTipsWhenDeletd()){
				loveLogic.zanAction(photoItemEntity);
			}
			break;

		default:
			break;
		}
	}
	
	private void reply() {
		ActivityJump.gotoGmsDetailWithReply(activity, photoItemEntity, 16);
	}
	
	/**
	 * With no callback this returns false, so every click proceeds; otherwise the callback decides
	 * from the bound record and position.
	 */
	private boolean isShowTipsWhenDeletd() {
		return callback != null ? callback.isShowDelete(entity, position) : false;
	}
	
	private void gotoTopicDetail() {
		// A deleted topic only shows a tip. A business topic opens the shop channel with the topic
		// id as classId. Any other topic opens the topic detail screen with the topic id and a
		// from extra of 1005.
		if (photoItemEntity.getTopicDeleted() != 0) {
			Tip.show(activity, "该圈子已被删除了哦~");
		}else if(photoItemEntity.isBusiness()){
			gotoShopTypeActivity(photoItemEntity.getTopicId(), photoItemEntity.getTopicTitle());
		}else {
			Intent intent = new Intent(activity, TopicDetailActivity.class);
			intent.putExtra("topicId", photoItemEntity.getTopicId());
			intent.putExtra("from", 1005);
			activity.startActivity(intent);
		}
    }
	
	private void gotoShopTypeActivity(String classId, String name) {
    	Intent intent=new Intent();
    	intent.setClass(activity,ShopChannelCommonActivity.class);
    	intent.putExtra("classId", classId);
		intent.putExtra("name", name); 
    	activity.startActivity(intent);
		
	}
	
}
