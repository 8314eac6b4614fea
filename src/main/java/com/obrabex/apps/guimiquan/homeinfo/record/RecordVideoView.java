/*
 * Renders one activity-record row for a video post by placing a VideoSmallItemView inside this
 * row's content container. The constructor inflates the outer row and builds the small item view
 * once. setData stores the entity and position, re-renders the small view, fills the date and
 * applies the deletion banner and colours. Both the like view's forbid hook and onClick consult
 * isShowTipsWhenDeletd, which defers to the callback inherited from the base class, before acting.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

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

    private View view;

    private TextView timeDayTxt;

    private TextView timeMonthTxt;

    private ImageView divImg;

    private Activity activity;

    private VideoSmallItemView videoSmallView;

    private RelativeLayout contentContainer;

    private RelativeLayout delLayout;

    private TextView delTipTxt;

    private TextView topicTitleTxt;

    private TextView postTxt;

    private CustomTextView contentTxt;

    /**
     * Kept together with position so isShowTipsWhenDeletd can pass the current row to the callback
     * when a click or like arrives.
     */
    private UserActiveItemEntity<BaseItemEntity> entity;

    private int position;

    public RecordVideoView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(2130903386, parent, false);
        timeDayTxt = (TextView) view.findViewById(2131560618);
        timeMonthTxt = (TextView) view.findViewById(2131560617);
        divImg = (ImageView) view.findViewById(2131560619);
        contentContainer = (RelativeLayout) view.findViewById(R.id.content_container_rl);
        delTipTxt = (TextView) view.findViewById(2131560623);
        delLayout = (RelativeLayout) view.findViewById(2131560622);
        // Built once with this row as its click listener. Its title, title-tips and content views
        // are kept so setColor can recolour them.
        videoSmallView = new VideoSmallItemView(activity, parent);
        videoSmallView.setOnClickListener(this);
        topicTitleTxt = videoSmallView.getTopicTitleView();
        postTxt = videoSmallView.getTopicTitleTipsView();
        contentTxt = videoSmallView.getContent();
    }

    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        this.entity = entity;
        this.position = position;
        // Cast without a check, so the passive object must be a VideoItemEntity or this throws
        // ClassCastException.
        VideoItemEntity videoItemEntity = (VideoItemEntity) entity.getPassiveObject();
        setVideoSmallView(videoItemEntity);
        timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime() * 1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime() * 1000L)));
        setTxtIfPostDeleted(videoItemEntity);
    }

    private void setVideoSmallView(VideoItemEntity videoItemEntity) {
        videoSmallView.setupView(videoItemEntity);
        // The like view's forbid hook is answered by isShowTipsWhenDeletd, the same check onClick
        // uses before navigating.
        videoSmallView.getLikeView().setData(videoItemEntity, new LikeView.ILikeViewCallback() {

            @Override
            public boolean onforbidClick() {
                return isShowTipsWhenDeletd();
            }
        });
        videoSmallView.getLocationLayout().setVisibility(View.GONE);
        // The container is emptied before the small view's root is re-added, so it holds exactly
        // one copy across rebinds.
        contentContainer.removeAllViews();
        contentContainer.addView(videoSmallView.getView());
    }

    private void setTxtIfPostDeleted(VideoItemEntity videoItemEntity) {
        // Uses the same 0-3 mapping as topic rows: 0 hides the banner and 1 to 3 show a reason.
        // Other values change neither the banner nor the colours.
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
        }
    }

    /**
     * Deleted posts get one colour for the title, tips and content, and the normal branch sets
     * colours for the content and tips.
     */
    private void setColor(boolean isDeleted) {
        if (isDeleted) {
            topicTitleTxt.setTextColor(activity.getResources().getColor(2131361811));
            contentTxt.setTextColor(activity.getResources().getColor(2131361811));
            postTxt.setTextColor(activity.getResources().getColor(2131361811));
        } else {
            contentTxt.setTextColor(activity.getResources().getColor(2131361809));
            postTxt.setTextColor(activity.getResources().getColor(2131361810));
        }
    }

    /**
     * Returns false when no callback is set, so clicks proceed.
     */
    private boolean isShowTipsWhenDeletd() {
        return callback == null ? false : callback.isShowDelete(this.entity, this.position);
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
        // Each navigation runs only when isShowTipsWhenDeletd returns false.
        switch (v.getId()) {
        case R.id.item_view_imagepost_info_layout:
            if (!isShowTipsWhenDeletd()) {
                videoSmallView.goToTopicDetailActivity();
            }
            break;
        case R.id.p_common_item_imagepost_location_tv:
            if (!isShowTipsWhenDeletd()) {
            	videoSmallView.goToGmsDetailWithReply();
            }
            break;
        default:
            break;
        }
    }
}
