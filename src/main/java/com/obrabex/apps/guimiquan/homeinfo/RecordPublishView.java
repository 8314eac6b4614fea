/*
 * Binds one activity-record row for a thread the user is publishing, shown with its upload
 * progress or its failure state. setData fills the date and topic title from a ThreadsEntity, then
 * runs fixed setup steps in turn: content, failure/progress area, buttons, progress value, images,
 * vote and video. The image, vote and video steps each pick their part by the thread type,
 * treating 5 as video and 3 as vote. The bound thread is kept in a field that the click handlers
 * use to open the topic, republish through PublishCenter, or confirm before deleting.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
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
import com.obrabex.apps.guimiquan.threads.ImagePublishContainer;
import com.obrabex.apps.guimiquan.threads.PublishCenter;
import com.obrabex.apps.guimiquan.threads.PublishDisplayUtil;
import com.obrabex.apps.guimiquan.threads.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class RecordPublishView extends RecordBaseView implements View.OnClickListener{
    private Activity activity;
    private View view;
    private TextView timeDayTxt;
    private TextView timeMonthTxt;
    private TextView postTxt;
    private ImageView divImg;
    private TextView topicTitleTxt;
    private SmileTextView contentTxt;
    
    private VoteView voteView;
    private View videoLayout;
    private ImageView videoPreviewImageView;
    private TextView videoTipTxt;
    private ImageView videoPlayImageView;
    private CustomProgressBar progressBar;
    private RelativeLayout failureLayout;
    private TextView failureTxt;
    private ImageButton deleteImageBtn;
    private ImageButton republishImageBtn;
    
    /**
     * Holds the last ThreadsEntity bound. setData leaves it unchanged for other passive object
     * types, and every setup step and click handler reads it.
     */
    private ThreadsEntity threadsEntity;
    
    public RecordPublishView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(parent);
    }

    /**
     * Only looks up views here. Unlike the post row, listeners are attached during each bind.
     */
    private void initView(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_record_publish, parent, false);
        timeMonthTxt = (TextView) view.findViewById(R.id.record_publish_time_month);
        timeDayTxt = (TextView) view.findViewById(R.id.record_publish_time_day);
        postTxt = (TextView) view.findViewById(R.id.record_publish_txt);
        divImg = (ImageView) view.findViewById(R.id.record_publish_div1);
        topicTitleTxt = (TextView) view.findViewById(R.id.record_publish_topic_title);
        
        contentTxt = (SmileTextView) view.findViewById(R.id.record_publish_content);
        contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        
        voteView = (VoteView) view.findViewById(R.id.record_publish_vote_view);
        
        videoLayout = view.findViewById(R.id.record_publish_layout_video);
        videoPreviewImageView = (ImageView) view.findViewById(R.id.record_publish_preview_image);
        videoTipTxt = (TextView) view.findViewById(R.id.record_publish_preview_image_tips);
        videoPlayImageView = (ImageView) view.findViewById(R.id.record_publish_preview_play_image);
        
        progressBar = (CustomProgressBar) view.findViewById(R.id.record_publish_progressbar);
        failureLayout = (RelativeLayout) view.findViewById(R.id.record_publish_failure_layout);
        failureTxt = (TextView) view.findViewById(R.id.record_publish_failure_txt);
        deleteImageBtn = (ImageButton) view.findViewById(R.id.record_publish_delete_imagebtn);
        republishImageBtn = (ImageButton) view.findViewById(R.id.record_publish_republish_imagebtn);
    }
    
    @Override
    public void setData(UserActiveItemEntity<BaseItemEntity> entity, int position) {
        // activeTime is scaled by 1000 to milliseconds for the date formatter.
        timeMonthTxt.setText(GmqTimeUtil.getMonth(entity.getActiveTime() * 1000));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay(entity.getActiveTime() * 1000)));
        BaseItemEntity itemEntity = entity.getPassiveObject();

        // Non-thread passive objects leave every view as the previous bind set it.
        if (itemEntity instanceof ThreadsEntity) {
            threadsEntity = (ThreadsEntity)itemEntity;
            topicTitleTxt.setText(threadsEntity.getTopicTitle());
            topicTitleTxt.setOnClickListener(this);
            
            setupContent();
            setupBottom();
            setupButton();
            setupProgress();
            showImages();
            setupVote();
            setupVideo();
        }
    }

    /**
     * Content is hidden only when it is empty and there is no sticker, so a sticker alone still
     * shows.
     */
    public void setupContent() {
        String content = threadsEntity.getPostContent();
        boolean isSticker = isSticker();
        if (TextUtils.isEmpty(content) && !isSticker) {
            contentTxt.setVisibility(View.GONE);
        } else {
            contentTxt.setVisibility(View.VISIBLE);
            if(isSticker) {
                // The name is padded with two spaces on each side: index 0 becomes the icon, index
                // 1 is a gap, and the colour runs from index 2 to the end of the padded name. For
                // the name "abc" the prefix is "  abc  " (length 7), with the icon on 0 and the
                // colour on 2..7. Content is appended from index 7, or nothing is appended when
                // content is null.
                String stickerName = "  " + threadsEntity.getStickerName() + "  ";
                Spannable span = new SpannableString(stickerName + (content == null ? "" : content));
                // 用ImageSpan显示图像的样式
                span.setSpan(new ImageSpan(activity, R.drawable.icon_post_label), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.primary)), 2, stickerName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                contentTxt.setText(span);
            } else {
                contentTxt.setText(content);
            }
            // Emoticon parsing runs after setText for both plain and spanned content.
            contentTxt.showSmile();
        }
    }

    /**
     * Both a sticker id and a sticker name are required; if either is empty there is no sticker.
     */
    public boolean isSticker() {
        return !TextUtils.isEmpty(threadsEntity.getStickerId()) && !TextUtils.isEmpty(threadsEntity.getStickerName());
    }
    
    /**
     * Type 5 threads show the video block. Below API 14 there is no preview: a plain background, a
     * tip and no play icon. From API 14 the local file is loaded through a file URI and rotated 90
     * degrees when the rotate flag is "1". setRotation needs API 11, which the version check
     * covers and the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupVideo() {
        if( threadsEntity.getThreadsType() == 5 ){
            videoLayout.setVisibility(View.VISIBLE);
            if( Build.VERSION.SDK_INT < 14 ){
                videoPreviewImageView.setBackgroundColor(activity.getResources().getColor(R.color.activity_bg));
                videoTipTxt.setVisibility(View.VISIBLE);
                videoPlayImageView.setVisibility(View.GONE);
            } else {
                videoPreviewImageView.setRotation( threadsEntity.getRotate().equals("1") ? 90 : 0 );
                NBitmapLoader.executeLocal("file://" + threadsEntity.getVideoPath(), videoPreviewImageView, "type_rect");
            }
            
        } else {
            videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Type 3 threads show a vote built from the thread id with the current user as author, and the
     * view is disabled after rendering.
     */
    private void setupVote() {
        if( threadsEntity.getThreadsType() == 3 ){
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
     * Video threads (type 5) never show images. Other types show them only when the local path
     * list is non-empty. The paths become PostImgEntity items, the old container is removed so
     * reused rows don't stack containers, and the new container is disabled.
     */
    private void showImages() {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.record_publish_layout_picture);
        if (threadsEntity.getThreadsType() != 5 ) {
            List<String> imageList = threadsEntity.getFilePathList();
            if (imageList != null && imageList.size() > 0) {
                List<PostImgEntity> entityList = PublishDisplayUtil.genPostImgList(imageList);
                layout.setVisibility(View.VISIBLE);
                ImagePublishContainer imageViewContainer = new ImagePublishContainer(activity);
                layout.removeAllViews();
                layout.addView(imageViewContainer);
                imageViewContainer.show(entityList, (short) 1);
                imageViewContainer.setEnabled(false);
            } else {
                layout.setVisibility(View.GONE);
            }
            
        } else {
            layout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Progress is set even when the bar is hidden for a failed thread, so the value is current if
     * the bar reappears.
     */
    private void setupProgress() {
        progressBar.setProgress(threadsEntity.getProgress());
    }
    
    private void setupBottom() {
        // A failed publish shows the retry and delete controls instead of the progress bar.
        if (threadsEntity.getStatus() == ThreadsEntity.STATUS_FAILURE) {
            failureLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            failureLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Listeners are re-attached on every bind, and setting the same listener again simply replaces
     * it.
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
        // The failure text and the republish button share one handler.
        switch (v.getId()) {
        case R.id.record_publish_topic_title:
            gotoTopicDetail();
            break;
        case R.id.record_publish_failure_txt:
        case R.id.record_publish_republish_imagebtn:
            onRepublish();
            break;
        case R.id.record_publish_delete_imagebtn:
            onDelete();
            break;
        default:
            break;
        }
    }

    /**
     * Unlike the post row, there is no deleted-topic check and no business branch here. Every tap
     * opens topic details with the same source code.
     */
    private void gotoTopicDetail() {
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", threadsEntity.getTopicId());
        intent.putExtra("from", 1005);
        activity.startActivity(intent);
    }

    /**
     * Logs a stat event under the shared failure key with the delete label, then shows a confirm
     * dialog whose callback calls PublishCenter.delete.
     */
    private void onDelete() {
        MtaNewCfg.count(activity, "v330_postfail", "delete");
        GmqAlertDialog deleteAlertDialog = new GmqAlertDialog(activity, activity.getString(R.string.publish_delete_or_not),
                                                              "取消", "确定",
                                                              new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                return true;
            }
            
            @Override
            public void onCancel() {
                PublishCenter.getInstance().delete(threadsEntity);
            }
        });
        deleteAlertDialog.show();
    }

    /**
     * Logs the retry under the same key as delete, then hands a Runnable to goPostGms. Publishing
     * happens only if that Runnable runs.
     */
    private void onRepublish() {
        MtaNewCfg.count(activity, "v330_postfail", "repeat");
        FunctionControlBusiness.getInstance().goPostGms(activity, new Runnable() {
            
            @Override
            public void run() {
                // Only when publish returns true is the row switched back to a zeroed progress bar
                // with the failure area hidden. This matches what setupBottom shows for a thread
                // that has not failed, without waiting for a rebind.
                if(PublishCenter.getInstance().publish(threadsEntity)) {
                    progressBar.setProgress(0.0F);
                    failureLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
