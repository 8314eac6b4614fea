/*
 * Shows a topic's hot-post list. The topic arrives in the intent extra "topicEntity" and is handed
 * to a TopicDetailHotFragment under "topic". A double tap on the title bar scrolls the fragment to
 * the top. The post button counts the tap and refuses users on the topic's blacklist. It then asks
 * for login or opens the publisher pre-filled with this topic. isShowingPostDialog ignores further
 * post taps until the screen resumes. OK results are passed to the fragment, and the two goto
 * methods open a post's detail screen.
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

public class TopicHotActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ClickListener clickListener;
    private TopicItemEntity topicItemEntity;
    private ImageButton btnBack;
    private ImageView postImageView;
    private TopicDetailHotFragment fragment;
    /**
     * Time of the last title click that did not trigger a scroll; starting at 0 means the first
     * click only records its time.
     */
    private long beforeClickTime = 0L;
    /**
     * Set while a post action is under way, so that quick repeated taps start only one login
     * dialog or publisher.
     */
    private boolean isShowingPostDialog = false;
    
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is emptied before super.onCreate, so no earlier fragments are restored
        // and the fresh one from setupFragment is the only one.
        if(null != savedInstanceState) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.gmq_topic_hot);
        // initData must run before setupFragment, which puts topicItemEntity into the fragment's
        // arguments.
        initData();
        findView();
        setupView();
        setupFragment();
    }
    
    private void setupFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topicItemEntity);
        
        fragment = new TopicDetailHotFragment();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.topic_detail_sub_frame, fragment, "owner").commitAllowingStateLoss();
    }
    
    private void initData() {
        Intent intent = getIntent();
        // Callers must supply this extra; onPostClick and both goto methods dereference the
        // entity.
        topicItemEntity = (TopicItemEntity)intent.getSerializableExtra("topicEntity");
        clickListener = new ClickListener();
    }
    
    private void findView() {
        titleLayout = (RelativeLayout) findViewById(R.id.topic_hot_top_layout);
        btnBack = (ImageButton) findViewById(R.id.topic_hot_back_btn);
        postImageView = (ImageView) findViewById(R.id.topic_hot_post_img);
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
        // Example: clicks at 1000 ms and 1200 ms; the first only stores 1000, and the second
        // differs by 200, within 350, so it scrolls. A third click at 1300 also scrolls, since
        // beforeClickTime is not updated on a scroll.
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
        
        // Checked before the guard, so a blacklisted user sees the alert on every tap and the flag
        // is never set.
        if(topicItemEntity.getMyEntity().isInTopicBlackList()) {
            new GmqAlertDialog(this, "sorry，你已被圈主拉黑", "知道了", null, null).show();
            return;
        }
        
        if(isShowingPostDialog) {
            return;
        }
        
        isShowingPostDialog = true;
        MtaNewCfg.count(this, "v310_topichome_postclick");
        
        if(!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(this, null);
            // The flag is reset here when login is required; after opening the publisher it is
            // reset when this activity resumes.
            isShowingPostDialog = false;
            return;
        }
        
        // Pre-fills the publisher with the topic's id, image, title and focus count.
        PublishTopicSearchTopicEntity entity = PublishTopicSearchTopicEntity.createPublishTopicSearchTopicEntity(topicItemEntity.getId(), topicItemEntity.getTopicImg(), topicItemEntity.getTopicTitle(), topicItemEntity.getFocuses());
        PublishEditActivity.start(this, new PublishExtrasEntity(entity, null, 2, null));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard when returning from the publisher or from the login dialog's flow.
        isShowingPostDialog = false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the fragment, with the request code unchanged.
        if(resultCode == Activity.RESULT_OK) {
            if(null != fragment)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.topic_hot_back_btn:
                onBack();
                break;
            case R.id.topic_hot_top_layout:
                onTitleClick();
                break;
            case R.id.topic_hot_post_img:
                onPostClick();
                break;
            }
        }
        
    }
    
    public void gotoGmsDetailActivity(PostItemBaseEntity postItemBaseEntity) {
        // The flag is true when the post belongs to a topic other than the one on this screen.
        GmsDetailActivity.start(this, postItemBaseEntity, !topicItemEntity.getId().equals(postItemBaseEntity.getTopicId()));
    }
    
    public void gotoGmsDetailActivityWithReply(PostItemBaseEntity postItemBaseEntity) {
        // Same check as above, but opens the detail screen for replying.
        GmsDetailActivity.gotoGmsDetailWithReplyFromTopic(this, postItemBaseEntity, !topicItemEntity.getId().equals(postItemBaseEntity.getTopicId()));
    }
}
