/*
 * Displays an information page for one topic: the topic id comes from the launching intent,
 * TopicInfoLogic fetches and parses a TopicInfoEntity, and the result fills the card, personal
 * stats, heat, activity, friend-topic and QR invite sections. Control runs onCreate, then initData
 * (the activity finishes if there is no id), then initView (binds views and listeners and shows
 * loading), then getData, then renderView and finally showDataView or showErrorView.
 * mTopicItemEntity and mTopicInfoEntity are shared by the click handlers and stay null until the
 * first successful load. Results from the edit and friend-topic screens return through
 * onActivityResult, which re-renders and refetches.
 */
package com.obrabex.apps.guimiquan.topic.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.TopicShareUtil;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.edit.TopicEditActivity;
import com.obrabex.apps.guimiquan.topic.info.blacklist.TopicBlackListActivity;
import com.obrabex.apps.guimiquan.topic.info.friendtopic.FriendTopicActivity;
import com.obrabex.apps.guimiquan.topic.info.friendtopic.FriendTopicReturnEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfoActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Request code for FriendTopicActivity; onActivityResult matches it to read back the edited
     * friend-topic list.
     */
    private static final int REQUEST_CODE_FRIEND_TOPIC = 0;
    /**
     * Request code passed to TopicEditActivity.edit; an OK result with it re-renders the card and
     * reloads the page.
     */
    private static final int REQUEST_CODE_EDIT = 1;
    
    /**
     * Read once in initData and not refreshed afterwards, so a login made while this page is open
     * does not change which sections are shown.
     */
    private boolean mIsLogin;
    /**
     * Taken from the loaded entity in renderView and false before then; it decides edit access,
     * which sections are hidden and how the friend-topic view renders.
     */
    private boolean mIsTopicOwner;
    
    /**
     * The id sent to the server; initData makes sure it is non-empty before any view work starts.
     */
    private String mTopicId;
    /**
     * Replaced on each successful load and after an edit; the click handlers dereference it, so
     * they rely on a load having finished.
     */
    private TopicItemEntity mTopicItemEntity;
    /**
     * Last parsed server result; it also carries the friend-topic list kept in sync by the
     * container callback and the QR url used for sharing.
     */
    private TopicInfoEntity mTopicInfoEntity;
    
    private TopicInfoLogic mTopicInfoLogic;
    
    private PageDataTipsViewBusiness mTipsViewBusiness;

    private ScrollView mTopicInfoContainerView;
    
    /*card*/
    private View mTopicImgLayout;
    private ImageView mTopicImg;
    private TextView mTopicEditTxt;
    private TextView mTopicTitleTxt;
    private ImageView mTopicOwnerIconImg;
    private TextView mTopicOwnerNicknameTxt;
    private TextView mTopicMemberNumTxt;
    private TextView mTopicCreateTimeTxt;
    private TextView mTopicNoticeTxt;
    private ColorChangeButton mTopicShareBtn;
    
    /*mine in topic*/
    private View mMineInTopicLayout;
    private TextView mMineInTopicHeatNumTxt;
    private TextView mMineInTopicPostNumTxt;
    private TextView mMineInTopicReplyNumTxt;
    private TextView mMineInTopicLikeNumTxt;
    
    /*topic heat*/
    private TopicInfoHeatView mTodayHeatView;
    private TopicInfoHeatView mTotalHeatView;
    
    /*topic active*/
    private TextView mTodayFocusNumTxt;
    private TextView mTodayPostNumTxt;
    private TextView mTotalFocusNumTxt;
    private TextView mTotalPostNumTxt;
    
    private View mFriendTopicLayout;
    private TextView mFriendTopicTitle;
    private TopicInfoFriendTopicView mFriendTopicContainer;
    
    private View mTopicOwnerCoursesLayout;
    private View mTopicBlackListLayout;
    
    private ImageView mTopicQRCodeImg;
    private TopicInfoShareView mTopicInfoShareView;
    
    /**
     * Time of the title-bar tap that opened the current double-tap window; moveToTop compares new
     * taps against it.
     */
    private long mBeforeClickTime = 0;
    
    private ShareController mShareController;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_info);
        
        // Bailing out before initView ensures no view or request is set up for a page that has no
        // topic id.
        if (false == initData()) {
            finish();
            return;
        }
                
        initView();
        // false makes a load failure show the error view, since no data is on screen yet.
        getData(false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        // Only a non-null list is taken; rendering with true keeps the container in owner mode,
        // because adding friend topics is only offered to owners.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FRIEND_TOPIC && returnData != null) {
            FriendTopicReturnEntity friendTopicReturnEntity
                = (FriendTopicReturnEntity) returnData.getSerializableExtra("return_friend_topic_list");
            if (friendTopicReturnEntity != null) {
                mFriendTopicContainer.renderView(true, friendTopicReturnEntity.getTopicInfoFriendTopicEntityList());
            }
        }
        
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT && returnData != null) {
            MtaNewCfg.count(this, "v300_topicdetail_editsuccess");
            
            TopicItemEntity newTopicItemEntity = (TopicItemEntity) returnData.getSerializableExtra("topic");
            // With either entity missing there is nothing to merge, so the result is ignored and
            // no reload happens.
            if(null == newTopicItemEntity || mTopicItemEntity == null) {
                return;
            }
            // The new entity takes over the old entity's focus user url list before replacing it,
            // so that list survives the swap.
            newTopicItemEntity.setFocusUserUrlList(mTopicItemEntity.getFocusUserUrlList());
            mTopicItemEntity = newTopicItemEntity;
            renderTopicCardView();
            
            // Passes the edit result on to whoever started this page, so it can update its own
            // copy of the topic.
            setResult(Activity.RESULT_OK, returnData);
            
            // true keeps the current content visible if the silent reload fails, instead of
            // switching to the error view.
            getData(true);
        }
        super.onActivityResult(requestCode, resultCode, returnData);
    }
    
    private boolean initData() {
        mTopicInfoLogic = new TopicInfoLogic(this);
        
        // The controller is built before the id check, so its platform list and four-column layout
        // are ready for showShareWindow.
        mShareController = new ShareController(this, "v190_topicShare");
        mShareController.getSharePlatformConfig().setPlatforms(
                SharePlatform.WEIXIN,
                SharePlatform.CIRCLE,
                SharePlatform.ALBUM,
                SharePlatform.GMQ,
                SharePlatform.SINA,
                SharePlatform.QZONE,
                SharePlatform.QQ);
        mShareController.setPlatformColumnNum(4);
        
        mIsLogin = LoginBusiness.getInstance().isLogon();
        
        mTopicId = getIntent().getStringExtra("topic_info_topic_id");
        // A passed entity wins over the plain id extra; if neither yields an id, initData returns
        // false and onCreate finishes the activity.
        Serializable topicItemEntity = getIntent().getSerializableExtra("topic_info_topic_item_entity");
        if (topicItemEntity != null && topicItemEntity instanceof TopicItemEntity) {
            mTopicId = ((TopicItemEntity) topicItemEntity).getId();
        }
        if (TextUtils.isEmpty(mTopicId)) {
            return false;
        }
        return true;
    }
    
    /**
     * These methods only find views and attach listeners; nothing here reads the entities, which
     * are still null at this point.
     */
    private void initView() {
        initTopicInfoContainerView();
        initTipsView();
        initTitleView();
        initTopicOwnerCourseView();
        initTopicCardView();
        initMineInTopicView();
        initTopicHeatView();
        initTopicActiveView();
        initFriendTopicView();
        initTopicBlackListView();
        initTopicInfoShareView();
    }
    
    private void initTopicInfoContainerView() {
        mTopicInfoContainerView = (ScrollView) findViewById(R.id.topicinfo_container_view);
    }
    
    private void initTipsView() {
        View tipsView = findViewById(R.id.topicinfo_tipsview_layout);
        // If the tips helper cannot be built, mTipsViewBusiness stays null, loading is never shown
        // and the show methods skip the helper.
        try {
            mTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                // A retry from the error view is a fresh load, so another failure shows the error
                // view again.
                getData(false);
            }
        });
        
        showLoadingView();
    }
    
    private void initTitleView() {
        View titleBarLayout = findViewById(R.id.topicinfo_title_bar_layout);
        ImageButton menuButton = (ImageButton) findViewById(R.id.topichome_titlebar_menu_btn);
        TextView titleTxt = (TextView) findViewById(R.id.topichome_title_txt);
        
        // Taps on the title bar go to moveToTop, which scrolls only on a quick second tap.
        titleBarLayout.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        titleTxt.setText("圈简介");
    }
    
    private void initTopicOwnerCourseView() {
        mTopicOwnerCoursesLayout = findViewById(R.id.topicinfo_owner_courses_layout);
        mTopicOwnerCoursesLayout.setOnClickListener(this);
    }
    
    private void initTopicCardView() {
        mTopicImgLayout = findViewById(R.id.topicinfo_card_topic_img_layout);
        mTopicImg = (ImageView) findViewById(R.id.topicinfo_topic_img);
        mTopicEditTxt = (TextView) findViewById(R.id.topicinfo_edit_txt);
        mTopicTitleTxt = (TextView) findViewById(R.id.topicinfo_topic_title_txt);
        mTopicOwnerIconImg = (ImageView) findViewById(R.id.topicinfo_owner_icon_img);
        mTopicOwnerNicknameTxt = (TextView) findViewById(R.id.topicinfo_owner_nickname_txt);
        mTopicMemberNumTxt = (TextView) findViewById(R.id.topicinfo_topic_membernum_txt);
        mTopicCreateTimeTxt = (TextView) findViewById(R.id.topicinfo_topic_createtime_txt);
        mTopicNoticeTxt = (TextView) findViewById(R.id.topicinfo_topic_notice_txt);
        mTopicShareBtn = (ColorChangeButton) findViewById(R.id.topicinfo_share_btn);
        
        mTopicImg.setOnClickListener(this);
        mTopicOwnerIconImg.setOnClickListener(this);
        mTopicOwnerNicknameTxt.setOnClickListener(this);
        mTopicShareBtn.setOnClickListener(this);
    }
    
    private void initMineInTopicView() {
        mMineInTopicLayout = findViewById(R.id.topicinfo_my_in_topic_layout);
        mMineInTopicHeatNumTxt = (TextView) findViewById(R.id.topicinfo_my_heat_num_txt);
        mMineInTopicPostNumTxt = (TextView) findViewById(R.id.topicinfo_my_post_num_txt);
        mMineInTopicReplyNumTxt = (TextView) findViewById(R.id.topicinfo_my_reply_num_txt);
        mMineInTopicLikeNumTxt = (TextView) findViewById(R.id.topicinfo_my_like_num_txt);
    }
    
    private void initTopicHeatView() {
        View todayHeatLayout = findViewById(R.id.topicinfo_today_heat_layout);
        View totalHeatLayout = findViewById(R.id.topicinfo_total_heat_layout);
        // The second argument is passed as it stands; the two heat views are built from different
        // layouts but both render the same entity.
        mTodayHeatView = new TopicInfoHeatView(todayHeatLayout, 0);
        mTotalHeatView = new TopicInfoHeatView(totalHeatLayout, 1);
    }
    
    private void initTopicActiveView() {
        mTodayFocusNumTxt = (TextView) findViewById(R.id.topicinfo_today_focus_num_txt);
        mTodayPostNumTxt = (TextView) findViewById(R.id.topicinfo_today_post_num_txt);
        mTotalFocusNumTxt = (TextView) findViewById(R.id.topicinfo_total_focus_num_txt);
        mTotalPostNumTxt = (TextView) findViewById(R.id.topicinfo_total_post_num_txt);
    }
    
    private void initFriendTopicView() {
        mFriendTopicLayout = findViewById(R.id.topicinfo_friend_topic_layout);
        
        mFriendTopicTitle = (TextView) findViewById(R.id.topicinfo_friend_topic_title);
        // The callbacks below read mTopicItemEntity and mTopicInfoEntity, which are only set once
        // data has loaded.
        mFriendTopicContainer = (TopicInfoFriendTopicView) findViewById(R.id.topicinfo_friend_topic_container);
        mFriendTopicContainer.setOnFriendTopicViewClickListener(new TopicInfoFriendTopicView.OnFriendTopicViewClickListener() {
            
            @Override
            public void onFriendTopicListChange(List<TopicInfoFriendTopicEntity> friendTopicList) {
                // Keeps the entity's list matching what the container shows, so the next launch of
                // FriendTopicActivity gets the current list.
                if (mTopicInfoEntity != null) {
                    mTopicInfoEntity.setTopicInfoFriendTopicEntityList(friendTopicList);
                }
            }
            
            @Override
            public void onFriendTopicClick(String topicId) {
                Intent intent = new Intent(TopicInfoActivity.this, TopicDetailActivity.class);
                intent.putExtra("topicId", topicId);
                startActivity(intent);
            }
            
            @Override
            public void onAddFriendBtnClick() {
                Intent intent = new Intent(TopicInfoActivity.this, FriendTopicActivity.class);
                // The current list goes out under the same extra key that onActivityResult reads
                // the edited list from.
                intent.putExtra("my_topic_id", mTopicItemEntity.getId());
                FriendTopicReturnEntity friendTopicReturnEntity
                    = new FriendTopicReturnEntity(mTopicInfoEntity.getTopicInfoFriendTopicEntityList());
                intent.putExtra("return_friend_topic_list", friendTopicReturnEntity);
                startActivityForResult(intent, REQUEST_CODE_FRIEND_TOPIC);
            }
        });
    }
    
    private void initTopicBlackListView() {
        mTopicBlackListLayout = findViewById(R.id.topicinfo_topic_blacklist_layout);
        mTopicBlackListLayout.setOnClickListener(this);
    }
    
    private void initTopicInfoShareView() {
        mTopicQRCodeImg = (ImageView) findViewById(R.id.topicinfo_qrcode_img);
        View topicInfoInvite = findViewById(R.id.topicinfo_invite_layout);
        mTopicInfoShareView = new TopicInfoShareView(this, topicInfoInvite);
    }
    
    private void getData(final boolean isRefreshing) {
        mTopicInfoLogic.getTopicInfoData(mTopicId, new NHttpRequestHelper.Callback<TopicInfoEntity>() {
            
            @Override
            public void onSuccess(TopicInfoEntity result) {
                // A response that arrives after the activity has started finishing is dropped, so
                // no views are touched on a closing page.
                if (null == TopicInfoActivity.this || TopicInfoActivity.this.isFinishing()) {
                    return;
                }
                renderView(result);
                showDataView();
            }
            
            @Override
            public void onError(int status, JSONObject errorJson) {
                if (null == TopicInfoActivity.this || TopicInfoActivity.this.isFinishing()) {
                    return;
                }
                
                if (false == isRefreshing) {
                    showErrorView();
                }
            }
            
            @Override
            public TopicInfoEntity doParse(JSONObject json) throws JSONException {
                // Parsing is left to TopicInfoLogic, so the callbacks above receive a ready
                // TopicInfoEntity.
                return mTopicInfoLogic.parseTopicInfo(json);
            }
        });
    }
    
    private void renderView(TopicInfoEntity topicInfoEntity) {
        // Both fields and mIsTopicOwner must be set before the helpers below run, because those
        // helpers read them rather than their argument.
        mTopicInfoEntity = topicInfoEntity;
        mTopicItemEntity = topicInfoEntity.getTopicItemEntity();
        mIsTopicOwner = topicInfoEntity.getTopicItemEntity().getMyEntity().isOwned();
        // The hide steps only ever set views to GONE, so a section hidden on one render stays
        // hidden after a later refresh.
        renderViewIfNotLogin();
        renderViewIfNotTopicOwner();
        renderTopicCardView();
        renderMineInTopicView(topicInfoEntity);
        renderTopicHeatView(topicInfoEntity);
        renderTopicActiveView(topicInfoEntity);
        renderFriendTopicView(topicInfoEntity);
        renderInviteFriendView(topicInfoEntity);
    }
    
    private void renderViewIfNotLogin() {
        // A logged-out user loses the owner course, personal stats and blacklist sections and the
        // edit affordances, whatever the ownership flag says.
        if (mIsLogin) return;
        mTopicOwnerCoursesLayout.setVisibility(View.GONE);
        mMineInTopicLayout.setVisibility(View.GONE);
        mTopicBlackListLayout.setVisibility(View.GONE);
        mTopicImgLayout.setClickable(false);
        mTopicEditTxt.setVisibility(View.GONE);
    }
    
    private void renderViewIfNotTopicOwner() {
        if (false == mIsTopicOwner) {
            mTopicOwnerCoursesLayout.setVisibility(View.GONE);
            mTopicBlackListLayout.setVisibility(View.GONE);
            mTopicImgLayout.setClickable(false);
            mTopicEditTxt.setVisibility(View.GONE);
        }
        // The personal stats section stays visible for owners and for users whose entity is marked
        // focused; it is hidden only when both are false.
        if (false == mIsTopicOwner && false == mTopicItemEntity.getMyEntity().isFocused()) {
            mMineInTopicLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Called from renderView and after an edit; it rebinds listeners because ownership decides
     * what a tap on the image does.
     */
    private void renderTopicCardView() {
        if (mIsTopicOwner) {
            // Owners get this activity as listener, so taps on the image or notice reach onClick
            // and open the editor; non-owners get no notice listener at all.
            mTopicImg.setOnClickListener(this);
            mTopicNoticeTxt.setOnClickListener(this);
        } else {
            // For non-owners the image tap opens a viewer built from the topic image instead of
            // the editor.
            mTopicImg.setOnClickListener(createImageClickListener());
        }
        BitmapLoader.execute(GmqUrlUtil.getSizeUrl(mTopicItemEntity.getTopicImg(), 1), mTopicImg, "type_round_16");
        mTopicTitleTxt.setText(mTopicItemEntity.getTopicTitle());
        // For an abandoned topic the nickname shows a fixed text, is made unclickable and the icon
        // is hidden, so onOwnerClick cannot be reached from them.
        if(mTopicItemEntity.isAbandon()) {
            mTopicOwnerNicknameTxt.setText("该圈已被放弃，暂无圈主");
            mTopicOwnerNicknameTxt.setClickable(false);
            mTopicOwnerIconImg.setVisibility(View.GONE);
        } else {            
            BitmapLoader.execute(mTopicItemEntity.getAuthorEntity().getIcon(), mTopicOwnerIconImg, "type_circle_head");
            mTopicOwnerNicknameTxt.setText(mTopicItemEntity.getAuthorEntity().getNickName());
        }
        mTopicMemberNumTxt.setText(GmqUtil.convertNumberToThousand(mTopicItemEntity.getFocuses()) + "人");
        mTopicCreateTimeTxt.setText(GmqTimeUtil.getTimeYearMonthDay(mTopicItemEntity.getPostTimeStamp()));
        
        // The topic content is placed inside HTML and parsed by Html.fromHtml, so any markup in
        // the content is interpreted rather than shown as text.
        String noticeHtmlText = "<font color = '#333333'>公告:</font> " + mTopicItemEntity.getContent();
        mTopicNoticeTxt.setText(Html.fromHtml(noticeHtmlText));
    }
    
    /**
     * Builds a one-image list with start index 0, passing the author's name along to the viewer.
     */
    private ImageClickListener createImageClickListener() {
        String imgUrl = mTopicItemEntity.getTopicImg();
        List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
        PostImgEntity imgEntity = new PostImgEntity(imgUrl);
        imgList.add(imgEntity);
        return new ImageClickListener(this, imgList, 0
                , mTopicItemEntity.getAuthorEntity().getName(), null);
    }
    
    private void renderMineInTopicView(TopicInfoEntity topicInfoEntity) {
        mMineInTopicHeatNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getMineInTopicHeatNum()));
        mMineInTopicPostNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getMineInTopicPostNum()));
        mMineInTopicReplyNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getMineInTopicReplyNum()));
        mMineInTopicLikeNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getMineInTopicLikeNum()));
    }
    
    private void renderTopicHeatView(TopicInfoEntity topicInfoEntity) {
        mTodayHeatView.renderView(topicInfoEntity);
        mTotalHeatView.renderView(topicInfoEntity);
    }
    
    private void renderTopicActiveView(TopicInfoEntity topicInfoEntity) {
        mTodayFocusNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getTodayFocusNum()));
        mTodayPostNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getTodayPostNum()));
        mTotalFocusNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getTotalFocusNum()));
        mTotalPostNumTxt.setText(GmqUtil.convertNumberToThousand(topicInfoEntity.getTotalPostNum()));
    }
    
    private void renderFriendTopicView(TopicInfoEntity topicInfoEntity) {
        if (mIsTopicOwner) {
            // Only owners get the title with the extra coloured note appended; others keep the
            // layout's title.
            mFriendTopicTitle.setText(Html.fromHtml("友情圈子" + "<font color='#bbbbbb' size='10'>"+ "(最多4个)" + "</font>"));
        }
        // The container is given the topic id before rendering, so it knows which topic its friend
        // links belong to.
        mFriendTopicContainer.setMyTopicId(mTopicItemEntity.getId());
        // An empty list hides the section for non-owners; owners still see it so they can add
        // friend topics.
        if (0 == topicInfoEntity.getTopicInfoFriendTopicEntityList().size() && false == mIsTopicOwner) {
            mFriendTopicLayout.setVisibility(View.GONE);
        }
        mFriendTopicContainer.renderView(mIsTopicOwner, topicInfoEntity.getTopicInfoFriendTopicEntityList());
    }
    
    private void renderInviteFriendView(TopicInfoEntity topicInfoEntity) {
        // The share view gets the topic and QR url from this load, and the QR image is loaded into
        // the page's own ImageView.
        mTopicInfoShareView.setTopicItemEntity(mTopicItemEntity);
        mTopicInfoShareView.setTopicQRCodeImgUrl(mTopicInfoEntity.getTopicQRCodeUrl());
        BitmapLoader.execute(topicInfoEntity.getTopicQRCodeUrl(), mTopicQRCodeImg, "type_rect");
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
        case R.id.topicinfo_title_bar_layout:
            moveToTop();
            break;
        case R.id.topichome_titlebar_menu_btn:
            finish();
            break;
        case R.id.topicinfo_owner_courses_layout:
            goTopicOwnerCourse();
            break;
        // Reached only while the image still has this activity as listener: for owners, or before
        // renderTopicCardView has run.
        case R.id.topicinfo_topic_img:
            goTopicEdit();
            break;
        // The notice gets this listener only in the owner branch of renderTopicCardView, so this
        // case is an owner action.
        case R.id.topicinfo_topic_notice_txt:
            goTopicEdit();
            break;
        case R.id.topicinfo_owner_icon_img:
            onOwnerClick();
            break;
        case R.id.topicinfo_owner_nickname_txt:
            onOwnerClick();
            break;
        case R.id.topicinfo_share_btn:
            showShareWindow();
            break;
        case R.id.topicinfo_topic_blacklist_layout:
            goTopicBlackList();
            break;
        default:
            break;
        }
    }
    
    private void goTopicOwnerCourse() {
        // Opens an in-app web page from a relative path, under a fixed title.
        ActivityJump.gotoH5Activity(this, "/static/h5/topic_tutorial.html","圈主教程");
    }
    
    private void goTopicEdit() {
        // The editor reports back through onActivityResult with REQUEST_CODE_EDIT.
        TopicEditActivity.edit(this, mTopicItemEntity, REQUEST_CODE_EDIT);
    }
    
    private void onOwnerClick() {
        // Opens the owner's zone using the author's id and status; 0 is passed unchanged.
        ZoneActivity.startActivityToZoneMain(
                this
                , mTopicItemEntity.getAuthorEntity().getId()
                , 0
                , mTopicItemEntity.getAuthorEntity().getStatus());
    }
    
    private void showShareWindow() {
        if(null == mTopicItemEntity) {
            return;
        }
        // The QR url is read from mTopicInfoEntity, which is set in the same renderView step as
        // mTopicItemEntity.
        TopicShareUtil.startToShare(this, mTopicItemEntity, mShareController, mTopicInfoEntity.getTopicQRCodeUrl());
    }
    
    /**
     * A tap more than 350 ms after the stored time only starts a new window; a tap within 350 ms
     * scrolls. Example: taps at 1000 and 1200 ms, the first stores 1000 and the second (200 ms
     * later) scrolls. The time is not updated on a scroll, so a third tap at 1400 is 400 ms after
     * 1000 and starts a new window.
     */
    private void moveToTop() {
        long clickTime = System.currentTimeMillis();
        if(clickTime - mBeforeClickTime > 350) {
            mBeforeClickTime = clickTime;
            return;
        }
        GmqUtil.scrollViewScrollToTop(mTopicInfoContainerView);
    }
    
    private void goTopicBlackList() {
        Intent intent = new Intent(this, TopicBlackListActivity.class);
        // The blacklist screen receives only the topic id and loads its own data.
        intent.putExtra("black_list_topic_id", mTopicItemEntity.getId());
        startActivity(intent);
    }
    
    /**
     * The scroll container is hidden while loading or on error and shown only after data is
     * rendered, so half-filled views are never visible.
     */
    private void showLoadingView() {
        mTopicInfoContainerView.setVisibility(View.GONE);
        if (mTipsViewBusiness != null) {
            mTipsViewBusiness.showLoading();
        }
    }
    
    private void showDataView() {
        mTopicInfoContainerView.setVisibility(View.VISIBLE);
        if (mTipsViewBusiness != null) {
            mTipsViewBusiness.hide();
        }
    }
    
    private void showErrorView() {
        mTopicInfoContainerView.setVisibility(View.GONE);
        if (mTipsViewBusiness != null) {
            mTipsViewBusiness.showError();
        }
    }
}
