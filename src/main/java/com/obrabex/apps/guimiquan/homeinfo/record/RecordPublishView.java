/*
 * Renders one activity-record row for a thread the user is publishing, and lets them retry or
 * delete it when publishing failed. The constructor inflates the row and caches its child views
 * once. setData fills the date and, only when the record's passive object is a ThreadsEntity,
 * stores it in threadsEntity and runs the setup steps that toggle the content, failure or progress
 * area, images, vote bar and video preview. Every click handler and the republish callback read
 * that stored threadsEntity, so they act on the last thread bound. Retrying and deleting both go
 * through PublishCenter, and a successful retry resets the bar to 0%.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.FunctionControlBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.threads.common.ImagePublishContainer;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.PublishDisplayUtil;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

/**
 * Acts as its own click listener for the topic title, the failure text, and the delete and
 * republish buttons, and dispatches on view id in onClick.
 */
public class RecordPublishView extends RecordBaseView implements View.OnClickListener{
    private Activity activity;
    private View view;
    private TextView timeMonthTxt;
    private TextView timeDayTxt;
    private ImageView divImg;
    
    private TextView topicTitleTxt;
    private SmileTextView contentTxt; //帖子内容
    private VoteView voteView;
    private View videoLayout;
    private ImageView videoPreviewImageView;
    private ImageView videoPlayImageView;
    private TextView videoTipTxt;

    private LinearLayout progressLayout;
    private CustomProgressBar progressBar;
    private TextView progressTxt;
    
    private RelativeLayout failureLayout;
    private TextView failureTxt;
    
    private ImageButton deleteImageBtn;
    private ImageButton republishImageBtn;
    
    /**
     * Holds the thread from the last setData call whose passive object was a ThreadsEntity. Every
     * setup method and click handler dereferences it, so none may run before such a bind.
     */
    private ThreadsEntity threadsEntity;
    
    /**
     * Inflation happens once here, so setData can be called repeatedly to rebind the same views to
     * different records.
     */
    public RecordPublishView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(parent);
    }
    
    private void initView(ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller decides where the row is added and
        // parent only supplies the layout params.
        view = LayoutInflater.from(activity).inflate(2130903384, parent, false);
        timeMonthTxt = (TextView)view.findViewById(2131560580);
        timeDayTxt = (TextView) view.findViewById(2131560581);
        divImg = (ImageView)view.findViewById(2131560582);
        
        topicTitleTxt = (TextView)view.findViewById(R.id.p_common_item_imagepost_info_post_topic_title_tips_tv);
        contentTxt = (SmileTextView)view.findViewById(R.id.p_common_item_imagepost_info_post_content_tv);
        // The smile parser must be bound before setupContent calls showSmile on this view.
        contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        voteView = (VoteView)view.findViewById(R.id.p_common_item_imagepost_votebar_view);
        
        videoLayout = view.findViewById(R.id.p_common_item_imagepost_video_layout);
        videoPreviewImageView = (ImageView)view.findViewById(R.id.p_common_item_imagepost_video_preview_iv);
        videoTipTxt = (TextView)view.findViewById(R.id.p_common_item_imagepost_video_not_support);
        videoPlayImageView = (ImageView)view.findViewById(R.id.p_common_item_imagepost_video_play_iv);
        
        progressBar = (CustomProgressBar)view.findViewById(R.id.pb_horizontal);
        progressLayout = (LinearLayout)view.findViewById(R.id.ll_p_progressbar);
        progressTxt = (TextView)view.findViewById(R.id.p_homeinfo_record_progressbar_text_tv);
        
        failureLayout = (RelativeLayout)view.findViewById(R.id.rl_p_failure);
        failureTxt = (TextView)view.findViewById(R.id.p_homeinfo_record_failure_tv);
        
        deleteImageBtn = (ImageButton)view.findViewById(R.id.p_homeinfo_record_failure_delete_ib);
        republishImageBtn = (ImageButton)view.findViewById(R.id.p_homeinfo_record_failure_ib);
    }
    
    /**
     * Active time is multiplied by the long 1000L into the milliseconds GmqTimeUtil takes, e.g.
     * 1,500,000,000 becomes 1,500,000,000,000. The long literal keeps the product from overflowing
     * an int.
     */
    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> userActiveEntity, int position) {
        timeMonthTxt.setText(GmqTimeUtil.getMonth(userActiveEntity.getActiveTime() * 1000L));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(userActiveEntity.getActiveTime() * 1000L)));
        
        BaseItemEntity baseItemEntity = userActiveEntity.getPassiveObject();
        // Any other passive object type updates only the date and leaves threadsEntity and the
        // other views as the previous bind left them.
        if (baseItemEntity instanceof ThreadsEntity) {
            threadsEntity = (ThreadsEntity)baseItemEntity;
            topicTitleTxt.setText(threadsEntity.getTopicTitle());
            topicTitleTxt.setOnClickListener(this);
            
            setupContent();
            
            // setupBottom chooses between the failure and progress layouts from the status before
            // setupProgress fills the bar that the non-failure case shows.
            setupBottom();
            
            setupButton();
            
            setupProgress();
            
            showImages();
            
            setupVote();
            
            setupVideo();
        }
    }
    
    /**
     * Null or empty content hides the text view entirely. Otherwise showSmile runs after setText,
     * so it applies to the new content.
     */
    public void setupContent() {
        String content = threadsEntity.getPostContent();
        if (TextUtils.isEmpty(content)) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setVisibility(View.VISIBLE);
            contentTxt.setText(content);
            contentTxt.showSmile();
        }
    }
    
    /**
     * Only type 5 with a non-null video path shows the video block. Its preview is sized so the
     * longer side equals a base width and the other side follows the video's aspect ratio.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupVideo(){
        if(threadsEntity.getThreadsType() == 5){
            if(threadsEntity.getVideoPostEntity() == null
                    || threadsEntity.getVideoPostEntity().getVideoPaht() == null){
                videoLayout.setVisibility(View.GONE);
                return;
            }
            videoLayout.setVisibility(View.VISIBLE);
            int setwidth;
            // Screens 480 px wide or narrower use a fixed 105 dp base, and wider screens take it
            // from a dimension resource.
            if (DeviceInfo.getScreenWidth(activity) <= 480) {
                setwidth = GmqUtil.dp2px(activity, 105);
            } else {
                setwidth = activity.getResources().getDimensionPixelSize(2131165366);
            }
            
            int imgWidth = threadsEntity.getVideoPostEntity().getVideoWidth();
            int imgHeight = threadsEntity.getVideoPostEntity().getVideoHeight();
            
            // The ratio is width over height, falling back to 1 when either side is 0, so the
            // division never uses a zero height.
            double wh_scale = 1.0;
            if (imgWidth == 0 || imgHeight == 0) {
                wh_scale = 1;
            } else {
                wh_scale = (double)imgWidth / (double)imgHeight;
            }
            // With a 300 px base, 640x480 gives a ratio of 1.333 and a 300x225 preview, while
            // 480x640 gives 0.75 and a 225x300 preview. Equal or unknown sizes take the else
            // branch and come out square.
            if (imgWidth > imgHeight) {
                videoPreviewImageView.getLayoutParams().width = setwidth;
                videoPreviewImageView.getLayoutParams().height = (int) (setwidth / wh_scale);
            } else {
                videoPreviewImageView.getLayoutParams().height = setwidth;
                videoPreviewImageView.getLayoutParams().width = (int) (setwidth * wh_scale);
            }
            
            // Below Ice Cream Sandwich the computed size is overridden with a square, no frame is
            // loaded, the tip is shown and the play icon is hidden. Newer versions load the
            // preview instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                videoPreviewImageView.getLayoutParams().width = setwidth;
                videoPreviewImageView.getLayoutParams().height = setwidth;
                // 使用黑色背景
                videoPreviewImageView.setBackgroundColor(activity.getResources().getColor(2131361841));
                // 显示TIPS
                videoTipTxt.setVisibility(View.VISIBLE);
                videoPlayImageView.setVisibility(View.GONE);
            } else {
                // The preview comes from the video's path through executeLocal rather than the
                // plain execute used for URLs elsewhere.
                BitmapLoader.executeLocal(threadsEntity.getVideoPostEntity().getVideoPaht(), videoPreviewImageView, "type_no_default_image");
            }
        } else {
            videoLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Type 3 threads get a vote bar built only from the thread id and an author carrying the
     * current user's uid. The bar is disabled after rendering.
     */
    private void setupVote() {
        if (threadsEntity.getThreadsType() == 3) {
            voteView.setVisibility(View.VISIBLE);
            VoteItemEntity voteItemEntity = new VoteItemEntity(threadsEntity.getId());
            
            PostAuthorEntity authorEntity = new PostAuthorEntity(MineInfoModel.instance().getUid(), null, null, 0, 0, false);
            voteItemEntity.setAuthorEntity(authorEntity);
            
            voteView.render(voteItemEntity);
            voteView.setEnabled(false);
        } else {
            voteView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Type 5 never shows images. Other types show them only when getFilePathList is non-null and
     * non-empty.
     */
    private void showImages() {
        RelativeLayout imageLayout = (RelativeLayout)view.findViewById(R.id.p_common_item_imagepost_image_layout);
        int type = threadsEntity.getThreadsType();
        if (type == 5) {
            imageLayout.setVisibility(View.GONE);
        } else {
            List<String> imageList = threadsEntity.getFilePathList();
            if (imageList != null && imageList.size() > 0) {
                List<PostImgEntity> postImgEntityList = PublishDisplayUtil.genPostImgList(imageList);
                imageLayout.setVisibility(View.VISIBLE);
                ImagePublishContainer imageViewContainer = new ImagePublishContainer(activity);
                // Old children are removed before a fresh container is added, so a rebound row
                // never holds the previous thread's images.
                imageLayout.removeAllViews();
                imageLayout.addView(imageViewContainer);
                // The author name stays null for anonymous threads, so the current user's name is
                // passed only for named posts.
                String picAuthor = null;
                if (!threadsEntity.isAnonymous()) {
                    picAuthor = MineInfoModel.instance().getName();
                }
                imageViewContainer.show(postImgEntityList, (short) 1, picAuthor, threadsEntity.getId());
                // The container is disabled after show, matching the disabled vote bar.
                imageViewContainer.setEnabled(false);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }
    
    private void setupProgress() {
        setProgress(threadsEntity.getProgress());
    }
    
    private void setupBottom() {
        // Any status value other than 0 shows the progress layout instead.
        if (threadsEntity.getStatus() == 0) { // 发帖失败
            failureLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            failureLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Listeners are set again on every bind, and setting the same listener again just replaces it.
     */
    private void setupButton() {
        failureTxt.setOnClickListener(this);
        deleteImageBtn.setOnClickListener(this);
        republishImageBtn.setOnClickListener(this);
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    @Override
    public View getDivView() {
        return divImg;
    }

    @Override
    public void onClick(View v) {
        // The failure text and the republish button share one case, so both retry the post.
        switch (v.getId()) {
        case R.id.p_common_item_imagepost_info_post_topic_title_tips_tv:
            gotoTopicDetail();
            break;
        case R.id.p_homeinfo_record_failure_tv:
        case R.id.p_homeinfo_record_failure_ib:
            onRepublish();
            break;
        case R.id.p_homeinfo_record_failure_delete_ib:
            onDelete();
            break;
        default:
            break;
        }
    }
    
    /**
     * Opens topic detail for the bound thread's topic and passes 1005 under the from extra.
     */
    private void gotoTopicDetail() {
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", threadsEntity.getTopicId());
        intent.putExtra("from", 1005);
        activity.startActivity(intent);
    }
    
    /**
     * Records the delete tap, then asks for confirmation in a dialog. PublishCenter removes the
     * entity from within the dialog's callback.
     */
    private void onDelete() {
        MtaNewCfg.count(activity, "v330_postfail", "delete");
        GmqAlertDialog dlg = new GmqAlertDialog(activity,
                activity.getString(2131232022),
                "取消", "确定", new GmqAlertDialog.Callback() {
                    
                    @Override
                    public boolean onOk() {
                        return true;
                    }
                    
                    @Override
                    public void onCancel() {
                        PublishCenter.getInstance().delete(threadsEntity);
                    }
                });
        dlg.show();
    }
    
    /**
     * Drives both the bar and its label from one value, e.g. 42 sets the bar to 42 and the text to
     * 42%.
     */
    private void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressTxt.setText(progress + "%");
    }
    
    /**
     * Counts the retry, then hands the republish to goPostGms as a Runnable. The row switches back
     * to a 0% progress bar only when PublishCenter.publish returns true, and otherwise keeps the
     * failure layout.
     */
    private void onRepublish() {
        MtaNewCfg.count(activity, "v330_postfail", "repeat");
        FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable() {
            
            @Override
            public void run() {
                if (PublishCenter.getInstance().publish(threadsEntity)) {
                    setProgress(0);
                    failureLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
