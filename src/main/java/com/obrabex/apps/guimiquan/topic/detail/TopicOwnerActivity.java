/*
 * Shows a topic's owner-post list. The topic comes from the intent extra "topicEntity" and is
 * given to a TopicDetailOwnerFragment under "topic". A double tap on the title bar scrolls the
 * fragment to the top. The post button counts the tap, rejects users blacklisted from the topic,
 * and then either shows the login dialog or opens the publisher pre-filled with this topic. There
 * is no guard against repeated post taps here, so each allowed tap acts again. OK activity results
 * go to the fragment, and the goto methods open a post's detail screen.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;

public class TopicOwnerActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ClickListener clickListener;
    private TopicItemEntity topicItemEntity;
    private ImageButton btnBack;
    private ImageView postImageView;
    private TopicDetailOwnerFragment fragment;
    /**
     * Time of the last title click that did not cause a scroll; 0 makes the first click only
     * record.
     */
    private long beforeClickTime = 0L;
    
    protected void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before super.onCreate stops earlier fragments from being restored,
        // leaving only the one setupFragment adds.
        if(null != savedInstanceState) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gmq_topic_owner);
        // initData runs first because setupFragment needs topicItemEntity for the fragment's
        // arguments.
        initData();
        findView();
        setupView();
        setupFragment();
    }
    
    private void setupFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topicItemEntity);
        
        fragment = new TopicDetailOwnerFragment();
        fragment.setArguments(bundle);
        // The tag "owner" is used here too; commitAllowingStateLoss avoids an exception if state
        // was already saved.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.topic_detail_sub_frame, fragment, "owner").commitAllowingStateLoss();
    }
    
    private void initData() {
        Intent intent = getIntent();
        // The caller must supply this extra, since onPostClick and both goto methods dereference
        // it.
        topicItemEntity = (TopicItemEntity)intent.getSerializableExtra("topicEntity");
        clickListener = new ClickListener();
    }
    
    private void findView() {
        titleLayout = (RelativeLayout) findViewById(R.id.topic_owner_top_layout);
        btnBack = (ImageButton) findViewById(R.id.topic_owner_back_btn);
        postImageView = (ImageView) findViewById(R.id.topic_owner_post_img);
    }
    
    private void setupView() {
        btnBack.setOnClickListener(clickListener);
        titleLayout.setOnClickListener(clickListener);
        postImageView.setOnClickListener(clickListener);
    }
    
    private void onBack() {
        finish();
    }
    
    private void onTitleClick() {
        moveToTop();
    }
    
    private void moveToTop() {
        // Example: a click at 5000 ms stores 5000; a click at 5300 differs by 300, within 350, and
        // scrolls. A click at 5400 differs by 400 and only stores 5400.
        long currentTime = System.currentTimeMillis();
        // a second click within 350 ms counts as a double click
        if(currentTime - beforeClickTime > 350L) {
            beforeClickTime = currentTime;
            return;
        }
            
        if(null != fragment) {
            fragment.moveToTop();
        }
        
    }
    
    private void onPostClick() {
        MtaNewCfg.count(this, "v180_post_button", "button_topic_follow");
        // Blacklisted users get the alert and nothing else; the second counter is not recorded.
        if(topicItemEntity.getMyEntity().isInTopicBlackList()) {
            new GmqAlertDialog(this, "sorry，你已被圈主拉黑", "知道了", null, null).show();
            return;
        }
        
        MtaNewCfg.count(this, "v310_topichome_postclick");
        
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(this, null);
        } else {
            // Pre-fills the publisher with the topic's id, image, title and focus count.
            PublishTopicSearchTopicEntity entity = PublishTopicSearchTopicEntity.createPublishTopicSearchTopicEntity(topicItemEntity.getId(), topicItemEntity.getTopicImg(), topicItemEntity.getTopicTitle(), topicItemEntity.getFocuses());
            PublishEditActivity.start(this, new PublishExtrasEntity(entity, null, 2, null));
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, with the original request code.
        if(resultCode == Activity.RESULT_OK) {
            if(null != fragment)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.topic_owner_back_btn:
                onBack();
                break;
            case R.id.topic_owner_top_layout:
                onTitleClick();
                break;
            case R.id.topic_owner_post_img:
                onPostClick();
                break;
            }
        }
        
    }
    
    public void gotoGmsDetailActivity(PostItemBaseEntity postItemBaseEntity) {
        // The flag is true when the post comes from a topic other than this one.
        GmsDetailActivity.start(this, postItemBaseEntity, !topicItemEntity.getId().equals(postItemBaseEntity.getTopicId()));
    }
    
    public void gotoGmsDetailActivityWithReply(PostItemBaseEntity postItemBaseEntity) {
        // Same check as above, opening the detail screen for replying.
        GmsDetailActivity.gotoGmsDetailWithReplyFromTopic(this, postItemBaseEntity, !topicItemEntity.getId().equals(postItemBaseEntity.getTopicId()));
    }
}
