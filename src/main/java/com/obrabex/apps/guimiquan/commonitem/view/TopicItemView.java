/*
 * Renders a topic card with a cover image, title, owner, focus and follow counts, a content
 * preview and a focus button. onCreate caches the child views. setData fills them from itemEntity,
 * builds a fresh ShowFocusListener for the focus button, and shows either the focus button or the
 * focused label to match the entity. The listener reports back through FocusCallBack, whose
 * success handlers rerun showFocusState to swap the two views.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicItemView extends BaseItemView<TopicItemEntity>
{
    private ImageView topicImageView;
    private TextView titleTxt;
    private ImageView topicOwnerIconImg;
    private TextView topicOwnerNameTxt;
    private TextView focusNumTxt;
    private TextView followNumTxt;
    private TextView contentTxt;

    private ColorChangeButton focusTxt;
    private ShowFocusListener focusListener;
    private TextView focusedTxt;
    
    public TopicItemView(Activity activity, String from, ViewGroup parent) {
        super(activity, from, parent);
    }
 
    @Override
    protected void onCreate() {
        setContentView(R.layout.topic_item_view);
        topicImageView = (ImageView)this.contentView.findViewById(R.id.topic_image_view);
        titleTxt = (TextView)this.contentView.findViewById(R.id.topic_item_title);
        topicOwnerIconImg = (ImageView)this.contentView.findViewById(R.id.topic_item_icon_img);
        topicOwnerNameTxt = (TextView)this.contentView.findViewById(R.id.topic_item_owner_name_txt);
        focusNumTxt = (TextView)this.contentView.findViewById(R.id.topic_item_focus_num);
        followNumTxt = (TextView)this.contentView.findViewById(R.id.topic_item_follow_num);
        contentTxt = (TextView)this.contentView.findViewById(R.id.topic_item_content);
        
        focusTxt = (ColorChangeButton)this.contentView.findViewById(R.id.topic_item_focus_txt);
        focusedTxt = (TextView)this.contentView.findViewById(R.id.topic_item_focused_txt);
    }

    @Override
    protected void setData() {
        showImage();
        titleTxt.setText(itemEntity.getTopicTitle());
        
        // The avatar is requested even when the branch below then hides it.
        BitmapLoader.execute(itemEntity.getAuthorEntity().getIcon(), topicOwnerIconImg, "type_circle_head");
        
        // An abandoned topic, or an owner whose status is not 0, hides the avatar and replaces the
        // name with a fixed invitation line. The click listeners are still attached, so
        // onOwnerClick can still run with that owner's id and status.
        if(itemEntity.isAbandon() || itemEntity.getAuthorEntity().getStatus()!=0){
            topicOwnerIconImg.setVisibility(View.GONE);
            topicOwnerNameTxt.setText("圈内聊得正嗨，进来看看~");
        }else{
            topicOwnerIconImg.setVisibility(View.VISIBLE);
            topicOwnerNameTxt.setText(itemEntity.getAuthorEntity().getName());
        }
        topicOwnerIconImg.setOnClickListener(this);
        topicOwnerNameTxt.setOnClickListener(this);
        
        focusNumTxt.setText(GmqUtil.convertNumberToThousand(itemEntity.getFocuses()));
        followNumTxt.setText(GmqUtil.convertNumberToThousand(itemEntity.getFollows()));
        // The content is only set when it is non-empty. An empty value clears the text that the
        // reused view held before.
        if(!TextUtils.isEmpty(itemEntity.getContent())){
            contentTxt.setText(itemEntity.getContent());
        }else{
            contentTxt.setText("");
        }
        
        // A new listener is created on each bind, so it acts on the current entity and callback.
        focusListener = new ShowFocusListener(activity, itemEntity, new FocusCallBack());
        focusTxt.setOnClickListener(focusListener);
        showFocusState();
    }
    
    /**
     * 控制我的状态，显示关注还是已关注
     */
    private void showFocusState(){
        // INVISIBLE rather than GONE keeps the space of both views, so swapping them does not
        // shift the layout.
        if(itemEntity.getMyEntity().isFocused()){
            focusedTxt.setVisibility(View.VISIBLE);
            focusTxt.setVisibility(View.INVISIBLE);
        }else{
            focusedTxt.setVisibility(View.INVISIBLE);
            focusTxt.setVisibility(View.VISIBLE);
        }
    }

    private void showImage() {
        if(!TextUtils.isEmpty(itemEntity.getTopicImg())){
            String coverUrl = itemEntity.getTopicImg();
            // The view loads the URL returned by GmqUrlUtil.getSizeUrl with size 1; with no image,
            // the default square background is set instead.
            coverUrl = GmqUrlUtil.getSizeUrl(coverUrl, 1);
            BitmapLoader.execute(coverUrl, topicImageView, "type_topic_round");
            List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
            imgList.add(new PostImgEntity(itemEntity.getTopicImg()));
        }else{
            this.topicImageView.setImageResource(R.drawable.topic_square_default_bg);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topic_item_icon_img:
            onOwnerClick();
            break;
        case R.id.topic_item_owner_name_txt:
            onOwnerClick();
            break;
        default:
            break;
        }
    }
    
    private void onOwnerClick() {
        // 0 is the zone source for this card, unlike the 3 or 4 that group items send.
        int infoFrom = 0;
        ZoneActivity.startActivityToZoneMain(activity, itemEntity.getAuthorEntity().getId(), infoFrom,itemEntity.getAuthorEntity().getStatus());
    }
    
    /**
     * Only successful focus or unfocus results refresh the display; failure results leave it
     * unchanged.
     */
    private class FocusCallBack implements ShowFocusListener.Callback{

        @Override
        public void onFocusSuccess() {
            showFocusState();
        }

        @Override
        public void onFocusFailed(int ret) {
            
        }

        @Override
        public void onCancelFocusSuccess() {
            showFocusState();
        }

        @Override
        public void onCancelFocusFailed(int ret) {
            
        }
        
    }
}
