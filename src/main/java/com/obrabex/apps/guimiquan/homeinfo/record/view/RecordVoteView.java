/*
 * Builds one row of a user's activity record for a vote post. It inflates its own layout with a
 * date, topic title, content, attached images, vote widget, like control, reply count and deletion
 * notice. The constructor inflates the layout and finds every child view. setData then stores the
 * entry and position and fills the row, stopping after the date when the passive object is not a
 * TextItemEntity. Topic-title taps, reply taps and likes first ask isShowTipsWhenDeletd, through
 * the inherited callback, whether to stop. Otherwise they open the topic (a shop channel screen
 * for business topics) or the post detail with a reply.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class RecordVoteView extends RecordBaseView implements View.OnClickListener {
	
	private Activity activity;
	private UserActiveItemEntity<BaseItemEntity> entity;
	private int position;
	
	public View view;
	private TextView timeDayTxt;
	private TextView timeMonthTxt;
	private TextView delTipTxt;
	private TextView replyTxt;
	private TextView topicTipTxt;
	private ImageView divImg;
	private TextView topicTitleTxt;
	private View topicTitleContainer;
	private LikeView likeView;
	
	/**
	 * Set in setData from the passive object. Reply and topic navigation read it, so they depend
	 * on an earlier setData with a text entity.
	 */
	private TextItemEntity topicFollowItemEntity;
	
	private RelativeLayout delLayout;
	
	private VoteView voteView;
	
	private CustomTextView contentTxt;
	
	public RecordVoteView(Activity activity, ViewGroup parent) {
		this.activity = activity;
		initView(parent);
	}
	
	@Override
	public ImageView getDivView() {
		return divImg;
	}

	private void initView(ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		view = layoutInflater.inflate(R.layout.info_record_topic_vote_item, parent, false);

		timeMonthTxt = (TextView)view.findViewById(R.id.record_vote_item_month_txt);
		timeDayTxt = (TextView)view.findViewById(R.id.record_vote_item_time_txt);
		topicTipTxt = (TextView)view.findViewById(R.id.record_vote_item_write_topic_tip);
		divImg = (ImageView)view.findViewById(R.id.record_vote_item_div_img);
		topicTitleTxt = (TextView)view.findViewById(R.id.record_vote_item_topic_title_txt);
		topicTitleContainer = view.findViewById(R.id.record_vote_item_topic_title_container);
		contentTxt = (CustomTextView)view.findViewById(R.id.record_vote_item_content_txt);
		
		voteView = (VoteView)view.findViewById(R.id.record_vote_item_vote_view);

		delLayout = (RelativeLayout)view.findViewById(R.id.record_vote_item_del_tip_layout);
		delTipTxt = (TextView)view.findViewById(R.id.record_vote_item_del_tip_txt);
		
		likeView = (LikeView)view.findViewById(R.id.record_vote_item_like_view);
		
		replyTxt = (TextView)view.findViewById(R.id.record_vote_item_reply_tv);
		
		View replyImg = view.findViewById(R.id.record_vote_item_reply_img);
		
		// Only the reply icon is wired to this listener here. The topic title gets its own
		// anonymous listener in setData.
		replyImg.setOnClickListener(this);
		
		// Converts 32 dp to pixels, and the cast truncates: a density of 2.0 gives 64, and 1.5
		// gives 48. The same value is passed as both arguments.
		int leftMargin = (int)(32 * DeviceInfo.getDensity(activity));
		voteView.setMarginStart(leftMargin, leftMargin);
	}
	
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
		this.position = position;
		this.entity = entity;

		timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
		
		BaseItemEntity baseEntity = entity.getPassiveObject();
		// For a non-text entry only the date is refreshed. Every other child keeps what the
		// previous bind set.
		if (!(baseEntity instanceof TextItemEntity) ) {
			return;
		}
			
		this.topicFollowItemEntity = (TextItemEntity) baseEntity;
	
		showImages();
		
		contentTxt.setText(this.topicFollowItemEntity.getContentEntity());
		
		// Code 0 hides the notice. Codes 1, 2 and 3 show it, naming an administrator, the author
		// or the circle owner as the one who deleted the post, and grey the content. Other codes
		// leave the notice as the previous bind left it.
		switch (this.topicFollowItemEntity.isDeleted()) {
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
		
		// A count of 0 shows a text label instead of a number. A count of 12 shows "12".
		int replyNumInt = this.topicFollowItemEntity.getStatusEntity().getReplyTimes();

		String replyNumStr = replyNumInt == 0 ? "评论" : String.valueOf(replyNumInt);

		replyTxt.setText(replyNumStr);
		
		// The same object is cast to VoteItemEntity, so the entry must also be of that type, or
		// the cast throws.
		voteView.render((VoteItemEntity)baseEntity);
		
		// The like control asks the deletion gate before acting. A true result from onforbidClick
		// blocks the like.
		likeView.setData(this.topicFollowItemEntity, new LikeView.ILikeViewCallback() {
			
			@Override
			public boolean onforbidClick() {
				return isShowTipsWhenDeletd();
			}
		});
		
		// The post-deleted, topic-deleted and topic-disabled flags are passed as booleans. Any
		// nonzero deletion code counts as deleted.
		RecordRenderer.renderTopicTitle(topicTitleContainer, topicTitleTxt, topicFollowItemEntity.getTopicTitle(), topicFollowItemEntity.isBusiness(), topicFollowItemEntity.isDeleted() != 0, topicFollowItemEntity.getTopicDeleted() != 0, topicFollowItemEntity.isTopicDisable());
		topicTitleTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShowTipsWhenDeletd()) {					
					return;
				}
				gotoTopicDetail();				
			}
		});

		RecordRenderer.renderTopicTipTxt(topicTipTxt, topicFollowItemEntity.isDeleted() != 0);
	}

	/**
	 * Finds the image container on every call. If there is no attachment, the container is hidden
	 * and nothing else runs. With an attachment, a fresh ImageViewContainer replaces whatever the
	 * previous bind added.
	 */
	private void showImages() {
		RelativeLayout container = (RelativeLayout)view.findViewById(R.id.record_vote_item_img_container_view);
		List<PostImgEntity> list = this.topicFollowItemEntity.getImgEntitys();	
		
		if (!topicFollowItemEntity.isHasAttachMent()) {
			container.setVisibility(View.GONE);
			return;
		}else {
			container.setVisibility(View.VISIBLE);			
		}

		
		
		ImageViewContainer imgContainer = new ImageViewContainer(activity);

		container.removeAllViews();
		container.addView(imgContainer);
		
		// Anonymous posts pass a null author name. Others pass the author's name, together with
		// the post id.
		String authorName = !this.topicFollowItemEntity.isAnonymous() ? this.topicFollowItemEntity.getAuthorEntity().getName() : null;
		
		imgContainer.show(list, (short) 1, authorName, this.topicFollowItemEntity.getId());
	}
	
	/**
	 * Only the content text changes colour here. Title and tip colours are left to RecordRenderer.
	 */
	private void setColor(boolean isDeleted) {
		if (isDeleted) {			
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text_gray_c0c2c2));		
		} else {
			contentTxt.setTextColor(activity.getResources().getColor(R.color.text_black_333333));					
		}
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// The title branch repeats what the title's own listener does. The reply-icon branch opens
		// the detail screen for replying. Both stop when the deletion gate holds.
		if (id == R.id.record_vote_item_topic_title_txt) {
			if (isShowTipsWhenDeletd()) {				
				return;
			}				
			gotoTopicDetail();
		} else if (id == R.id.record_vote_item_reply_img) {
			if (isShowTipsWhenDeletd()) {								
				return;
			}
			reply();			
		}
	}
	
	private void reply() {
		GmsDetailActivity.gotoGmsDetailWithReply(activity, topicFollowItemEntity, 16);
	}
	
    private boolean isShowTipsWhenDeletd() { 
        return callback != null && callback.isShowDelete(entity, position);
    }
    
    /**
     * A nonzero topic-deleted flag stops navigation with a short tip. Business topics go to the
     * shop channel screen. Other topics go to the topic detail screen with the topic id and a from
     * value of 1005.
     */
    private void gotoTopicDetail() {
		if (topicFollowItemEntity.getTopicDeleted() != 0) {
			Tip.show(activity, "该圈子已被删除了哦~");			
			return;
		}
		
		if (topicFollowItemEntity.isBusiness()) {
			gotoShopTypeActivity(topicFollowItemEntity.getTopicId(),topicFollowItemEntity.getTopicTitle());
		}else {
			Intent intent = new Intent(activity, TopicDetailActivity.class);
	        intent.putExtra("topicId", topicFollowItemEntity.getTopicId());
	        intent.putExtra("from", 1005);
	        activity.startActivity(intent);			
		}
		
    }
    
    /**
     * The topic id is sent under the classId extra and the title under name.
     */
    private void gotoShopTypeActivity(String topicId, String topicTitle) {
    	Intent intent = new Intent();
		
		intent.setClass(activity, ShopChannelCommonActivity.class);
		intent.putExtra("classId", topicId);
		intent.putExtra("name", topicTitle);
		activity.startActivity(intent);
	}

}
