/*
 * Shows one topic screen. It takes a topic id or a serialized topic entity from the launching
 * intent and requests the topic from TopicDetailModel while a loading animation runs. On success
 * it fills the header view, title and listeners and mounts TopicDetailNewFragment to list the
 * posts; a scroll listener passed to the fragment drives the title bar, and a refresh callback
 * re-requests the topic to update only the header. The overflow menu builds an owner or visitor
 * item list and dispatches by position, and child screens report back through request codes that
 * onActivityResult routes to the fragment or header. topicItemEntity is the shared state: it stays
 * null until passed in or loaded, and finish returns it to the caller.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GuideState;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.dialog.FirstGetScoreDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;
import com.obrabex.apps.guimiquan.guimishuo.GmsTrendFragment;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.command.TopicTransferCommand;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkFriendActivity;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.inviteFriend.InviteLatestFriendActivity;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.topic.add.TopicShareActivity;
import com.obrabex.apps.guimiquan.topic.add.TopicShareModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Acts as its own click listener, and onClick switches on the view id; before data arrives only
 * the back button is wired.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TopicDetailActivity.class.getSimpleName();

    /**
     * Model for topic requests and entry reporting. initData creates it, so initData must run
     * before reportTopicEnter and loadData in onCreate.
     */
    private TopicDetailModel _module;

    private ImageButton btnBack;
    private ImageButton btnMore;   
    private ImageView loadingImg;
    private View loadingView;
    private TextView titleTxt;
    private TextView titleLableTxt;
    private RelativeLayout titleLayout;
    /**
     * Resting downward offset of the title text in pixels, 40dp converted in initData. The title
     * sits at this offset while the list is at its top and moves toward 0 as the header row
     * scrolls away.
     */
    private int translationY;
    /**
     * Start time of the current double-tap window on the title bar, read and updated by moveToTop.
     */
    private long beforeClickTime;

    /**
     * Created in findView and handed to the fragment as its list header; it is filled only after
     * topic data exists.
     */
    private TopicDetailHeadView headView;

    /**
     * Current topic. It comes from the intent extra when given, is replaced by each successful
     * request and by the topic edit result, and is null until one of these supplies it.
     */
    private TopicItemEntity topicItemEntity;
    
    private ImageView postImageView;
    private ShareController shareController;
    private TopicDetailLogic _logic;

    /**
     * Null until setFragment runs after the first successful load, so callers check it for null or
     * run only after that point.
     */
    private TopicDetailNewFragment fragment = null;

    private RelativeLayout guideHotLayout;
    private RelativeLayout guideShareLayout;
    
    // mta统计报告参数from
    private String from;
    
    /**
     * Delay in milliseconds between regaining window focus and the check that may open the share
     * page.
     */
    private static final int TOPIC_SHARE_DELAY = 500;

    /**
     * Opens the screen by id only. The from extra 1003 maps in getFromString to girlsnews. The
     * screen is started without a result, so the entity that finish returns is not delivered to
     * this caller.
     */
    public static void start(Activity activity, String topicId) {
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("from", 1003);
        activity.startActivity(intent);
    }
    
    /**
     * @param activity
     * @param topicId
     * @param className 调用方类名
     */
    public static void start(Activity activity, String topicId, String className) {
        // Reports the click before launching. A from extra is set only when the caller name equals
        // GmsTrendFragment's simple name, giving 1001 (postlist). For any other caller initData
        // reads the default 9999, getFromString yields an empty string, and reportMtaIfNeed then
        // counts nothing.
        ReportClient.report(activity, "circle_detail_click", "source", "article_list");
        Intent intent = new Intent();
        intent.setClass(activity,  TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        if (className.equals(GmsTrendFragment.class.getSimpleName())) {
            intent.putExtra("from", 1001);
        }
        activity.startActivity(intent);
    }

    /**
     * @param activity
     * @param topicItemEntity
     * @param from
     */
    public static void start(Activity activity, TopicItemEntity topicItemEntity, int from) {
        // Passes the whole entity so its id is usable at once. The screen starts for result with
        // request code 11, so the caller receives the topic that finish stores under postEntity.
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topicEntity", topicItemEntity);
        bundle.putInt("from", from);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Empties any saved bundle before super.onCreate, so nothing saved is restored and a
    	// recreated screen rebuilds from the intent and a fresh request.
    	if(savedInstanceState != null) {
    		savedInstanceState.clear();
    	}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity);
        // Removes the window background so only the layout draws.
        getWindow().setBackgroundDrawable(null);
        // Order matters here. initData creates the model and reads the intent, findView must run
        // before any view is touched, reportTopicEnter and loadData need the model, and loadData's
        // callback builds everything else.
        initData(savedInstanceState);
        findView();
        setupViewWithoutData();
        reportTopicEnter();
        loadData();
        showScoreWhenFirstCreateTopic();
        // The hot guide shows at most once, because showGuideIfNeed stores its key as soon as the
        // guide appears.
        showGuideIfNeed(guideHotLayout, "guide_topic_detail_hot");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports on every resume, including returns from child screens.
        ReportClient.report(this, "circle");
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Runs each time focus returns, for example after a dialog or child screen closes, so the
    	// share check can repeat; it does nothing until a topic entity exists.
    	if (hasFocus) {
    	    jumpToTopicShareIfNeed(this);
    	}
    }
    
    /**
     * 跳转分享页
     * @param activity
     */
    private void jumpToTopicShareIfNeed(final Activity activity) {
        if (null == topicItemEntity) {
            return;
        }
        // The Handler is created here on the main thread, so the delayed check runs there and can
        // start an activity.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                SharedPerferencesUtils spUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
                String qrUrl = spUtils.getTopicShareQRImgUrl(MineInfoModel.instance().getUid(), topicItemEntity.getId());
                // Opens TopicShareActivity only when the stored share flag for this topic equals 1
                // and a QR image URL is stored for this user and topic; otherwise nothing happens.
                if (1 == TopicShareModel.getHasShare(activity, topicItemEntity.getId()) 
                        && !TextUtils.isEmpty(qrUrl)) {
                    TopicShareActivity.start(activity, topicItemEntity, qrUrl);
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
                }
            }
        }, TOPIC_SHARE_DELAY);
        
    }
        
    private void reportTopicEnter() {
        // Uses the id of a passed-in entity over the topicId extra. If neither is present, null is
        // passed on.
        String topicId = getIntent().getStringExtra("topicId");
        if (topicItemEntity != null) {
            topicId = topicItemEntity.getId();
        }
        _module.reportTopicEnter(topicId);
    }
    
    private void showScoreWhenFirstCreateTopic() {
        // Shows the score dialog only when the caller set isMakeTopic to true; the extra defaults
        // to false.
        boolean isMainTopic = getIntent().getBooleanExtra("isMakeTopic", false);
        if (isMainTopic) {
            FirstGetScoreDialog dialog = new FirstGetScoreDialog(this);
            dialog.show();
        }
    }

    /**
     * Callback for the first load. On success it stores the entity and builds the whole screen. On
     * any failure it shows a message, with ret 65 getting the topic-deleted text, and closes the
     * screen, because nothing can be shown without data. Results that arrive while the activity is
     * finishing are ignored.
     */
    private TopicDetailModel.TopicCallBack topicCallBack = new TopicDetailModel.TopicCallBack() {

        @Override
        public void onSuccess(TopicItemEntity topicEntity) {
            if (isFinishing() || isFinished()) {
                return;
            }
            setTopicItemEntity(topicEntity);
            setupViewWithTopicEntity();
        }

        @Override
        public void onFail(int ret) {
            if (isFinishing() || isFinished()) {
                return;
            }
            if (ret == 65) {
                Tip.show(TopicDetailActivity.this, "该圈子已被删除了哦~");
            } else {
                Tip.show(TopicDetailActivity.this, "网络错误，请重试~");
            }
            finish();
        }
    };
    /**
     * Callback for header-only refreshes. It assumes the fragment already exists and updates the
     * header, the fragment's entity and the title without rebuilding. Failure closes the screen
     * only for ret 65; otherwise the current content stays and a message for the ret code is
     * shown.
     */
    private TopicDetailModel.TopicCallBack updateHeaderCallback = new TopicDetailModel.TopicCallBack() {

        @Override
        public void onSuccess(TopicItemEntity topicEntity) {
            if (isFinishing() || isFinished()) {
                return;
            }
            setTopicItemEntity(topicEntity);
            // A new focus listener is built so that it is bound to the fresh entity, not the
            // replaced one.
            headView.setupView(topicItemEntity, createFocusListener());
            fragment.setTopicItemEntity(topicEntity);
            setupText();
        }

        @Override
        public void onFail(int ret) {
            if (isFinishing() || isFinished()) {
                return;
            }
            if (ret == 65) {
                GmqTip.show(TopicDetailActivity.this, "该圈子已被删除了哦~");
                finish();
            } else {
                GmqTip.showWithRet(TopicDetailActivity.this, ret);
            }
        }
        
    };
    
    /**
     * Forwards long clicks on a pinned post in the header to the fragment, which stays null until
     * the first load succeeds.
     */
    private TopicDetailHeadView.Callback callback = new TopicDetailHeadView.Callback() {

        @Override
        public void onTopPostLongClick(PostItemBaseEntity topPostItemEntity) {
            if (null != fragment) {
                fragment.onTopPostLongClick(topPostItemEntity);
            }
        }
        
    };

    private void loadData() {
        // The loading view stays up until setupViewWithTopicEntity hides it; on failure the screen
        // finishes instead.
        showLoading();
        String topicId = getIntent().getStringExtra("topicId");
        if (topicItemEntity != null) {
            topicId = topicItemEntity.getId();
        }
        
        // The device's unique id is sent along with the topic id on every topic request.
        _module.requestTopicData(topicId, IdUtil.getDeviceUniqueId(this), topicCallBack);
    }
    
    /**
     * Same request as loadData but without the loading view and with updateHeaderCallback, so a
     * list refresh updates only the header data.
     */
    private void updataHeaderData() {
        String topicId = getIntent().getStringExtra("topicId");
        if (topicItemEntity != null) {
            topicId = topicItemEntity.getId();
        }
        
        _module.requestTopicData(topicId, IdUtil.getDeviceUniqueId(this), updateHeaderCallback);
    }

    protected void initData(Bundle savedInstanceState) {
        translationY = GmqUtil.dp2px(this, 40);
        _module = new TopicDetailModel(this);
        _logic = new TopicDetailLogic(this);
        shareController = new ShareController(this, "v190_topicShare");
        // Adds the GMQ platform to the share board's platform list.
        shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        
        // A missing from extra falls back to 9999, which getFromString maps to an empty string.
        this.from = getFromString(getIntent().getIntExtra("from", 9999));
        // Null when the caller passed only an id.
        topicItemEntity = (TopicItemEntity)getIntent().getSerializableExtra("topicEntity");
    }

    private void setupViewWithoutData() {
        btnBack.setOnClickListener(this);
        // The title starts pushed down by translationY, which matches the list-at-top state that
        // TopicTitleOnScrollListener keeps.
        ViewHelper.setTranslationY(titleTxt, translationY);
    }

    private void findView() {
        titleTxt = (TextView) findViewById(R.id.topic_detail_title_txt);
        titleLableTxt = (TextView) findViewById(R.id.topic_detail_title_lable_txt);
        titleLayout = (RelativeLayout) findViewById(R.id.topic_detail_title_layout);
        btnBack = (ImageButton) findViewById(R.id.topic_detail_activity_back_btn);
        btnMore = (ImageButton) findViewById(R.id.topic_detail_overflow_btn);
        
        loadingView = findViewById(R.id.topic_detail_loading_layout);
        loadingImg = (ImageView) loadingView.findViewById(R.id.global_loading_view_image);
        postImageView = (ImageView)findViewById(R.id.topic_detail_create_post_img);
        
        guideHotLayout = (RelativeLayout) findViewById(R.id.topic_detail_guide_hot);
        guideShareLayout = (RelativeLayout) findViewById(R.id.topic_detail_guide_share);
        
        // The callback field is already set here, because field initializers run before onCreate.
        headView = new TopicDetailHeadView(this, callback);
    }
    
    private void reportMtaIfNeed(String type) {
        // Counts the page view only when from maps to a non-blank name; unknown or missing source
        // codes produce no count.
        if (this.from != null && !this.from.trim().equals("")) {
            Properties prop = new Properties();
            prop.put("from", this.from);
            prop.put("value", type);
            MtaNewCfg.count(TopicDetailActivity.this, "v310_topic_pv", prop);
        }
    }

    private void showLoading() {
        // Assumes the loading image background is an AnimationDrawable, as the cast below
        // requires.
        loadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable)loadingImg.getBackground()).start();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable)loadingImg.getBackground();
        // Stops the animation only if it is running, so repeated calls are harmless.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    private void setupViewWithTopicEntity() {
        // Called after the first successful load and after a topic edit result. It rebuilds the
        // header, title and listeners and replaces the fragment, so an edit reloads the post list
        // as well.
        hideLoading();
        setupHeadView();
        setupText();
        setupListener();
        setFragment();
    }

    private void setupHeadView() {
        headView.setupView(topicItemEntity, createFocusListener());
    }

    /**
     * Each call yields a new listener bound to the current entity. Focus and unfocus successes
     * refresh the header focus count and button and set the flag that the focus list needs
     * refreshing; a focus success also may show the share guide. Failures are not handled here.
     */
    private ShowFocusListener createFocusListener() {
        return new ShowFocusListener(this, topicItemEntity, new ShowFocusListener.Callback() {
            
            @Override
            public void onFocusSuccess() {
                if (isFinishing() || isFinished()) {
                    return;
                }
                // Skips the update if the entity was cleared by a null edit result.
                if (null != getTopicItemEntity()) {
                    headView.setupFocusNum();
                    headView.setupFocus();
                    showGuideIfNeed(guideShareLayout, "guide_topic_detail_share");
                    SharedPerferencesUtils.initPerferencesUtils(TopicDetailActivity.this).saveNeedRefreshFocusListFlag(true);
                }
            }
            
            @Override
            public void onFocusFailed(int ret) {
            }

            @Override
            public void onCancelFocusSuccess() {
                if (isFinishing() || isFinished()) {
                    return;
                }
                if (null != getTopicItemEntity()) {
                    headView.setupFocusNum();
                    headView.setupFocus();
                    SharedPerferencesUtils.initPerferencesUtils(TopicDetailActivity.this).saveNeedRefreshFocusListFlag(true);
                }
            }

            @Override
            public void onCancelFocusFailed(int ret) {
            }
            
        });
    }
    
    private void setFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topicItemEntity);
       
        // The fragment gets the shared header plus the scroll and refresh hooks through its
        // constructor and the topic through its arguments.
        fragment = new TopicDetailNewFragment(headView, new TopicTitleOnScrollListener(),new TopicDetailOnRefreshCallback());
        
        fragment.setArguments(bundle);
        
        reportMtaIfNeed("new");

        // replace drops any earlier fragment in the frame, so a rebuild after an edit does not
        // stack lists. commitAllowingStateLoss lets the commit go through even after state has
        // been saved, for example when a result arrives late.
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.topic_detail_frame, fragment, "new")
            .commitAllowingStateLoss();
    }
    
    /**
     * Re-requests header data only while the fragment's list is visible.
     */
    private class TopicDetailOnRefreshCallback implements TopicDetailNewFragment.Callback{
        @Override
        public void onDataRefresh() {

            if (fragment.getListView().getVisibility() == View.VISIBLE) {
                updataHeaderData();
            }
        }
    }
    
    /**
     * Links the title bar to the list header row. While row 0 is on screen, the title offset and
     * the label alpha follow how far that row has scrolled. When scrolling stops, the bar settles
     * into one of two end states with a 200 ms animation.
     */
    private class TopicTitleOnScrollListener implements AbsListView.OnScrollListener{
        private ObjectAnimator animator;  
        /**
         * Last seen top of the first row, so onScroll skips calls where the header has not moved.
         */
        private int lastH;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                
                if (view == null || view.getChildAt(0) == null) {
                    return;
                }
                
                if(view.getFirstVisiblePosition() == 0) {
                    int top = view.getChildAt(0).getTop();
                    int h = view.getChildAt(0).getHeight();
                    // Snaps the title up when the first row is pulled below the top or scrolled
                    // past half its height; otherwise it restores the resting offset and fades the
                    // label in. Example with h=300: top=-200 is past -150, so the title animates
                    // to 0 and the label hides; top=-100 keeps the offset and fades the label to
                    // 1.
                    if(top > 0 || top < -h/2) {
                        ViewHelper.setAlpha(titleLableTxt, 0);
                        animator = ObjectAnimator.ofFloat(titleTxt, "translationY", ViewHelper.getTranslationY(titleTxt), 0).setDuration(200);
                        animator.start();  
                    } else {
                        ViewHelper.setTranslationY(titleTxt, translationY);;
                        animator = ObjectAnimator.ofFloat(titleLableTxt, "alpha", ViewHelper.getAlpha(titleLableTxt), 1).setDuration(200);
                        animator.start();
                    }
                } else {                
                    if (ViewHelper.getTranslationY(titleTxt) != 0) { // 主题title尚未回到原有位置
                        ViewHelper.setAlpha(titleLableTxt, 0);
                        animator = ObjectAnimator.ofFloat(titleTxt, "translationY", ViewHelper.getTranslationY(titleTxt), 0).setDuration(200);
                        animator.start();  
                    }
                } 
            } 
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view == null || view.getChildAt(0) == null) {
                return;
            }
            
            // Only the header row's position drives the smooth tracking; deeper rows are handled
            // in the else branch.
            if (firstVisibleItem == 0) {
                int top = view.getChildAt(0).getTop();
                if (top == lastH) {
                    return;
                } else {
                    lastH = top;
                }
                
                int h = view.getChildAt(0).getHeight();
                // Cancels any settle animation so it does not fight the positions set by hand
                // below.
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
                // ratio is 1 with the row at rest and falls toward 0 as it scrolls up. Example:
                // h=300 and top=-120 give ratio 0.6, so the label alpha is 0.6; with
                // translationY=120 the title sits at 72 pixels.
                double ratio = 1 + (top * 1.0 / h);
                float alpha = (float) ratio;
                int ys = (int)(ratio * translationY);
                // Applies only while the title is still offset or the ratio is above 0.4, so a
                // title already snapped to 0 stays there until the row comes back above 40
                // percent.
                if ((int)ViewHelper.getTranslationY(titleTxt) != 0 || alpha > 0.4f) {
                    ViewHelper.setAlpha(titleLableTxt, alpha);
                    ViewHelper.setTranslationY(titleTxt, ys);
                }
                
            } else {
                // Once the header row is off screen, any remaining offset is cleared at once and
                // the label is hidden.
                if (ViewHelper.getTranslationY(titleTxt) != 0) {
                    if (animator != null && animator.isRunning()) {
                        animator.cancel();
                    }
                    ViewHelper.setAlpha(titleLableTxt, 0);
                    ViewHelper.setTranslationY(titleTxt, 0);
                }
            }
        }


        
    }
    
    protected void setupText() {
        // Assumes a loaded entity. It is reached only after a successful request or an edit result
        // with data.
        titleTxt.setText(getTopicItemEntity().getTopicTitle());
    }

    private void setupListener() {        
        // These listeners are set only after data loads, so taps on the menu, post button or title
        // bar do nothing before that.
        btnMore.setOnClickListener(this);
        postImageView.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.topic_detail_activity_back_btn:
                finish();
                break;
            case R.id.topic_detail_overflow_btn:
                onMoreClick();
                break;
            case R.id.topic_detail_create_post_img:
                onPostClick();
                break;
            case R.id.topic_detail_title_layout:
                moveToTop();
                break;
            default:
                break;
        }
    }
    
    /**
     * 在本圈子发帖
     */
    public void onPostClick() {
        // Order of checks: the button count comes first, then a blacklisted user gets a notice and
        // stops, then the post count, then guests get the login prompt. Only a logged-in user who
        // is not blacklisted reaches the editor, which is seeded with this topic's id, image,
        // title and focus count.
        MtaNewCfg.count(this, "v180_post_button", "button_topic_follow");
        /*黑名单判断*/
        if (topicItemEntity.getMyEntity().isInTopicBlackList()) {
            new GmqAlertDialog(this, "sorry，你已被圈主拉黑", "知道了", null, null).show();
            return ;
        }
        
        //MTA 统计
        MtaNewCfg.count(this, "v310_topichome_postclick");
        
        // 没有登录 弹出登录框
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(this, null);
            return;
        }  

        ReportClient.report(this, "circle_article_add");
        PublishTopicSearchTopicEntity topic = PublishTopicSearchTopicEntity.createPublishTopicSearchTopicEntity(topicItemEntity.getId(), topicItemEntity.getTopicImg(), topicItemEntity.getTopicTitle(), topicItemEntity.getFocuses());
        PublishEditActivity.start(this, new PublishExtrasEntity(topic, null, 2, null));
    }
    
    protected void onMoreClick() {
        ReportClient.report(this, "circle_entry", "item", "more");
        // With no entity loaded, a network-error tip replaces the menu.
        if (getTopicItemEntity() == null) {
            Tip.show(this, "网络错误~");
        } else {
            MtaNewCfg.count(TopicDetailActivity.this, "v180_topic_detail_more");
            showOverFlowDialog(shareController);
        }
    }

    @Override
    public void finish() {
        // Every exit, including back, load failure and abandon, passes the current entity back as
        // postEntity with RESULT_OK, so a caller that started for result sees changes such as the
        // abandon flag. With no entity no result is set.
        if (getTopicItemEntity() != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("postEntity", getTopicItemEntity());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        } else {
            SwitchLogger.d(TAG, "_topicData is null");
        }
        super.finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open share board and consumes the key; only otherwise does
			// normal back handling run.
			if (shareController != null && shareController.isShareBoardShow()) {
				shareController.dismissShareBoard();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Called after a topic group is built. It adds one to follows and refreshes the post count.
     * Then, if isTopicFocus is true and the user neither focuses nor owns the topic, it adds a
     * focus locally, shows a tip, refreshes the focus display and sets the focus list refresh
     * flag.
     */
    public void updateFocus(boolean isTopicFocus) {
        // Does nothing while the header has no entity.
        if( headView.isEntityNull() ) {
            return;
        }
        
        getTopicItemEntity().setFollows(getTopicItemEntity().getFollows() + 1);
        headView.setupPostNum();

        Account account = LoginBusiness.getInstance().getAccount();
        if (!getTopicItemEntity().getMyEntity().isFocused()
                && !getTopicItemEntity().getAuthorEntity().getId().equals(account.getUid()) 
                && isTopicFocus) {
            Tip.show(this, "关注圈子成功~");
            getTopicItemEntity().addFocus();
            headView.setupFocusNum();
            headView.setupFocus();
            SharedPerferencesUtils.initPerferencesUtils(TopicDetailActivity.this).saveNeedRefreshFocusListFlag(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	SwitchLogger.d(TAG, TAG + " onActivityResult requestCode："  + requestCode + ",resultCode：" + resultCode);
    	
    	// Only RESULT_OK results are handled; cancelled child screens change nothing.
    	if (Activity.RESULT_OK != resultCode) {
    	    return;
    	}
    	
    	// Request codes route to handlers: 29 to transfer, 21 to post changes in the fragment,
    	// 2011 and 2012 to a list refresh, 347 to topic info edits, 39 to a new topic group, 256
    	// to group edits, and 38 to an empty group gather list.
    	switch (requestCode) {
    	case 29:
    	    onTopicTransfer();
    	    break;
    	case 21:
    	    onPostModified(requestCode, resultCode, intent);
    	    break;
    	case 2011:
    	case 2012:
    	    onHotAndOwnerModified();
    	    break;
    	case 347:
    	    onTopicInfoModified(intent);
    	    break;
    	case 39:
    	    onTopicGroupBuilt(intent);
    	    break;
    	case 256:
    	    onTopicGroupModified(requestCode, resultCode, intent);
    	    break;
    	case 38:
    	    onTopicGroupGatherNull(intent);
    	    break;
		default:
			break;
    	}
    }
    
    private void onTopicGroupGatherNull(Intent intent) {
    	// Hides the group gather entry only when the child reports its data as empty; a missing
    	// extra counts as false.
    	boolean isTopicGroupGatherNull = intent.getBooleanExtra("intent_key_is_data_null", false);
    	if (isTopicGroupGatherNull) {
    	    headView.hideTopicGroupGatherEntryView();
    	}
    }
    
    private void onTopicGroupBuilt(Intent intent) {
        TopicGroupItemEntity topicGroupItemEntity = (TopicGroupItemEntity) intent.getSerializableExtra("extra_topic_group_item_entity");                
        // The focus flag defaults to false, so without it updateFocus only bumps the follow count.
        boolean isTopicFocus = intent.getBooleanExtra("EXTRA_TOPIC_GROUP_IS_TOPIC_FOCUS", false);
        updateFocus(isTopicFocus);
        if (topicGroupItemEntity != null && fragment != null) {
            // The group gets the topic owner's id before the fragment adds it to its list. The
            // header may then show the gather entry with the group's cover.
            topicGroupItemEntity.setTopicOwnerId(topicItemEntity.getAuthorEntity().getId());
            fragment.addTopicGroupItemFromCreate(topicGroupItemEntity);
            headView.showTopicGroupGatherEntryViewIfNeed(topicGroupItemEntity.getTopicGroupEntity().getCover());
        }
    }
    
    private void onTopicGroupModified(int requestCode, int resultCode, Intent intent) {
        if (fragment != null) {
            fragment.returnTopicGroup(requestCode, resultCode, intent);
        }
    }
    
    /**
     * Transfer success is only logged; the screen is not reloaded.
     */
    private void onTopicTransfer() {
    	SwitchLogger.d(TAG, TAG + "转让圈子成功");
    }
    
    private void onPostModified(int requestCode, int resultCode, Intent intent) {
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    private void onHotAndOwnerModified() {
        // Refreshes only when the fragment and its list exist.
        if (fragment != null && fragment.getListView() != null) {
            fragment.doRefresh();
        }
    }
    
    private void onTopicInfoModified(Intent intent) {
        // The returned topic replaces the current one. A null extra leaves the entity null, and
        // setupViewIfDataExist then does nothing.
        TopicItemEntity topic = (TopicItemEntity) intent.getSerializableExtra("topic");
        setTopicItemEntity(topic);
        setupViewIfDataExist();
    }
    
    private void setupViewIfDataExist() {
        if (topicItemEntity != null) {
            setupViewWithTopicEntity();
        } 
    }
    
    private void showGuideIfNeed(final RelativeLayout guideLayout, String key) {
        // Each guide key shows once. It is skipped when its flag is set, and the flag is stored
        // right after showing, before the user taps the guide away.
        if (GuideState.getGuideFlag(this, key)) {
            return;
        }
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideLayout.setVisibility(View.GONE);
            }
        });
        GuideState.setGuideFlag(this, key);
    }
    
    /**
     * The item order fixes the switch below: share, report, invite, owner only, and then unfollow
     * only when the user focuses the topic. Position 4 exists only in that case. Share carries the
     * score hint until the share-score flag is set.
     */
    private void showMenuDialogOfVisitor(final ShareController shareController) {
        List<OverFlowDialog.OverFlowItem> list = new ArrayList<OverFlowDialog.OverFlowItem>();
        if (GuideState.getGuideFlag(this, "guide_topic_detail_share_score")) {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_share, "分享"));
        } else {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_share, "分享", "+积分"));
        }
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_report, "举报"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_invite, "邀请好友加入"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_owner_only, "只看圈主"));
        if (topicItemEntity.getMyEntity().isFocused()) {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_unfollow, "取消关注"));
        }
        OverFlowDialog dialog = new OverFlowDialog(this, btnMore, list, new AbsDropDownDialog.Callback() {
            
            @Override
            public void onClick(int position) {
                switch (position) {
                case 0:
                    MtaNewCfg.count(TopicDetailActivity.this, "v180_topic_share", "right");
                    _logic.showShareWindow(getTopicItemEntity(), shareController);
                    // Setting the flag after a share removes the score hint from later menus.
                    GuideState.setGuideFlag(TopicDetailActivity.this, "guide_topic_detail_share_score");
                    break;
                case 1:
                    MtaNewCfg.count(TopicDetailActivity.this, "v300_topic_report");
                    _logic.showReportDialog(topicItemEntity.getId());
                    break;
                case 2:
                    MtaNewCfg.count(TopicDetailActivity.this, "v300_topic_invite");
                    inviteFriend();
                    break;
                case 3:
                    gotoTopicOwner();
                    break;
                case 4:
                    // Unfollow reuses the header's focus text click, so the focus listener
                    // callbacks update the display.
                    headView.clickFocusTxt();
                    break;
                default:
                    break;
                }
            }
        });
        dialog.show();
    }
    
    private void gotoTopicOwner() {
        ReportClient.report(this, "circle_entry", "item", "owner");
        Intent intent = new Intent(this, TopicOwnerActivity.class);
        intent.putExtra("topicEntity", topicItemEntity);
        // Started with 2011, so an OK result refreshes the post list.
        startActivityForResult(intent, 2011);
    }
    
    /**
     * Owner item order fixes the switch: share, report, invite, transfer, abandon, owner only.
     */
    private void showMenuDialogOfOwner(final ShareController shareController) {
        List<OverFlowDialog.OverFlowItem> list = new ArrayList<OverFlowDialog.OverFlowItem>();
        if (GuideState.getGuideFlag(this, "guide_topic_detail_share_score")) {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_share, "分享"));
        } else {
            list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_share, "分享", "+积分"));
        }
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_report, "举报"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_invite, "邀请好友加入"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_transfer, "转让"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_quit, "放弃本圈"));
        list.add(new OverFlowDialog.OverFlowItem(R.drawable.topic_menu_owner_only, "只看圈主"));
        
        OverFlowDialog dialog = new OverFlowDialog(this, btnMore, list, new AbsDropDownDialog.Callback() {
            @Override
            public void onClick(int position) {
                switch (position) {
                case 0:
                    MtaNewCfg.count(TopicDetailActivity.this, "v180_topic_share", "right");
                    _logic.showShareWindow(getTopicItemEntity(), shareController);
                    GuideState.setGuideFlag(TopicDetailActivity.this, "guide_topic_detail_share_score");
                    break;
                case 1:
                    MtaNewCfg.count(TopicDetailActivity.this, "v300_topic_report");
                    _logic.showReportDialog(topicItemEntity.getId());
                    break;
                case 2:
                    MtaNewCfg.count(TopicDetailActivity.this, "v300_topic_invite");
                    inviteFriend();
                    break;
                case 3:
                    transferTopic(topicItemEntity.getId());
                    break;
                case 4:
                    showDeleteTopic();
                    break;
                case 5:
                    gotoTopicOwner();
                    break;
                default:
                    break;
                }
            }
        });
        
        dialog.show();
    }
    
    public void showOverFlowDialog(final ShareController shareController) {
        MtaNewCfg.count(this, "v300_topic_more");
        
        // Reads the owner id before the login check, so it needs a loaded entity.
        String topicOwner = topicItemEntity.getAuthorEntity().getId();
        Account account = LoginBusiness.getInstance().getAccount();
        // Guests get the login prompt instead of either menu.
        if (!account.isLogon()) {
        	GmqLoginDialog.show(this, null);
        	return;
        }
        boolean isOwner = account.getUid().equals(topicOwner);
        boolean isCancelTopicValid = !topicItemEntity.isAbandon();
        // The owner menu is shown only to the owner of a topic that is not abandoned; after
        // abandoning, the owner sees the visitor menu.
        boolean isShowOwnerTopicMenu = isCancelTopicValid && isOwner;
        if (isShowOwnerTopicMenu) {
            showMenuDialogOfOwner(shareController);
        } else {
            showMenuDialogOfVisitor(shareController);
        }
    }

    private void inviteFriend() {
        Intent intent = new Intent(this, InviteLatestFriendActivity.class);
        // The image URL joins the CDN base and the topic's image path with a slash.
        intent.putExtra("intent_key_commend", new TopicDetailAddFriendStrategy(getTopicItemEntity().getId(), ServerCfg.CDN + "/" + getTopicItemEntity().getTopicImg(), getTopicItemEntity().getTopicTitle()));
        startActivity(intent);
    }
    
    private void transferTopic(String topicId) {
    	MtaNewCfg.count(this, "v240_topictransfer_click");
        TopicTransferCommand command = new TopicTransferCommand(topicId);
        Intent intent = new Intent(this, LatestTalkFriendActivity.class);
        intent.putExtra("command", command);
        // Started with 29; the OK result is only logged.
        startActivityForResult(intent, 29);
    }
    
    private void showDeleteTopic() {
    	MtaNewCfg.count(this, "v240_topicgiveup_click");
        String msg = "你确定要放弃该圈子吗？放弃后你将不能编辑和管理该圈子了哦";
        String okStr = "确定";
        String cancelStr = "取消";
        GmqAlertDialog dialog = new GmqAlertDialog(this, msg, okStr, cancelStr, new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
            	deleteTopic();
            	return true;
            }

            @Override
            public void onCancel() {
                
            }
        });
        dialog.show();
    }
    
    private void deleteTopic() {
    	// Checks the connection before showing the loading dialog, so offline taps only get a tip.
    	if(!NetUtil.isConnected(this)) {
    		Tip.show(this, R.string.network_unavailable_tip);
    		return;
    	}
    	// The loading dialog is cancelled first in both callbacks, before the finishing check, so
    	// it never stays on screen.
    	GmqLoadingDialog.create(TopicDetailActivity.this);
        String topicId = getTopicItemEntity().getId();
        
        TopicDetailModel model = new TopicDetailModel(this);
        TopicDetailModel.TopicHttpBaseCallback callback = new TopicDetailModel.TopicHttpBaseCallback() {

			@Override
			public void onSuccess() {
				GmqLoadingDialog.cancel();
				if (isFinishing() || isFinished()) {
	            	return;
	            }
				MtaNewCfg.count(TopicDetailActivity.this, "v240_topicgiveup");
				
				Tip.show(TopicDetailActivity.this, "你已经成功放弃该圈子");
				// Sets the abandon flag so the entity that finish returns carries it.
				getTopicItemEntity().setAbandon(true);
				finish();
			}

			@Override
			public void onFail(int ret) {
				GmqLoadingDialog.cancel();
				if (isFinishing() || isFinished()) {
	            	return;
	            }
				String msg = "放弃圈子失败";
				// Known ret codes get specific messages: 28 blacklisted, 36 muted, 65 deleted, 176
				// no longer a manager. Any other code keeps the generic failure text.
				if (ret == 28) {
					msg = "你已经被拉黑，不能进行放弃圈子操作";
				} else if (ret == 36) {
					msg = "你已经被禁言，不能进行放弃圈子操作";
				} else if (ret == 65) {
					msg = "该圈子已被删除";
				}  else if (ret == 176) {
					msg = "你已经没有管理该圈子的权限";
				} 
				Tip.show(TopicDetailActivity.this, msg);
			}
        	
        };
        model.deleteTopic(TopicDetailActivity.this, topicId, callback);
    }

    public TopicItemEntity getTopicItemEntity() {
        return topicItemEntity;
    }

    public void setTopicItemEntity(TopicItemEntity entity) {
        this.topicItemEntity = entity;
    }
    
    // 双击标题栏回到顶部
    private void moveToTop() {
        long curTimes = System.currentTimeMillis();
        // A tap more than 350 ms after the window start begins a new window; a faster tap scrolls
        // the list to the top. The start is not reset after a scroll. Example: taps at 1000 and
        // 1200 ms scroll, and a third at 1300 scrolls again; taps at 1000 and 1400 only move the
        // start to 1400.
        if (curTimes - beforeClickTime > 350) {
            beforeClickTime = curTimes;
        } else {
            if (null != fragment) {
                fragment.moveToTop();
            }
        }
    }
    
	public void gotoGmsDetailActivity(PostItemBaseEntity postItemBaseEntity) {
		// The flag is true when the post belongs to a different topic than the one shown.
		GmsDetailActivity.start(this, postItemBaseEntity, !getTopicItemEntity().getId().equals(postItemBaseEntity.getTopicId()));
	}
	
    public void gotoGmsDetailActivityWithReply(PostItemBaseEntity postItemBaseEntity) {
        GmsDetailActivity.gotoGmsDetailWithReplyFromTopic(this, postItemBaseEntity, !getTopicItemEntity().getId().equals(postItemBaseEntity.getTopicId()));
    }
	
	/**
     *  MTA 统计页名称
     * @param from
     * @return
     */
    private String getFromString(int from) {
    	// Maps the launch source code to the page name used in counts. Unknown codes, including
    	// the 9999 default, return an empty string.
    	switch (from) {
			case 1001:
				return "postlist";
			case 1002:
				return "postdetailtop";
			case 1003:
				return "girlsnews";
			case 1004:
				return "find-hottopic";
			case 1005:
			    return "homepage";
			case 1006:
			    return "quanzi";
    		default:
    			break;
    	}
    	return "";
    }

}
