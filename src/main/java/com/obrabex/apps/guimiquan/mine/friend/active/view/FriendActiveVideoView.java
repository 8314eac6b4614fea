/*
 * Builds one row of a friend-activity list for a video post. The row has an author header (avatar,
 * name, level badge, online tag, time, relation) and a reusable VideoSmallItemView placed in its
 * content area. The constructor inflates the row, finds its views and creates the video item once,
 * then moves that item's topic row. renderView fills the header and the video item from a
 * UserActiveItemEntity and stores it for onClick. Avatar clicks open the author's zone, and clicks
 * reported by the video item open the post detail with reply.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveUserEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VideoSmallItemView;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

public class FriendActiveVideoView implements View.OnClickListener {

    private View view;

    private Activity activity;

    /**
     * Null until renderView runs; onClick reads the active user from it.
     */
    private UserActiveItemEntity<VideoItemEntity> entity;
    private ImageView userIconImg;
    private ImageView userLevelImg;
    private ImageView userOnlineImg;
    private TextView userNameTxt;
    private TextView relationTxt;
    private TextView timeTxt;
    private LinearLayout contentContainer;
    private VideoSmallItemView videoSmallView;

    public FriendActiveVideoView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.initView(activity, parent);
    }

    private void initView(Activity activity, ViewGroup parent) {
        this.view = LayoutInflater.from(activity).inflate(
                R.layout.friend_active_video_item,
                parent,
                false);

        this.userIconImg = (ImageView)this.view.findViewById(R.id.userIconImg);
        this.userLevelImg = (ImageView)this.view.findViewById(R.id.userLevelImg);
        this.userOnlineImg = (ImageView)this.view.findViewById(R.id.onlineStatusTag_v2Img);
        this.userNameTxt = (TextView)this.view.findViewById(R.id.userNameTxt);
        this.relationTxt = (TextView)this.view.findViewById(R.id.relationTxt);
        this.timeTxt = (TextView)this.view.findViewById(R.id.timeTxt);
        this.contentContainer = (LinearLayout)this.view.findViewById(R.id.contentContainer);

        this.userIconImg.setOnClickListener(this);

        // Created once per row and refilled by every renderView call, so its layout changes from
        // moveTopicLayout only need to happen here.
        videoSmallView = new VideoSmallItemView(activity,parent);

        // Must run once only: it removes and reinserts a child of the video item, so a second call
        // would move the topic row again.
        this.moveTopicLayout();

        videoSmallView.setOnClickListener(this);
    }

    // Moves the topic row of the video item to just above its last three children
    private void moveTopicLayout(){
        // Any exception, such as a missing id or a container that is not a LinearLayout, is
        // swallowed, so the row still renders, perhaps only partly rearranged.
        try {
            LinearLayout container = (LinearLayout)videoSmallView.getView();
            View topicLayout = container.findViewById(R.id.item_bottom_topic_root);
            container.removeView(topicLayout);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Sets 15dp left, 7dp top and 10dp bottom margins, converted to pixels for the device
            // density.
            lp.setMargins(GmqUtil.dp2px(activity, 15), GmqUtil.dp2px(activity, 7), 0, GmqUtil.dp2px(activity, 10));
            topicLayout.setLayoutParams(lp);
            // The index is counted after the removal: with 6 children before, 5 remain and the
            // topic row goes in at index 2, leaving 3 views after it. With fewer than 3 remaining
            // the index is negative and addView throws, which the catch hides.
            container.addView(topicLayout,container.getChildCount() - 3);

            TextView topicTxt = (TextView)container.findViewById(R.id.item_topic_txt);
            TextView addressTxt = (TextView)container.findViewById(R.id.item_address_txt);
            // Both texts are set to 14sp, in scaled-pixel units.
            topicTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            addressTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }catch (Exception e){}
    }

    public void renderView(UserActiveItemEntity<VideoItemEntity> entity) {
        this.entity = entity;
        this.setUserPic(this.userIconImg, entity.getActiveUser().getIcon());
        this.userNameTxt.setText(entity.getActiveUser().getShowName());
        this.userLevelImg.setBackgroundResource(UserLevel.getLevImageSourse(entity.getActiveUser().getLevel()));
        this.userOnlineImg.setVisibility(entity.getActiveUser().isOnline() ? View.VISIBLE : View.GONE);
        this.timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getActiveTime()));
        // The shared video item is refilled and placed in the row first; the topic and click setup
        // below work on its views.
        setVideoSmallView(entity.getPassiveObject());

        TextView topicTxt = videoSmallView.getTopicTitleView();
        FriendActiveRenderer.renderTopicTxt(
                videoSmallView.getTopicTitleContainer(),
                topicTxt,
                entity.getPassiveObject().getTopicTitle(),
                entity.getPassiveObject().getTopicDeleted(),
                entity.getPassiveObject().isTopicDisable()
        );
        FriendActiveRenderer.renderUserRelation(this.relationTxt, entity.getActiveUser().getRelation());
        // A new listener is set on each render and replaces the last one, so it always acts on the
        // current video item.
        topicTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               videoSmallView.goToTopicDetailActivity();
            }
        });

    }

    private void setVideoSmallView(VideoItemEntity videoItemEntity) {
        videoSmallView.setupView(videoItemEntity);
        videoSmallView.getLikeView().setData(videoItemEntity,null);

        // Clearing first keeps exactly one child. Adding a view that already has this container as
        // parent would throw IllegalStateException.
        contentContainer.removeAllViews();
        contentContainer.addView(videoSmallView.getView());
    }

    private void setUserPic(ImageView image, String iconUrl) {
        BitmapLoader.execute(iconUrl, image, "type_circle_head");
    }

    private void visitUser(ActiveUserEntity userEntity) {
        ZoneActivity.startActivityToZoneMain(
                this.activity,
                userEntity.getId(),
                0,
                userEntity.getUserStatus()
        );
    }

    public View getView() {
        return this.view;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.userIconImg:
                visitUser(entity.getActiveUser());
                break;
            case R.id.activeVideoSmallItemLayout:
                videoSmallView.goToGmsDetailWithReply();
                break;
        }
    }
}
