/*
 * Binds a text post record with optional image attachments into a row: date, content, deletion
 * notice, reply count, like control and topic title. setData caches the record and position, casts
 * the passive object to a text post, rebuilds the image area and then fills the remaining widgets,
 * so showImages and the click handlers depend on that cast having happened. Reply, like and topic
 * title taps are first gated by the base class callback. Topic taps then open either the shop
 * channel for business topics or the topic page.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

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
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

/**
 * Follows the same flow as the default record view but renders the post's own text and images;
 * only the reply area uses this class's onClick.
 */
public class RecordPostView extends RecordBaseView implements View.OnClickListener {

	private Activity activity;
	public View view;
	
	private TextView timeMonthTxt, timeDayTxt, topicTipTxt, topicTitleTxt;
	private ImageView divImg;
	private CustomTextView contentTxt;
	private RelativeLayout delLayout;
	private TextView delTipTxt;
	private LikeView likeView;
	private TextView replyTxt;
    private View topicTitleContainer;
	
	/**
	 * Record and position of the latest bind, passed to the base class callback when a tap is
	 * checked.
	 */
	private UserActiveItemEntity<BaseItemEntity> entity;
    private int position;
	/**
	 * Set only when the passive object is a text post; a record of any other type leaves the
	 * previous post here.
	 */
	private TextItemEntity topicFollowItemEntity;
	
	public RecordPostView(Activity activity, ViewGroup parent){
		this.activity = activity;
		initView(parent);
	}

	private void initView(ViewGroup parent) {
		// The view is not attached to the parent here; the caller adds the result of getView.
		view = LayoutInflater.from(activity).inflate(R.layout.gmq_ui_space_text_item, parent, false);
		
		timeMonthTxt = (TextView)view.findViewById(R.id.timeMonthTxt);
		timeDayTxt = (TextView)view.findViewById(R.id.timeDayTxt);
		topicTipTxt = (TextView)view.findViewById(R.id.topicTipTxt);
		divImg = (ImageView)view.findViewById(R.id.divImg);
        topicTitleTxt = (TextView)view.findViewById(R.id.topicTitleTxt);
        topicTitleContainer = view.findViewById(R.id.topicTitleContainer);
		contentTxt = (CustomTextView)view.findViewById(R.id.contentTxt);
		delLayout = (RelativeLayout)view.findViewById(R.id.delLayout);
		delTipTxt = (TextView)view.findViewById(R.id.delTipTxt);
		likeView = (LikeView)view.findViewById(R.id.likeView);
		replyTxt = (TextView)view.findViewById(R.id.replyTxt);
		
		view.findViewById(R.id.replyLayout).setOnClickListener(this);
	}

	@Override
	public ImageView getDivView() {
		return divImg;
	}

	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        this.position = position;
	    this.entity = entity;
		// The active time is scaled by 1000 before the month and day are derived.
		timeMonthTxt.setText(GmqTimeUtil.getMonth(this.entity.getActiveTime() * 1000));
		timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(this.entity.getActiveTime() * 1000)));
		BaseItemEntity baseItemEntiy = this.entity.getPassiveObject();
		// Other record types stop after the date, so content, images and notices keep their
		// earlier values on a reused row.
		if(!(baseItemEntiy instanceof TextItemEntity)){
			return;
		}
		this.topicFollowItemEntity = (TextItemEntity)baseItemEntiy;
		// Must follow the cast above, because showImages reads topicFollowItemEntity.
		showImages();
		
		TextEntity content = this.topicFollowItemEntity.getContentEntity();
		// A missing entity or empty text hides the content view entirely rather than leaving a
		// blank line.
		if(content == null || TextUtils.isEmpty(content.getText())){
			contentTxt.setVisibility(View.GONE);
		}else{
			contentTxt.setVisibility(View.VISIBLE);
			contentTxt.setText(content);
		}
		
		// A value of 0 hides the notice and uses the normal text color; 1, 2 and 3 each show their
		// own reason and grey the content; other values change neither.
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

        int replyCount = topicFollowItemEntity.getStatusEntity().getReplyTimes();
        
        String replyTxtDescString;
        // No replies shows a text label; a count such as 5 shows "5".
        if(replyCount == 0){
            replyTxtDescString="评论";
        }else{
            replyTxtDescString=String.valueOf(replyCount);
        }
        replyTxt.setText(replyTxtDescString);

		// At click time, the like control calls back into the same deletion gate.
		likeView.setData(this.topicFollowItemEntity, new LikeView.ILikeViewCallback() {
			@Override
			public boolean onforbidClick() {
				return isShowTipsWhenDeletd();
			}
		});

		//执行圈子信息
		RecordRenderer.renderTopicTitle(topicTitleContainer, topicTitleTxt, topicFollowItemEntity.getTopicTitle(),
				topicFollowItemEntity.isBusiness(), this.topicFollowItemEntity.isDeleted() != 0, this.topicFollowItemEntity.getTopicDeleted() != 0,
				this.topicFollowItemEntity.isTopicDisable());
		// A new listener is set on each bind; this class's onClick does not handle the title, so
		// this is its only handler here.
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
	 * 显示附件
	 */
	private void showImages(){
		// Looked up on each call rather than cached in initView.
		RelativeLayout imageContainer = (RelativeLayout)view.findViewById(R.id.imageContainer);
		List<PostImgEntity> imgList = topicFollowItemEntity.getImgEntitys();
        String id = topicFollowItemEntity.getId();
		// When the attachment flag is false, the image area is hidden even if imgList has entries.
		if(!topicFollowItemEntity.isHasAttachMent()){
			imageContainer.setVisibility(View.GONE);
			return;
		}
		imageContainer.setVisibility(View.VISIBLE);
		ImageViewContainer imageView = new ImageViewContainer(activity);
		// Old containers are removed first, so repeated binds do not stack image grids.
		imageContainer.removeAllViews();
		imageContainer.addView(imageView);
		// Anonymous posts pass null as the author name, so the author entity is read only for
		// named posts.
		imageView.show(imgList, (short) 1, topicFollowItemEntity.isAnonymous() ? null : topicFollowItemEntity.getAuthorEntity().getName(), id);
	}

	/**
	 * 设置内容颜色
	 */
	private void setColor(boolean isDelete){
		if(isDelete){
			contentTxt.setTextColor(activity.getResources().getColor(R.color.public_dark_grey_6));
		}else{
			contentTxt.setTextColor(activity.getResources().getColor(R.color.public_text_content));
		}
	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void onClick(View v) {
		// Only the reply area is wired to this listener; its tap is dropped when the deletion gate
		// is true, and otherwise the detail screen opens for replying.
		switch (v.getId()) {
			case R.id.replyLayout:{
                if (isShowTipsWhenDeletd()) {
                    return;
                }
			    reply();
			}
			break;
		default:
			break;
		}
	}
	
	private void reply(){
        //点击评论跳转到回复界面
        GmsDetailActivity.gotoGmsDetailWithReply(
                activity, this.topicFollowItemEntity, 
                16);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private boolean isShowTipsWhenDeletd() {
        // True only when a callback is set and it returns true for the cached record at its
        // position.
        return this.callback != null && this.callback.isShowDelete(this.entity, this.position);
    }

    private void gotoTopicDetail() {
        // A deleted topic gets a toast, and nothing opens.
        if (this.topicFollowItemEntity.getTopicDeleted() != 0) {
            Tip.show(activity, "该圈子已被删除了哦~");
            return;
        }
        // Business topics go to the shop channel with the id as classId and the title as name;
        // other topics go to the topic page with topicId and a "from" value of 1005.
        if (this.topicFollowItemEntity.isBusiness()) {
        	gotoShopTypeActivity(this.topicFollowItemEntity.getTopicId(),
        			this.topicFollowItemEntity.getTopicTitle());
        } else {
        	Intent it = new Intent(activity, TopicDetailActivity.class);
            it.putExtra("topicId", this.topicFollowItemEntity.getTopicId());
            it.putExtra("from", 1005);
            activity.startActivity(it);
		}
    }
    
    private void gotoShopTypeActivity(String typeId, String typeTitle){
    	Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", typeId);
        intent.putExtra("name", typeTitle);
        activity.startActivity(intent);    	
    }
}
