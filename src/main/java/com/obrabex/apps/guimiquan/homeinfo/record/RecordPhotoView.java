/*
 * Row view for a photo post in the record list. The constructor inflates the layout once and
 * caches its child views. setData then rebinds the row, but only when the passive object is a
 * PhotoItemEntity: it sets the date, topic title, images, content, deletion banner, colours, reply
 * count and like view. Taps on the reply area and the topic title first run the shared Callback's
 * delete check, then open the reply screen, the topic page or the shop channel. photoItemEntity,
 * entity and position are written by setData and read by the click handlers, so setData must run
 * before any tap.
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
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class RecordPhotoView extends RecordBaseView implements View.OnClickListener{

    private Activity activity;
    
    private TextView timeMonthTxt;
    private TextView timeDayTxt;
    private TextView topicTitleTxt;
    private CustomTextView contentTxt;
    private LikeView likeView;
    private TextView replyTxt;
    private TextView postTxt;
    private RelativeLayout delLayout;
    private TextView delTipTxt;
    
    private ImageView divImg;
    
	/**
	 * Assigned only inside the PhotoItemEntity branch of setData, so after binding another type it
	 * still holds the previous photo item while entity already holds the new one.
	 */
	private PhotoItemEntity photoItemEntity;
    public View view;
    
    private int from;
    private int position;

    private UserActiveItemEntity<BaseItemEntity> entity;
    
	/**
	 * parent is used only for layout parameters during inflation; the view is not attached to it.
	 */
	public RecordPhotoView(Activity activity, ViewGroup parent) {
		this.activity = activity;
        initView(parent);
	}
	
	private void initView(ViewGroup parent){
        view = LayoutInflater.from(activity).inflate(R.layout.record_photo_item, parent, false);
        timeMonthTxt = (TextView) view.findViewById(R.id.photo_item_time_month);
        timeDayTxt = (TextView) view.findViewById(R.id.photo_item_time_day);
        postTxt = (TextView)view.findViewById(R.id.photo_item_content_post);
        divImg = (ImageView)view.findViewById(R.id.photo_item_div_img);
        topicTitleTxt = (TextView)view.findViewById(R.id.photo_item_topic_title);
        topicTitleTxt.setOnClickListener(this);
        contentTxt = (CustomTextView)view.findViewById(R.id.photo_item_content_title);
        delLayout = (RelativeLayout)view.findViewById(R.id.photo_item_del_layout);
        delTipTxt = (TextView)view.findViewById(R.id.photo_item_del_tip_txt);
        likeView = (LikeView)view.findViewById(R.id.photo_item_like_view);
        replyTxt = (TextView)view.findViewById(R.id.photo_item_reply_txt);
        view.findViewById(R.id.photo_item_reply_layout)
            .setOnClickListener(this);
	}
	
	@Override
    public ImageView getDivView() {
        return divImg;
    }

	@Override
    public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        this.position = position;
        this.entity = entity;
        // activeTime is treated as seconds and multiplied by 1000L into milliseconds as a long,
        // for example 1500000000 becomes 1500000000000.
        timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime()*1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime()*1000L)));
        BaseItemEntity itemEntity = entity.getPassiveObject();
        
        if(itemEntity instanceof PhotoItemEntity){
			photoItemEntity = (PhotoItemEntity) entity.getPassiveObject();
			// Business posts get a prefix on the topic title.
			if (photoItemEntity.isBusiness()) {
			    topicTitleTxt.setText("淘货-" + photoItemEntity.getTopicTitle());
            } else {
                topicTitleTxt.setText(photoItemEntity.getTopicTitle());
            }
			showImages();
            setContent();
            // 0 hides the banner and uses the normal colours. 1, 2 and 3 show the banner with the
            // matching reason and grey the text. Any other code leaves the banner and colours as
            // the previous bind set them.
            switch (photoItemEntity.isDeleted()) {
                case 0:
                    delLayout.setVisibility(View.GONE);
                    setColor(false);
                    break;
                case 2:
                    delLayout.setVisibility(View.VISIBLE);
                    delTipTxt.setText("帖子已被作者删除");
                    setColor(true);
                    break;
                case 1:
                    delLayout.setVisibility(View.VISIBLE);
                    delTipTxt.setText("帖子涉嫌违规，已被管理员删除");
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
            // Runs after setColor, so a deleted topic greys the title even on a live post; a live
            // topic resets the title colour, including on a deleted post.
            if(photoItemEntity.getTopicDeleted() != 0){
                topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_style_2));
            }else {
                topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.main_style_1));
            }
            int replyCnt = photoItemEntity.getStatusEntity().getReplyTimes();
            // Zero replies shows the comment label instead of "0"; 5 replies shows "5".
            String strReplyCnt = replyCnt == 0 ? "评论" : String.valueOf(replyCnt);
            replyTxt.setText(strReplyCnt);
            // The like view uses the same delete check to decide whether to block a like tap.
            likeView.setData(photoItemEntity, new LikeView.ILikeViewCallback() {
                @Override
                public boolean onforbidClick() {
                    return isShowTipsWhenDeletd();
                }
            });
        }
    }

    private void setContent() {
        TextEntity entity = photoItemEntity.getContentEntity();
        // Hides the content line when there is no text entity or its text is empty.
        if (entity == null 
                || TextUtils.isEmpty(entity.getText())) {
            contentTxt.setVisibility(View.GONE);
            return;
        }
        contentTxt.setVisibility(View.VISIBLE);
        contentTxt.setText(entity);
    }
	
    public void setFrom(int from) {
		this.from = from;
	}

	/**
	 * Each bind removes the old children and adds a new ImageViewContainer, so images from a
	 * reused row never pile up. Anonymous posts pass an empty author name.
	 */
	private void showImages() {
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.photo_item_img_container);
        List<PostImgEntity> imgList = photoItemEntity.getImgEntitys();
        if (!photoItemEntity.isHasAttachMent()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            ImageViewContainer container = new ImageViewContainer(activity);
            layout.removeAllViews();
            layout.addView(container);
            String name = "";
            if (!photoItemEntity.isAnonymous()) {
                name = photoItemEntity.getAuthorEntity().getName();
            }
            container.show(imgList, (short) 1, name, photoItemEntity.getId());
        }
    }
	
	/**
	 * Deleted posts grey all three texts; live posts give each text its own normal colour.
	 */
	private void setColor(boolean isDeleted){
		if(isDeleted){
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_style_2));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_style_2));
			postTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_style_2));
		}
		else{
			topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.main_style_1));
			contentTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_style_6));
			postTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_style_7));
		}
	}

	@Override
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both tap targets run the delete check before acting.
        if (v.getId() == R.id.photo_item_reply_layout) {
            if (isShowTipsWhenDeletd()) {
                return;
            }
            reply();
        } else if (v.getId() == R.id.photo_item_topic_title) {
            if (isShowTipsWhenDeletd()) {
                return;
            }
            gotoTopicDetail();
        }
    }

    private void reply() {
        ActivityJump.gotoGmsDetailWithReply(activity, photoItemEntity, 16);
    }
    
    /**
     * With no callback set this returns false, so taps always go ahead.
     */
    private boolean isShowTipsWhenDeletd() {
        return callback != null 
                && callback.isShowDelete(entity, position);
    }
    
    private void gotoTopicDetail() {
        // A deleted topic shows a tip and does not navigate. A business topic opens the shop
        // channel, with topicId as classId; any other topic opens TopicDetailActivity.
        if(photoItemEntity.getTopicDeleted() != 0){
            Tip.show(activity, "该圈子已被删除了哦~");
            return;
        }
        if (photoItemEntity.isBusiness()) {
            gotoShopTypeActivity(photoItemEntity.getTopicId(), 
                    photoItemEntity.getTopicTitle()
                    );
        } else {
            Intent intent = new Intent(activity, TopicDetailActivity.class);
            intent.putExtra("topicId", photoItemEntity.getTopicId());
            intent.putExtra("from", 1005);
            activity.startActivity(intent);
        }
    }
    
    private void gotoShopTypeActivity(String typeId, String title){
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", typeId);
        intent.putExtra("name", title);
        activity.startActivity(intent);
    }
}
