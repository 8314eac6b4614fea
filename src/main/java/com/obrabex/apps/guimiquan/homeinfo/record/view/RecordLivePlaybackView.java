/*
 * Shows a live-playback activity record by embedding a LivePlaybackSmallItemView inside this
 * item's own layout, which holds the date and the deletion banner. The topic title, topic tip and
 * content views belong to the embedded view, so deletion colors and topic rendering act on its
 * children. setData stores the entity and position in fields because the like-view callback, the
 * topic title listener and onClick read them later through isShowTipsWhenDeleted. The embedded
 * view routes its clicks to this class. Only the like-layout id leads to the detail-with-reply
 * screen, unless the callback vetoes it.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.LivePlaybackSmallItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.LikeView;

public class RecordLivePlaybackView extends RecordBaseView implements OnClickListener {
    private TextView timeMonthTxt;
    private TextView timeDayTxt;
    private CustomTextView contentTxt;
    private RelativeLayout delLayout;
    private TextView delTipTxt;

    /**
     * These are written by setData and read later by click handlers, so they always describe the
     * most recently bound record.
     */
    private int position;
    private RelativeLayout contentContainer;
    private LivePlaybackSmallItemView videoSmallView;
    private UserActiveItemEntity<BaseItemEntity> entity;
    private TextView topicTitleTxt;
    private View view;
    private ImageView divImg;
    private TextView topicTipTxt;
    private Activity activity;
    
    public RecordLivePlaybackView(Activity activity, ViewGroup root) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.record_view_live_playback_article_item, root, false);
        timeMonthTxt = (TextView) view.findViewById(R.id.liveplayback_item_article_year_month_txt);
        timeDayTxt = (TextView) view.findViewById(R.id.liveplayback_item_article_day_txt);
        divImg = (ImageView)view.findViewById(R.id.liveplayback_item_article_div);
        contentContainer = (RelativeLayout) view.findViewById(R.id.liveplayback_item_article_container_rl);
        delTipTxt = (TextView) view.findViewById(R.id.liveplayback_item_article_del_tip_txt);
        delLayout = (RelativeLayout) view.findViewById(R.id.liveplayback_item_article_del_layout);

        // The embedded view is created once per item and re-attached to contentContainer on each
        // bind.
        videoSmallView = new LivePlaybackSmallItemView(activity, root);
        videoSmallView.setOnClickListener(this);
        
        // These are references into the embedded view, not into this item's layout.
        topicTitleTxt = videoSmallView.getTopicTitleView();
        topicTipTxt = videoSmallView.getTopicTitleTipsView();
        contentTxt = videoSmallView.getContent();
    }
    
    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        this.entity = entity;
        this.position = position;
        
        final LivePlaybackItemEntity liveplaybackItemEntity = (LivePlaybackItemEntity) entity.getPassiveObject();
        // The small view is set up before setTxtIfPostDeleted runs, so the colors chosen there are
        // the last ones applied to the shared text views.
        setVideoSmallView(liveplaybackItemEntity);
        
        // Multiplying by 1000L forces long arithmetic. An int time above 2,147,483 would overflow
        // if multiplied by an int 1000: 2,147,484 * 1000 exceeds 2,147,483,647.
        timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime() * 1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime() * 1000L)));
        setTxtIfPostDeleted(liveplaybackItemEntity);
        
        RecordRenderer.renderTopicTitle(
                videoSmallView.getTopicTitleContainer(),
                topicTitleTxt, liveplaybackItemEntity.getTopicTitle(), 
                liveplaybackItemEntity.isBusiness(), 
                liveplaybackItemEntity.isDeleted() != 0,
                liveplaybackItemEntity.getTopicDeleted() != 0,
                liveplaybackItemEntity.isTopicDisable());
        topicTitleTxt.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isShowTipsWhenDeleted()) {return;}
                // Navigation is left to the embedded view, which already holds the entity from
                // setupView.
                videoSmallView.goToTopicDetailActivity();
            }
            
        });
        // Any nonzero deletion code is treated as deleted.
        RecordRenderer.renderTopicTipTxt(topicTipTxt, liveplaybackItemEntity.isDeleted() == 0? false : true);
    }
    
    private void setVideoSmallView(LivePlaybackItemEntity liveplaybackItemEntity) {
        videoSmallView.setupView(liveplaybackItemEntity);
        // Returning true from onforbidClick lets the callback block the like action on the same
        // terms as the other clicks.
        videoSmallView.getLikeView().setData(liveplaybackItemEntity, new LikeView.ILikeViewCallback(){
            @Override
            public boolean onforbidClick() {
                return isShowTipsWhenDeleted();
            }
        });
        videoSmallView.getLocationLayout().setVisibility(View.GONE);
        // The same child view is re-added on every bind; clearing first keeps it from being added
        // twice, which Android rejects while a view still has a parent.
        contentContainer.removeAllViews();
        contentContainer.addView(videoSmallView.getView());
    }

    
    /**
     * A value outside 0 to 3 matches no case, so the banner visibility and colors stay as the
     * previous binding left them.
     */
    private void setTxtIfPostDeleted(LivePlaybackItemEntity liveplaybackItemEntity) {
        // 0: normal, 1: removed by admin, 2: removed by author, 3: removed by topic owner
        switch (liveplaybackItemEntity.isDeleted()) {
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
     * Only the deleted branch recolors the topic title; the other branch sets just the content and
     * topic tip colors.
     */
    private void setColor(boolean isDelete) {
       if(isDelete){
           topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text_color_gray_aaaaaa));
           contentTxt.setTextColor(activity.getResources().getColor(R.color.text_color_gray_aaaaaa));
           topicTipTxt.setTextColor(activity.getResources().getColor(R.color.text_color_gray_aaaaaa));
       }else{
           contentTxt.setTextColor(activity.getResources().getColor(R.color.text_color_gray_333333));
           topicTipTxt.setTextColor(activity.getResources().getColor(R.color.text_color_gray_666666));
       }
    }
    
    
    /**
     * Returns false when no callback is set, so actions proceed.
     */
    private boolean isShowTipsWhenDeleted() {
        return callback != null && callback.isShowDelete(entity, position);
    }
    
    @Override
    public ImageView getDivView() {
        return divImg;
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    /**
     * The switch reacts only to the like-layout id; clicks from any other view the embedded item
     * reports are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.live_small_1_4_like_layout_rl :
                if(isShowTipsWhenDeleted()) {
                    return;
                }
                videoSmallView.goToGmsDetailWithReply();
                break;
        }
    }
}
