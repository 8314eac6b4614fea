/*
 * Shows a photo activity record: the date, an optional image grid, text content, a deletion
 * banner, reply and like controls, and the topic title. setData stores the entity, position and
 * cast PhotoItemEntity in fields. The image, content, color, reply and topic helpers and the click
 * handlers all read them later, so setData must run before any of them. Every click path first
 * asks the inherited callback through isShowTipsWhenDeletd, and a true answer stops the action.
 * Topic navigation follows the same order as the article view: a tip for a deleted topic, the shop
 * channel for business topics, and topic detail otherwise.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

public class RecordPhotoView extends RecordBaseView implements OnClickListener{
    private Activity activity;
    public View view;
    private TextView timeMonthTxt;
    private TextView timeDayTxt;
    private CustomTextView contentTxt;
    private RelativeLayout delLayout;
    private TextView delTipTxt;
    private LikeView likeView;
    private TextView replyTxt;
    private int position;
    private UserActiveItemEntity<BaseItemEntity> entity;
    private int from;
    private TextView topicTipTxt;
    private ImageView divImg;
    /**
     * Set only after the type check in setData and used by all later helpers and click handlers.
     */
    private PhotoItemEntity photoItemEntity;
    private TextView topicTitleTxt;
    private View topicTitleContainer;
    
    public RecordPhotoView(Activity activity, ViewGroup root) {
        this.activity = activity;
        initView(root);
    }
    
    private void initView(ViewGroup root) {
        view = LayoutInflater.from(activity).inflate(R.layout.record_item_photopraiselist_view, root, false);
        timeMonthTxt = (TextView) view.findViewById(R.id.photopraiselist_item_photo_year_month_txt);
        timeDayTxt = (TextView) view.findViewById(R.id.photopraiselist_item_photo_day_txt);
        topicTipTxt = (TextView)view.findViewById(R.id.photopraiselist_item_topic_tip_txt);
        divImg = (ImageView)view.findViewById(R.id.photopraiselist_item_div);
        topicTitleContainer = view.findViewById(R.id.photopraiselist_item_topic_title_container);
        topicTitleTxt = (TextView)view.findViewById(R.id.photopraiselist_item_topic_title_txt);
        contentTxt = (CustomTextView) view.findViewById(R.id.photopraiselist_item_photo_content_txt);
        delLayout = (RelativeLayout) view.findViewById(R.id.photopraiselist_item_photo_del_layout);
        delTipTxt = (TextView) view.findViewById(R.id.photopraiselist_item_photo_del_tip_txt);
        likeView = (LikeView) view.findViewById(R.id.photopraiselist_item_photo_likeview);
        replyTxt = (TextView) view.findViewById(R.id.photopraiselist_item_photo_reply_txt);
        // The reply/like container uses this class as its listener, so its taps arrive in onClick
        // and go to reply().
        view.findViewById(R.id.photopraiselist_item_photo_reply_like_layout_rl).setOnClickListener(this);
    }
    
    @Override
    public ImageView getDivView() {
        return divImg;
    }
    
    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        this.position = position;
        this.entity = entity;
        
        // The date is written before the type check, so a non-photo record still updates the date
        // while every other view keeps the previous binding's content.
        timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime() * 1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime() * 1000L)));
        BaseItemEntity itemEntity = entity.getPassiveObject();
        // A non-photo passive object returns early and leaves photoItemEntity pointing at the
        // earlier record, which the click handlers will still use.
        if (!(itemEntity instanceof PhotoItemEntity)) {
            return;
        }
        photoItemEntity = (PhotoItemEntity)itemEntity;
        // showImages and setContent run before the deletion switch, so setColor recolors content
        // text that has already been filled in.
        showImages();
        setContent();
        // 0: normal, 1: removed by admin, 2: removed by author, 3: removed by topic owner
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
        }
        
        int replyTimes = photoItemEntity.getStatusEntity().getReplyTimes();
        String replyTimesTxt;
        // Zero replies show a fixed label instead of a number; for example 0 shows the label and 5
        // shows "5".
        if (replyTimes == 0) {
            replyTimesTxt = "评论";
        } else {
            replyTimesTxt = String.valueOf(replyTimes);
        }
       replyTxt.setText(replyTimesTxt);
        
       // The like view asks the same callback before acting, so a record flagged for a deletion
       // tip cannot be liked.
       likeView.setData(photoItemEntity,                              
              new LikeView.ILikeViewCallback(){
               @Override
               public boolean onforbidClick() {
                   return isShowTipsWhenDeletd();
               }
       });
        
        RecordRenderer.renderTopicTitle(
                topicTitleContainer, 
                topicTitleTxt, photoItemEntity.getTopicTitle(), 
                photoItemEntity.isBusiness(), 
                photoItemEntity.isDeleted() != 0, 
                photoItemEntity.getTopicDeleted() != 0,
                photoItemEntity.isTopicDisable());
        // Rebound on every setData so the click uses this row's current record and position.
        topicTitleTxt.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isShowTipsWhenDeletd()) {return;}
                gotoTopicDetail();
            }
        });
        // Any nonzero deletion code counts as deleted.
        RecordRenderer.renderTopicTipTxt(topicTipTxt, photoItemEntity.isDeleted() == 0? false : true);
    }
    
    private void setContent() {
        TextEntity text = photoItemEntity.getContentEntity();
        // The content view is hidden when there is no text entity or its text is null or empty.
        if ((text != null) && (!TextUtils.isEmpty(text.getText()))
                ) {
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(text);
        } else {
            contentTxt.setVisibility(View.GONE);
        }
    }
    
   public void setFrom(int from) {
       this.from = from;
    }
   
    private void showImages() {
        // The pictures layout is looked up again on every bind rather than cached in a field.
        RelativeLayout imagesRL = (RelativeLayout) view.findViewById(R.id.photopraiselist_item_photo_pictures_layout);
        List<PostImgEntity> list = photoItemEntity.getImgEntitys();
        // The attachment flag, not the list contents, decides whether the grid shows.
        if(!photoItemEntity.isHasAttachMent()){
            imagesRL.setVisibility(View.GONE);
            return;
        }
        imagesRL.setVisibility(View.VISIBLE);
        // A new container is built per bind; removeAllViews drops the previous one so grids do not
        // stack inside the reused layout.
        ImageViewContainer containerV = new ImageViewContainer(activity);
        imagesRL.removeAllViews();
        imagesRL.addView(containerV);
        // Anonymous records pass an empty author name, so the author entity is read only when the
        // record is not anonymous.
        containerV.show(list, (short) 1, photoItemEntity.isAnonymous() ? "" : photoItemEntity.getAuthorEntity().getName(),
                                       photoItemEntity.getId());
    }
    
    /**
     * Only the content text color changes here; the topic title and topic tip are left to the
     * renderer calls in setData.
     */
    private void setColor(boolean isDelete) {
        if (isDelete) {
            contentTxt.setTextColor(activity.getResources().getColor(
                    R.color.text_color_gray_aaaaaa));
        } else {
            contentTxt.setTextColor(activity.getResources().getColor(
                    R.color.text_color_gray_333333));
        }
    }
    
    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both cases check the callback before acting.
        switch(v.getId()) {
            case R.id.photopraiselist_item_photo_reply_like_layout_rl :
                if(isShowTipsWhenDeletd()) {
                    return;
                }
                reply();
                break;
            case R.id.photopraiselist_item_topic_title_txt:
                if(isShowTipsWhenDeletd()) {return;}
                gotoTopicDetail();
        }
    }
    
    private void reply() {
        GmsDetailActivity.gotoGmsDetailWithReply(activity, photoItemEntity, 16);
    }
    
    private boolean isShowTipsWhenDeletd() {
        // False when no callback is set, so actions proceed.
        return (callback != null) && callback.isShowDelete(entity, position);
    }
    
    /**
     * A deleted topic only shows a tip and does not navigate; the check comes before the business
     * check.
     */
    private void gotoTopicDetail() {
        if (photoItemEntity.getTopicDeleted() != 0) {
            Tip.show(activity, "该圈子已被删除了哦~");
            return;
        }
        if (photoItemEntity.isBusiness()) {
            gotoShopTypeActivity(photoItemEntity.getTopicId(), photoItemEntity.getTopicTitle());
            return;
        }
        
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", photoItemEntity.getTopicId());
        intent.putExtra("from", 1005);
        activity.startActivity(intent);
    }
    
    /**
     * The topic id is sent as "classId" and the title as "name", as in the article view.
     */
    private void gotoShopTypeActivity(String classId, String name) {
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
}
