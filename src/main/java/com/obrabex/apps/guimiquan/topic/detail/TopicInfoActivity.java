/*
 * Activity that shows one topic's details, taken as a serialized TopicItemEntity from the
 * launching Intent. onCreate sets up data, then views, then fills them. setupView writes the
 * texts, loads images, asks TopicInfoLogic for follower avatars in the background and wires the
 * listeners. Clicks are dispatched by view id to share, edit or report, the owner's zone, the
 * follower list, or a double-tap scroll to the top. A successful edit replaces the entity, reruns
 * setupView and hands the result back to this activity's caller.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.report.ReportTopicDialog;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.topic.edit.TopicEditActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfoActivity extends BaseActivity implements View.OnClickListener {
    
    public static final String TOPIC_INFO_ENTITY = "topicItemEntity";
    /**
     * Request code passed to TopicEditActivity and matched again in onActivityResult.
     */
    public static final int TOPIC_EDIT_INTENT = 0x15b;
    private TopicInfoLogic logic;
    private TextView leftOpTxt;
    private TextView rightOpTxt;
    private TextView focusNumHeadTxt;
    private TextView postNumHeadTxt;
    private TextView focusNumTxt;
    private TextView postNumTxt;
    private ScrollView infoScrollView = null;
    private ImageButton backBtn;
    private TextView titleTxt;
    private TextView topicNameTxt;
    private LinearLayout focusHeadLayout;
    private int side;
    private int margin;
    private int padding;
    private ImageView topicImageView;
    private LinearLayout focusLayout;
    private LinearLayout ownerLayout;
    private ImageView ownerArrowImageView;
    private LinearLayout postLayout;
    private ImageView ownerHeadImageView;
    private TextView ownerNameTxt;
    private TextView noticeTxt;
    private TopicItemEntity topicItemEntity;
    private SharePopupWindow sharePopWindow;
    
    /**
     * Time of the last scroll-view click that started a double-tap window; at 0 the first click
     * only records its time.
     */
    private long beforeClickTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_topic_info);
        
        // initData must run first because setupView reads topicItemEntity and logic, and findView
        // must run before setupView so the view fields are set.
        initData();
        findView();
        setupView();
    }
 
    private void setupView() {
        titleTxt.setText("圈子详情");
        topicNameTxt.setText(topicItemEntity.getTopicTitle());
        // The header and body both show the same focus and post counts from the entity.
        focusNumHeadTxt.setText(String.valueOf(topicItemEntity.getFocuses()));
        postNumHeadTxt.setText(String.valueOf(topicItemEntity.getFollows()));
        focusNumTxt.setText(String.valueOf(topicItemEntity.getFocuses()));
        postNumTxt.setText(String.valueOf(topicItemEntity.getFollows()));
        noticeTxt.setText(topicItemEntity.getContent());
        
        setupTopicImage();
        setupFocusHead();
        setupOpBtn();
        setupListener();
        setupWithAdondon();
    }
    
    private void setupWithAdondon() {
        // Abandoned topic: the owner's avatar and arrow are hidden, and this branch attaches no
        // click listener to ownerLayout.
        if (topicItemEntity.isAbandon()) {
            ownerNameTxt.setText("该圈已被放弃，暂无圈主");
            ownerHeadImageView.setVisibility(View.GONE);
            ownerArrowImageView.setVisibility(View.GONE);
        } else {
            ownerNameTxt.setText(topicItemEntity.getAuthorEntity().getNickName());
            ownerHeadImageView.setVisibility(View.VISIBLE);
            ownerArrowImageView.setVisibility(View.VISIBLE);
            setHeadImage(ownerHeadImageView, topicItemEntity.getAuthorEntity().getIcon());
            ownerLayout.setOnClickListener(this);
        }
    }

    private void setupOpBtn() {
        rightOpTxt.setText("分享");
        // The same isOwned check drives onLeftOp, so the label and the action stay in step: owners
        // edit, everyone else reports.
        if(topicItemEntity.getMyEntity().isOwned()) {
            leftOpTxt.setText("编辑");
        }
        else {
            leftOpTxt.setText("举报");
        }
    }

    private void setHeadImage(ImageView imageView, String url) {
        NBitmapLoader.execute(url, imageView, "type_circle");
    }
    
    private void setupListener() {
        backBtn.setOnClickListener(this);
        leftOpTxt.setOnClickListener(this);
        rightOpTxt.setOnClickListener(this);
        // Taps on the scroll view go to moveToTop for double-tap scrolling.
        infoScrollView.setOnClickListener(this);
        // The viewer is given a one-item list starting at index 0, so it opens on the topic image
        // alone.
        topicImageView.setOnClickListener(createImageClickListener());
        focusLayout.setOnClickListener(this);
        postLayout.setOnClickListener(this);
    }

    private ImageClickListener createImageClickListener() {
        String img = topicItemEntity.getTopicImg();
        List<PostImgEntity> entityList = new ArrayList<PostImgEntity>();
        PostImgEntity curEntity = new PostImgEntity(img);
        entityList.add(curEntity);
        ImageClickListener imageClickListener = new ImageClickListener(this, entityList, 0);
        return imageClickListener;
    }

    private void setupTopicImage() {
        String url = GmqUrlUtil.getSizeUrl(topicItemEntity.getTopicImg(), 1);
        NBitmapLoader.execute(url, topicImageView, "type_round_8");
    }

    private void setupFocusHead() {
        logic.getFocusUserHead(topicItemEntity.getId(), new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object obj) {
                // Unchecked cast; it relies on doParse returning logic.parseFocusHead's result as
                // a list of URL strings.
                List<String> focusHeadList = (List<String>)obj;
                addFocusHeadIntoLayout(focusHeadList);
            }
            
            @Override
            public void onError(int errorCode) {
                
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                return logic.parseFocusHead(json);
            }
        });
    }
    
    private void addFocusHeadIntoLayout(List<String> focusHeadList) {
        // side, margin and padding are kept in fields because addFocusHead reads them, so they
        // must be set before the loop below.
        side = GmqUtil.dp2px(this, 25);
        margin = GmqUtil.dp2px(this, 2);
        padding = GmqUtil.dp2px(this, 1);
        int maxWidht = GmqUtil.dp2px(this, 165);
        int imageWidth = GmqUtil.dp2px(this, 29);
        // Each avatar takes 25dp plus 2dp of margin on each side, which is 29dp, so about 165/29
        // fit in the row. At density 2 that is 330/58 = 5 by integer division: with 8 URLs 5 are
        // shown, and with 3 URLs all 3 are shown.
        int imageNum = Math.min(focusHeadList.size(), maxWidht/imageWidth);
        
        // Clears earlier avatars, because setupView runs again after an edit and would otherwise
        // append a second set.
        focusHeadLayout.removeAllViews();
        for(int i = 0; i < imageNum; i++) {
            String headUrl = focusHeadList.get(i);
            addFocusHead(headUrl);
        }
    }

    private void addFocusHead(String headUrl) {
        ImageView imageView = new ImageView(this);
        // The 1dp padding inside the circular background leaves a thin ring around each avatar.
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundResource(R.drawable.item_list_bg_icon_circle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        setHeadImage(imageView, headUrl);
        focusHeadLayout.addView(imageView);
    }

    private void initData() {
        logic = new TopicInfoLogic(this);
        // The Intent must carry extras with the entity under TOPIC_INFO_ENTITY; a missing bundle
        // throws here, and a missing entity fails later in setupView.
        topicItemEntity = (TopicItemEntity)getIntent().getExtras().getSerializable(TOPIC_INFO_ENTITY);
        sharePopWindow = new SharePopupWindow(this, null, "2","v190_topicShare");
    }

    private void findView() {
        titleTxt = (TextView)findViewById(R.id.head_title_txt2);
        backBtn = (ImageButton)findViewById(R.id.head_title_btn_back2);
        topicImageView = (ImageView)findViewById(R.id.topic_info_image_imageview);
        topicNameTxt = (TextView)findViewById(R.id.topic_info_name_txt);
        focusNumHeadTxt = (TextView)findViewById(R.id.topic_info_focusnum_head_txt);
        postNumHeadTxt = (TextView)findViewById(R.id.topic_info_postnum_head_txt);
        leftOpTxt = (TextView)findViewById(R.id.topic_info_left_op_txt);
        rightOpTxt = (TextView)findViewById(R.id.topic_info_right_op_txt);
        ownerLayout = (LinearLayout)findViewById(R.id.topic_info_owner_layout);
        ownerArrowImageView = (ImageView)findViewById(R.id.topic_info_owner_arrow_imageview);
        focusLayout = (LinearLayout)findViewById(R.id.topic_info_focus_layout);
        postLayout = (LinearLayout)findViewById(R.id.topic_info_post_layout);
        ownerHeadImageView = (ImageView)findViewById(R.id.topic_info_owner_head_imageview);
        ownerNameTxt = (TextView)findViewById(R.id.topic_info_owner_name_txt);
        focusHeadLayout = (LinearLayout)findViewById(R.id.topic_info_focus_head_layout);
        focusNumTxt = (TextView)findViewById(R.id.topic_info_focus_num_txt);
        postNumTxt = (TextView)findViewById(R.id.topic_info_post_num_txt);
        noticeTxt = (TextView)findViewById(R.id.topic_info_notice_txt);
        infoScrollView = (ScrollView)findViewById(R.id.topic_info_owner_scroll_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topic_info_left_op_txt:
            onLeftOp();
            break;
        case R.id.topic_info_right_op_txt:
            onRightOp();
            break;
        case R.id.topic_info_owner_scroll_list:
            moveToTop();
            break;
        case R.id.topic_info_owner_layout:
            onOwnerClick();
            break;
        case R.id.topic_info_focus_layout:
            onFocusListClick();
            break;
        case R.id.head_title_btn_back2:
            finish();
            break;
        default:
            break;
        }
    }

    private void onRightOp() {
        MtaNewCfg.count(this, "v300_topicdetail_share");
        MtaNewCfg.count(this, "v180_topic_share", "topicinfo");
        showShareWindow();
    }

    private void showShareWindow() {
        if(topicItemEntity != null) {
            ShareParam param = new ShareParam();
            param.setTitle(topicItemEntity.getContent());
            // The share text and the target link are the same topic page URL, built from the
            // server host and the topic id.
            param.setContent(ServerCfg.HOST+"/topic.html?id="+topicItemEntity.getId());
            param.setTargetUrl(ServerCfg.HOST+"/topic.html?id="+topicItemEntity.getId());
            // An image URL is added only when the topic has an image path; it is the CDN base, a
            // slash and that path.
            if (topicItemEntity.getTopicImg() != null) {
                param.setImgUrl(ServerCfg.CDN + "/"+ topicItemEntity.getTopicImg());
            }
            
            param.setTopicName(topicItemEntity.getTopicTitle());
            sharePopWindow.setPostType(2, topicItemEntity.getId());
            sharePopWindow.setHasShareToFriendsItem(true);
            // Records a share of this topic id in preferences before the popup is shown.
            TopicDetailSharePerferenceUtil.initPerferencesUtils(TopicInfoActivity.this).setTopicDetailShare(topicItemEntity.getId());
            sharePopWindow.setShareParam(param);
            sharePopWindow.showPopWindow();
        }
        
    }

    private void onLeftOp() {
        if (topicItemEntity.getMyEntity().isOwned()) {
            MtaNewCfg.count(this, "v300_topicdetail_edit");
            TopicEditActivity.edit(this, topicItemEntity, TOPIC_EDIT_INTENT);
        } else {
            MtaNewCfg.count(this, "v300_topicdetail_report");
            LoginBusiness loginBusiness = new LoginBusiness(this);
            // Reporting needs a logged-in user; otherwise a login dialog is shown and no report
            // dialog opens.
            if(!loginBusiness.isLogon()){
                loginBusiness.showLoginDialog(null);
                return;
            }else {
                new ReportTopicDialog(this,
                        topicItemEntity.getId()).show();
            }
        }
    }

    private void onOwnerClick() {
        // Opens the author's zone with the author id, a fixed 0 and the author's status.
        ActivityJump.startActivityToZoneMain(this,
                topicItemEntity.getAuthorEntity().getId(), 0, topicItemEntity.getAuthorEntity().getStatus());
    }
    
    private void onFocusListClick() {
        Intent intent = new Intent();
        intent.setClass(this, TopicFocusListActivity.class);
        intent.putExtra("focusTopicId", topicItemEntity.getId());
        // The follower screen gets the topic id, follower count and abandoned flag as extras.
        intent.putExtra("focusNum", topicItemEntity.getFocuses());
        intent.putExtra("focusIsAbondon", topicItemEntity.isAbandon());
        startActivity(intent);
    }

    // A second click within 350 ms scrolls back to the top
    private void moveToTop() {
        long currentTime = System.currentTimeMillis();

        // The first click records its time and a click within 350 ms scrolls. The time is not
        // reset after a scroll: clicks at 1000, 1200 and 1300 ms record, then scroll, then scroll
        // again because 300 ms have passed since 1000.
        if (currentTime - beforeClickTime > 350) {
            beforeClickTime = currentTime;
        } else {
            GmqUtil.scrollViewScrollToTop(infoScrollView);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit that returns data is handled; every result still reaches super.
        if (requestCode == TOPIC_EDIT_INTENT && resultCode == RESULT_OK && data != null) {
            MtaNewCfg.count(this, "v300_topicdetail_editsuccess");
            TopicItemEntity temp = (TopicItemEntity) data.getSerializableExtra("topic");
            // Moves the follower avatar URL list from the old entity onto the edited one before
            // replacing it, so the list survives the swap.
            temp.setFocusUserUrlList(topicItemEntity.getFocusUserUrlList());
            topicItemEntity = temp;
            // Reruns the full setup: texts, images, listeners and a new avatar request.
            setupView();
            // Passes the edited topic on, so the screen that opened this one also sees RESULT_OK
            // with the new entity.
            setResult(RESULT_OK, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
}
