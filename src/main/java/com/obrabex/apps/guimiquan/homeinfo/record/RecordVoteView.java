/*
 * Builds and fills one row of a record list for a vote post. The constructor inflates the layout
 * and caches its child views once; setData then binds a UserActiveItemEntity to them and can be
 * called again to rebind the row. setData stores the entity, its position and the TextItemEntity
 * it carries, and the click handler and navigation helpers read those fields later, so setData
 * must run before a click is handled. Both clicks and the LikeView first ask isShowTipsWhenDeletd,
 * which consults the callback field, whether the row should be blocked.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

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
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class RecordVoteView extends RecordBaseView implements View.OnClickListener {

    /**
     * Inflated root of the row, returned by getView; showImages also searches it for the photo
     * container.
     */
    public View view;

    private TextView timeMonthTxt;
    private TextView timeDayTxt;
    private TextView voteTxt;
    private TextView topicTitleTxt;
    
    private TextView replyTxt;
    
    private CustomTextView contentTxt;
    private ImageView divImg;

    private VoteView voteView;
    private LikeView likeView;
    
    private RelativeLayout delLayout;
    private TextView delTipTxt;
    
    /**
     * Post bound by the last setData whose passive object was a TextItemEntity; showImages, the
     * click handlers and the navigation helpers all read it.
     */
    private TextItemEntity topicFollowItemEntity;
    
    private Activity activity;
    private UserActiveItemEntity<BaseItemEntity> entity;
    /**
     * Kept so it can be passed back with the entity to callback.isShowDelete.
     */
    private int position;
    
    public RecordVoteView(Activity activity, ViewGroup rootView) {
        super();
        this.activity = activity;
        initView(rootView);
    }

    private void initView(ViewGroup rootView) {
        // attachToRoot is false, so rootView only supplies layout parameters and the caller adds
        // the view itself.
        view = LayoutInflater.from(activity).inflate(R.layout.record_item_vote_layout, rootView, false);
        timeMonthTxt = (TextView) view.findViewById(R.id.time_txtView_contribution_record);
        timeDayTxt = (TextView) view.findViewById(R.id.time_txtView_day_contribution_record);
        
        voteTxt = (TextView) view.findViewById(R.id.vote_txtView_contribution_record);
        
        divImg = (ImageView) view.findViewById(R.id.div_imgView_record_list);
        
        topicTitleTxt = (TextView) view.findViewById(R.id.txt_topic_name);
        topicTitleTxt.setOnClickListener(this);
        
        contentTxt = (CustomTextView) view.findViewById(R.id.txt_content);
        
        voteView = (VoteView) view.findViewById(R.id.view_vote);
        
        
        delLayout = (RelativeLayout) view.findViewById(R.id.rlyt_del_post);
        delTipTxt = (TextView) view.findViewById(R.id.txt_del_post_tip);
        
        likeView = (LikeView) view.findViewById(R.id.view_good);
        replyTxt = (TextView) view.findViewById(R.id.txt_reply_num);
        view.findViewById(R.id.rlyt_reply).setOnClickListener(this);
        
        // Converts 32dp to pixels with a truncating int cast: density 2.0 gives 64, 1.5 gives 48,
        // 2.75 gives 88; the same value goes to both arguments of setMarginStart.
        float density = DeviceInfo.getDensity(activity);
        int marginStartPx = (int)(32.0F * density);
        voteView.setMarginStart(marginStartPx, marginStartPx);
    }

    @Override
    public ImageView getDivView() {
        return divImg;
    }
    
    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        this.position = position;
        this.entity = entity;
        // Active time is multiplied by 1000 to get milliseconds; the 1000L literal keeps the
        // product in long even if the getter returns an int, e.g. 1,500,000,000 × 1000 would
        // overflow an int.
        timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime() * 1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime() * 1000L)));
        BaseItemEntity itemEntity = entity.getPassiveObject();
        // Only TextItemEntity passive objects are bound; for any other type every view keeps what
        // the previous binding set.
        if (itemEntity instanceof TextItemEntity) {
          //静态：
            topicFollowItemEntity = (TextItemEntity) itemEntity;
            if (topicFollowItemEntity.isBusiness()) {
                // Business topics get a fixed prefix before the title; the same isBusiness flag
                // sends title clicks to ShopChannelCommonActivity instead of TopicDetailActivity.
                topicTitleTxt.setText("\u6dd8\u8d27-" + topicFollowItemEntity.getTopicTitle());
            } else {
                topicTitleTxt.setText(topicFollowItemEntity.getTopicTitle());
            }
            
//          设置图片:
            showImages();
            //内容:
            contentTxt.setText(topicFollowItemEntity.getContentEntity());
            //操作区：
            switch(topicFollowItemEntity.isDeleted()) {
            // State 0 hides the deletion banner and restores normal colours; states 1, 2 and 3
            // each show the banner with their own fixed tip and switch to the deleted colour; any
            // other value leaves banner and colours as the last binding set them.
            case 0:
                delLayout.setVisibility(View.GONE);
                setColor(false);
                break;
            case 1:
                delLayout.setVisibility(View.VISIBLE);
                delTipTxt.setText("\u5e16\u5b50\u6d89\u5acc\u8fdd\u89c4\uff0c\u5df2\u88ab\u7ba1\u7406\u5458\u5220\u9664");
                setColor(true);
                break;
            case 2:
                delLayout.setVisibility(View.VISIBLE);
                delTipTxt.setText("\u5e16\u5b50\u5df2\u88ab\u4f5c\u8005\u5220\u9664");
                setColor(true);
                break;
            case 3:
                delLayout.setVisibility(View.VISIBLE);
                delTipTxt.setText("\u5e16\u5b50\u6d89\u5acc\u8fdd\u89c4\uff0c\u5df2\u88ab\u5708\u4e3b\u5220\u9664");
                setColor(true);
                break;
            default:
                break;
            }
            // Runs after setColor, so it overrides the title colour setColor chose: a live post in
            // a deleted topic gets a deleted-colour title but normal-colour content.
            if(topicFollowItemEntity.getTopicDeleted() != 0) {
                topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_deleted_color));
            } else {
                topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_color));
            }
            int replyCnt = topicFollowItemEntity.getStatusEntity().getReplyTimes();
            // Zero replies shows a fixed label instead of "0"; 5 replies shows "5".
            String replyCntTxt = (replyCnt == 0) ? "\u8bc4\u8bba" : String.valueOf(replyCnt);
            replyTxt.setText(replyCntTxt);
            // The same passive object is handed to VoteView as a VoteItemEntity to draw the vote
            // part.
            voteView.render((VoteItemEntity) itemEntity);
            likeView.setData(topicFollowItemEntity, new LikeView.ILikeViewCallback() {
                
                @Override
                public boolean onforbidClick() {
                    // The LikeView gets the same deletion check the click handlers use.
                    return isShowTipsWhenDeletd();
                }
            });
        }
    }

    /**
     * Visibility follows the attachment flag, not the size of the image list. When shown, old
     * children are removed and a fresh ImageViewContainer is added, so a rebound row never stacks
     * containers.
     */
    private void showImages() {
        RelativeLayout containerLayout = (RelativeLayout) view.findViewById(R.id.layout_photos);
        List<PostImgEntity> imgs = topicFollowItemEntity.getImgEntitys();
        if(!(topicFollowItemEntity.isHasAttachMent())) {
            containerLayout.setVisibility(View.GONE);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
            ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
            containerLayout.removeAllViews();
            containerLayout.addView(imageViewContainer);
            // Stays null for anonymous posts, so no author name is passed to the image container.
            String picAuthor = null;
            if(!topicFollowItemEntity.isAnonymous()) {
                picAuthor = topicFollowItemEntity.getAuthorEntity().getName();
            }
            imageViewContainer.show(imgs, (short) 1, picAuthor, topicFollowItemEntity.getId());
        }
    }
    
    /**
     * true paints title, content and vote text in one deleted colour; false gives them three
     * different normal colours.
     */
    private void setColor(boolean isDeleted) {
        if(isDeleted) {
            topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_deleted_color));
            contentTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_deleted_color));
            voteTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_deleted_color));
        } else {
            topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_color));
            contentTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_color_light));
            voteTxt.setTextColor(activity.getResources().getColor(R.color.gmq_common_text_color_desc));
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each branch returns without navigating when isShowTipsWhenDeletd reports true.
        switch (view.getId()) {
        case R.id.txt_topic_name:
            if(isShowTipsWhenDeletd()) {
                return;
            }
            gotoTopicDetail();
            break;
        case R.id.rlyt_reply:
            if(isShowTipsWhenDeletd()) {
                return;
            }
            reply();
            break;
        default:
            break;
        }
    }

    private void reply() {
        ActivityJump.gotoGmsDetailWithReply(activity, topicFollowItemEntity, 16);
    }
    
    /**
     * true only when a callback is set and it reports the entity at this position as deleted; with
     * no callback every click proceeds.
     */
    private boolean isShowTipsWhenDeletd() {
        if(null != callback && callback.isShowDelete(entity, position)) {
            return true;
        } else {
            return false;
        }
    }

    private void gotoTopicDetail() {
        // Checked before the business routing, so a deleted topic only shows a tip whether or not
        // it is a business topic.
        if(topicFollowItemEntity.getTopicDeleted() != 0) {
            Tip.show(activity, "\u8be5\u5708\u5b50\u5df2\u88ab\u5220\u9664\u4e86\u54e6~");
            return;
        }
      //跳转至机构页：
        if(topicFollowItemEntity.isBusiness()) {
            gotoShopTypeActivity(topicFollowItemEntity.getTopicId(), topicFollowItemEntity.getTopicTitle());
            return;
        }
        
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", topicFollowItemEntity.getTopicId());
        intent.putExtra("from", 1005);
        activity.startActivity(intent);
    }
    
    private void gotoShopTypeActivity(String classId, String name) {
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
    
}
