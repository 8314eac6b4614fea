/*
 * Builds a compact live-playback card that stands on its own rather than extending BaseItemView.
 * The constructor inflates the layout without attaching it, so callers add getView() to their
 * parent and then bind data through setupView. setupView stores the entity and fills the reply
 * count, video, location and content. The topic views, like view and content are exposed through
 * getters for the caller to handle, and setOnClickListener wires only the reply area.
 * goToGmsDetailWithReply and goToTopicDetailActivity act on the entity bound last, so setupView
 * must run before either.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.live.LivePlaybackListItemView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

public class LivePlaybackSmallItemView {

    private View topicTitleContainer;
    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    
    private LivePlaybackItemEntity itemEntity;
    private View view;
    private TextView replyNum;
    private RelativeLayout replyLayout;
    private LikeView likeView;
    private LinearLayout locationLayout;
    private TextView addressTxt;
    private TextView distanceTxt;

    private CustomTextView content;

    private Activity activity;

    public LivePlaybackSmallItemView(Activity activity, ViewGroup parentView){
        this.activity = activity;
        initView(activity,parentView);
    }

    private void initView(Activity activity, ViewGroup parentView) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // attachToRoot is false, so parentView only supplies layout params and the caller must add
        // the view itself.
        view = inflater.inflate(R.layout.card_live_playback_list_item_small, parentView, false);
        topicTitleView = (TextView) view.findViewById(R.id.card_status_play_topic_txt);
        topicTitleTipsView = (TextView) view.findViewById(R.id.card_status_play_fromTxt);
        topicTitleContainer = view.findViewById(R.id.card_status_play_topic_ll);
        content = (CustomTextView) view.findViewById(R.id.card_status_play_content_txt);
        replyLayout =   (RelativeLayout) view.findViewById(R.id.card_status_play_replyLayout);
        replyNum = (TextView) view.findViewById(R.id.card_status_play_replyNum_txt);
        locationLayout =(LinearLayout) view.findViewById(R.id.card_status_location_small_layout);
        // The address and distance views must exist in the small layout.
        addressTxt = (TextView) view.findViewById(R.id.live_playback_small_item_address_txt);
        distanceTxt = (TextView) view.findViewById(R.id.live_playback_small_item_distance_txt);
        likeView =      (LikeView) view.findViewById(R.id.card_status_play_likeview);
    }

    public void setupView(LivePlaybackItemEntity itemEntity) {
        this.itemEntity = itemEntity;
        setData();
    }

    public View getView() {
        return view;
    }

    public CustomTextView getContent() {
        return content;
    }

    public View getTopicTitleContainer() {
        return topicTitleContainer;
    }

    public TextView getTopicTitleView() {
        return topicTitleView;
    }

    public TextView getTopicTitleTipsView() {
        return topicTitleTipsView;
    }

    public LinearLayout getLocationLayout() {
        return locationLayout;
    }

    private void setData() {
        // A count of zero shows a fixed label instead of a number; 0 gives the label, while 12
        // gives "12".
        int repleyTimes = itemEntity.getStatusEntity().getReplyTimes();
        String replyString = (repleyTimes == 0 ? "评论" : repleyTimes+"");
        replyNum.setText(replyString);

        setupVideo();
        setLocationInfo();
        setContent();
    }

    public LikeView getLikeView() {
        return likeView;
    }

    private void setupVideo() {
        // Looked up on each bind rather than cached in initView; the layout must contain it or
        // setup throws NullPointerException.
        LivePlaybackListItemView videoView =     (LivePlaybackListItemView)view.findViewById(R.id.video_view_small);
        videoView.setup(this.itemEntity);
        videoView.setEnabled(false);
    }

    private void setLocationInfo() {
        // A missing location entity hides the whole row and blanks the distance.
        if(itemEntity.getLocationEntity() != null){
            PostLocationEntity locationEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(locationEntity.getAddress());

            // The listener is rebuilt per bind so it refers to the current entity.
            locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));

            LocationManager lcMng = LocationManager.getInstance();
            // init runs with the activity on every bind, before the last known location is read.
            lcMng.init(activity);
            VLocation location = lcMng.getLastLocation();
            // A distance is shown only with a device location and nonzero post coordinates; a post
            // at latitude 0 or longitude 0, or no last location, gets an empty distance.
            if(null != location && locationEntity.getLat() != 0 && locationEntity.getLng() != 0){
                distanceTxt.setText(locationEntity.getDistatce(location.getLat(), location.getLon()));

            }else{
                distanceTxt.setText("");
            }
        }else{
            // Every path sets the distance text, so a reused view never keeps an earlier post's
            // distance.
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
    }

    private void setContent() {
        TextEntity contentEntity = itemEntity.getContentEntity();
        // Hidden when the entity is null or its text is null or empty, since TextUtils.isEmpty
        // covers both.
        if (contentEntity != null && !TextUtils.isEmpty(contentEntity.getText())){
            content.setVisibility(View.VISIBLE);
            content.setText(contentEntity);
        } else{
            content.setVisibility(View.GONE);
        }
    }

    /**
     * Only the reply area gets this listener; the card root is left to the caller.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        replyLayout.setOnClickListener(listener);
    }

    public void goToGmsDetailWithReply() {
        GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 16);
    }

    public void goToTopicDetailActivity() {
        // Checks run in order: the known deleted states 1 and 2 show their own tip and stop, any
        // other nonzero value such as 3 falls through isTopicDeleted and gets the generic tip
        // below, and only 0 reaches navigation.
        if(isTopicDeleted()){
            return;
        }
        if(itemEntity.getTopicDeleted() != 0) {
            Tip.show(activity, "该圈子已被删除了哦~");
            return;
        }

        // Business topics open the shop channel screen, with the topic id as classId and the title
        // as name, instead of the topic detail.
        if(this.itemEntity.isBusiness()) {
            this.gotoShopTypeActivity(itemEntity.getTopicId(), itemEntity.getTopicTitle());
            return;
        }

        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", itemEntity.getTopicId());
        intent.putExtra("from", 1005);
        activity.startActivity(intent);
    }

    /**
     * Returns true only for 1 and 2, after showing a tip; 0 and unknown values both return false
     * without a tip.
     */
    private boolean isTopicDeleted(){
        switch(itemEntity.getTopicDeleted()){
            case 1:
                Tip.show(activity, "圈子涉嫌违规，已被管理员删除");
                return true;

            case 2:
                Tip.show(activity, "圈子已被作者删除");
                return true;

            case 0:
                return false;

            default:
                break;
        }
        return false;
    }

    private void gotoShopTypeActivity(String classId, String className) {
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("name", className);
        activity.startActivity(intent);
    }

}
