/*
 * Builds one small video item view and fills it from a VideoItemEntity: like and reply counts, the
 * like icon state, a preview image, location with distance, the topic title, and content with
 * smileys. The constructor inflates the layout and caches its child views once. setupView binds an
 * entity and can be called again to rebind the same views. zan, goToGmsDetailWithReply and
 * goToTopicDetailActivity read the bound entity, so setupView must come first. One caller-supplied
 * click listener covers the reply, topic title and like areas; topic navigation checks the
 * deletion code before choosing a shop channel or topic detail screen.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.LoveLogic;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class VideoSmallView {

    private Activity activity;
    private View view;
    
    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private SmileTextView content;
    private TextView replyNum;
    private TextView goodNum;
    private RelativeLayout replyLayout;
    private LinearLayout locationLayout;
    private TextView addressTxt;
    private TextView distanceTxt;
    private VideoItemEntity itemEntity;
    private TextView goodAddTxt;
    private RelativeLayout goodLayout;
    private ImageView goodImgv;
    private LoveLogic loveLogic;

    /**
     * itemEntity stays null until setupView is called, so the action methods must not run before
     * that.
     */
    public VideoSmallView(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        initView(activity, viewGroup);
    }

    private void initView(Activity activity, ViewGroup viewGroup) {
        // The parent supplies layout parameters only; attachToRoot is false, so the caller decides
        // where the returned view goes.
        view = LayoutInflater.from(activity).inflate(R.layout.item_listview_video_small, viewGroup, false);
        topicTitleView = (TextView) view.findViewById(R.id.item_video_small_topic_title);
        topicTitleTipsView = (TextView) view.findViewById(R.id.item_video_small_topic_title_tips);
        content = (SmileTextView) view.findViewById(R.id.item_video_small_content);
        // The parser is bound once here so that setContent's showSmile can render smileys on every
        // later bind.
        content.bindSmileParser(SmileBusiness.getSmileParser(activity));
        replyLayout = (RelativeLayout) view.findViewById(R.id.item_video_small_reply_layout);
        replyNum = (TextView) view.findViewById(R.id.item_video_small_reply_txt);
        locationLayout = (LinearLayout) view.findViewById(R.id.item_video_small_location_layout);
        addressTxt = (TextView) view.findViewById(R.id.post_location_address_txt);
        distanceTxt = (TextView) view.findViewById(R.id.post_location_distance_txt);
        goodAddTxt = (TextView) view.findViewById(R.id.item_video_small_good_add);
        goodLayout = (RelativeLayout) view.findViewById(R.id.item_video_small_good_layout);
        goodImgv = (ImageView) view.findViewById(R.id.item_video_small_good_img);
        goodNum = (TextView) view.findViewById(R.id.item_video_small_good_txt);
        // LoveLogic receives the like text, icon and count views so that zan can update them in
        // place.
        loveLogic = new LoveLogic(activity, goodAddTxt, goodImgv, goodNum);
    }

    public void setupView(VideoItemEntity itemEntity) {
        // Every visible field is rewritten from the new entity, so rebinding a reused instance
        // leaves no stale values.
        this.itemEntity = itemEntity;
        setData();
    }
    
    public View getView(){
        return view;
    }
    
    public SmileTextView getContent(){
        return content;
    }
    
    public TextView getTopicTitleView(){
        return topicTitleView;
    }
    
    public TextView getTopicTitleTipsView(){
        return topicTitleTipsView;
    }
    
    public LinearLayout getLocationLayout(){
        return locationLayout;
    }

    private void setData() {
        int goodNumber = itemEntity.getStatusEntity().getGoodTimes();
        int replyNumber = itemEntity.getStatusEntity().getReplyTimes();
        String text = "";
        // A zero count shows a label instead of a digit. For example, 0 likes shows "爱心" and 5
        // likes shows "5"; replies work the same way with "评论".
        if(goodNumber == 0){
            text = "爱心";
        }else{
            text = String.valueOf(goodNumber);
        }
        goodNum.setText(text);
        if(replyNumber == 0){
            text = "评论";
        }else{
            text = String.valueOf(replyNumber);
        }
        replyNum.setText(text);
        
        PostMyEntity myEntity = itemEntity.getMyEntity();
        // The pressed icon is shown only when the viewer has voted. Otherwise the selector is set
        // again, which also clears a pressed icon left from an earlier bind.
        if (myEntity != null && myEntity.isVotedGood()) {
            goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
        }else{
            goodImgv.setImageResource(R.drawable.item_love_selector);
        }
        showImages();
        setLocationInfo();
        setTopicTitle();
        setContent();
    }

    private void showImages() {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.item_video_small_layout_picture);
        ImageView preViewImg = (ImageView) view.findViewById(R.id.item_video_small_preview_image);
        List<PostImgEntity> imageGroups = itemEntity.getImgEntitys();
        // Reset to visible first so that a layout hidden by a previous entity can reappear.
        layout.setVisibility(View.VISIBLE);
        // The picture area is hidden when the attachment flag is false or the image list is null
        // or empty.
        if (!itemEntity.isHasAttachMent() || imageGroups == null || imageGroups.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT < 14) {
            TextView previewImageTips = (TextView) view.findViewById(R.id.item_video_small_preview_image_tips);
            preViewImg.setBackgroundColor(activity.getResources().getColor(R.color.activity_bg));
            previewImageTips.setVisibility(View.VISIBLE);
            view.findViewById(R.id.item_video_small_preview_play_image).setVisibility(View.GONE);
        } else if (imageGroups != null && imageGroups.size() > 0) {
            // Only the first image is loaded, as the preview.
            NBitmapLoader.execute(imageGroups.get(0).getImage(), preViewImg, "type_no_default_image");
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void setTopicTitle() {
        String topicTitle = itemEntity.getTopicTitle();
        if (TextUtils.isEmpty(topicTitle)) {
            topicTitleView.setVisibility(View.GONE);
            topicTitleTipsView.setVisibility(View.GONE);
        } else {
            topicTitleView.setVisibility(View.VISIBLE);
            topicTitleTipsView.setVisibility(View.VISIBLE);
            topicTitleView.setText(itemEntity.getTopicTitle());

            // Any nonzero deletion code greys the title with text3; 0 uses the primary color.
            if (itemEntity.getTopicDeleted() != 0) {
                topicTitleView.setTextColor(activity.getResources().getColor(R.color.text3));
            } else {
                topicTitleView.setTextColor(activity.getResources().getColor(R.color.primary));
            }
        }
    }

    private void setLocationInfo() {
        if (itemEntity.getLocationEntity() != null) {
            PostLocationEntity locationEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(locationEntity.getAddress());
            // The listener gets the whole entity, not just the location.
            locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));
            LocationManager locationManager = LocationManager.getInstance();
            // init runs on every bind before the last known fix is read.
            locationManager.init(activity);
            VLocation lastlLocation = locationManager.getLastLocation();
            // The distance is left blank when there is no last fix, or when the post's latitude or
            // longitude is exactly 0.0, which is treated as unset.
            if(lastlLocation == null || locationEntity.getLat() == 0.0 || locationEntity.getLng() == 0.0){
                distanceTxt.setText("");
            }else{
                distanceTxt.setText(locationEntity.getDistatce(lastlLocation.getLat(), lastlLocation.getLon()));
            }
        } else {
            // Cleared here as well, so a rebound view never keeps a previous entity's distance.
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
    }

    private void setContent() {
        String contentString = itemEntity.getContent();
        if (TextUtils.isEmpty(contentString)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(contentString);
            content.showSmile();
        }
    }

    /**
     * The three areas share one listener, so the listener must tell them apart by the clicked
     * view.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        replyLayout.setOnClickListener(onClickListener);
        topicTitleView.setOnClickListener(onClickListener);
        goodLayout.setOnClickListener(onClickListener);
    }
    
    public void zan(){
        loveLogic.zanAction(itemEntity);
    }

    public void goToGmsDetailWithReply() {
        // Opens the detail screen for the bound entity with reply; the fixed argument 16 is passed
        // through to ActivityJump unchanged.
        ActivityJump.gotoGmsDetailWithReply(activity, itemEntity, 16);
    }
    
    public void goToTopicDetailActivity(){
      // Codes 1 and 2 show their own tip inside isTopicDeleted and stop here. Any other nonzero
      // code, such as 3, shows the generic deleted tip. Code 0 opens the shop channel for business
      // items and the topic detail screen (from 1005) otherwise.
      if (!isTopicDeleted()) {
          if (itemEntity.getTopicDeleted() != 0) {
              Tip.show(activity, "该圈子已被删除了哦~");
          }else if(itemEntity.isBusiness()){
              gotoShopTypeActivity(itemEntity.getTopicId(), itemEntity.getTopicTitle());
          } else {
              Intent intent = new Intent(activity, TopicDetailActivity.class);
              intent.putExtra("topicId", itemEntity.getTopicId());
              intent.putExtra("from", 1005);
              activity.startActivity(intent);
              
          }
      }
    }
    
    /**
     * Not a pure check: for codes 1 and 2 it also shows a tip before returning true.
     */
    private boolean isTopicDeleted(){
        boolean isDeleted = false;
        switch (itemEntity.getTopicDeleted()) {
            case 1:
                Tip.show(activity, "圈子涉嫌违规，已被管理员删除");
                isDeleted = true;
                break;
            case 2:
                Tip.show(activity, "圈子已被作者删除");
                isDeleted = true;
                break;
            default:
                break;
        }
        return isDeleted;
    }
    
    /**
     * The topic id is sent as classId and the topic title as name.
     */
    private void gotoShopTypeActivity(String typeId, String typeName) {
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", typeId);
        intent.putExtra("name", typeName);
        activity.startActivity(intent);
    }
}
