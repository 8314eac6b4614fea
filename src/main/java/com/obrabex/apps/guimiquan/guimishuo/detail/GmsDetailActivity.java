/*
 * Shows one post's detail screen: a header view with the post, a paged list of replies below it
 * and a reply input bar, and hands the possibly updated post back to the caller as the activity
 * result. onCreate reads the launch extras. If the post came in the intent, every view is built at
 * once; otherwise a loading view is shown, the post is fetched by id, and the views are built in
 * the success callback, with an error closing the screen. Replies live in replyItemList, where
 * latestItemEntity is a divider row: an optional best-replies header and best replies sit before
 * it, and the latest replies sit after it. Paging runs through dataGetMore with the track cursor
 * and sortType, and local edits (send, delete, sort switch, return from reply detail) change that
 * list and then call refreshList.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.GuideState;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.activity.SlideBackBaseActivity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.LikeLogic;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.dialog.FirstGetScoreDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailBestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailLatestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailSecondaryReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.IGmsDetailItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.GmsDetailReplyView;
import com.obrabex.apps.guimiquan.guimishuo.detail.reply.ReplyDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.view.GmsDetailHeadVideoView;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.libs.common.container.SolidQueue;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the adapter's item callback and as the refresh listener, so
 * the list widget and the adapter call straight into the methods below.
 */
public class GmsDetailActivity extends SlideBackBaseActivity implements View.OnClickListener,
        GmsDetailAdapter.GmsDetailItemEventCallback,
        ScrollBase.OnRefreshListener {

    private final String TAG = GmsDetailActivity.class.getSimpleName();

    /**
     * Refreshable list wrapper; getRefreshableView returns the inner ListView that holds
     * headLayout as its header and the adapter rows after it.
     */
    private TouchHideInputListView listView = null;

    private ImageButton backBtn, moreBtn;

    /**
     * Set true once a page response reports hasMore == 0, and reset when paging restarts from the
     * first page; in ascending order a newly sent top-level reply is appended only when this is
     * true, because until then the end of the list has not been loaded.
     */
    public boolean hasGetDataSuccess = false;
    public SolidQueue<GmsPostsReplyEntity> solideQueueData = null;

    /**
     * Read from the "inputShow" extra; when a reply entity was passed as well, the input is
     * started 800 ms after the reply view is set up.
     */
    private boolean isInputShow = false;
    /**
     * Read from the "from_activity" extra and 0 when absent; it picks the "from" property of the
     * page-view event (1 topic, 5 homepage, 4 friend) and selects the share track when it is 2.
     */
    private int from;
    /**
     * Read from "from_action"; 6 means the screen was opened from a reply entry, which scrolls to
     * the first reply at create time and again on the first refresh that has rows; refreshList
     * then sets it to -1 so later refreshes don't jump.
     */
    private int fromAction;
    private Activity context = null;
    /**
     * Becomes true once the extra data has reached the head view; until then a successful like
     * neither adds the user to the like list nor shows the guide.
     */
    private boolean isLoadExtraSuccess = false;

    /**
     * 1 lists newest replies first and 0 lists oldest first, as set by onSortDesc and onSortAsc;
     * it is sent with every page request and decides where a newly sent top-level reply is
     * inserted.
     */
    private int sortType = 1;
    private SharedPerferencesUtils sharedUtils = null;

    private RelativeLayout guideLayout;

    /**
     * Read from the "isMakePost" extra and defaults to false.
     */
    private boolean isShowFirstGetScoreDialog;
    /**
     * Defaults to true when the extra is absent, and is only passed on to the head view.
     */
    private boolean isJumpToNewTopic;

    /**
     * The same instance is handed to the adapter, so changes here show up after
     * notifyDataSetChanged. After setupListView it always contains latestItemEntity, and
     * resetReplyList throws if that divider is missing.
     */
    private List<IGmsDetailItemEntity> replyItemList;
    private GmsDetailLatestItemEntity latestItemEntity;

    private View headLayout;
    private View replyLayout;
    private View titleLayout;

    private GmsDetailAdapter adapter;

    private GmsDetailHeadView headView;
    private GmsDetailReplyView replyView;

    /**
     * Login state captured at create time; onResume reloads the extra data once the user is logged
     * in without having been so at create, and because this field is not updated afterwards, every
     * later resume while logged in reloads it again.
     */
    private boolean isLoginWhenCreate = false;

    /**
     * Only used when no post entity came with the intent; it is then the id passed to the post
     * fetch.
     */
    private String postId;
    private PostItemBaseEntity postEntity;
    private GmsPostsReplyEntity replyEntity;

    private GmsDetailLoadingView loadingView;
    private ShareController shareController;

    /**
     * An empty string asks for the first page; each parsed page response overwrites it with the
     * server's next cursor.
     */
    private String track = "";//用来确认当前获取到的是哪一页
    private int hasMore = 1;//用来判断是否还有更多，0没有1有
    private TextView titleTxt;
    private DetectKeyboardLayout rootLayout;
    /**
     * Time of the last title tap that did not scroll, used by moveToTop to detect a double tap.
     */
    private long beforeClickTime = 0;
    /**
     * Stamp of the newest page request; each callback compares its own stamp against this and
     * drops its result when a newer request has started since.
     */
    private long lastRequestTime = 0L;

    /**
     * Returns without starting anything for a null entity, since the activity would otherwise open
     * with neither a post nor a post id to fetch.
     */
    public static void start(Activity activity, TextItemEntity entity, int resultCode) {
        if (null == entity) {
            return;
        }
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Starts by id only with request code 13; the post itself is loaded in getPostDataIfNeed.
     */
    public static void start(Activity activity, String postId) {
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        intent.putExtra("postId", postId);
        activity.startActivityForResult(intent, 13);
    }

    /**
     * Uses the fixed request code 11 and, unlike the overload above, does not check the entity for
     * null.
     */
    public static void start(Activity activity, TextItemEntity entity) {
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * The from value goes into "from_activity" and later selects the page-view and share tracking.
     */
    public static void start(Activity activity, TextItemEntity entity, int from, int resultCode) {
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", entity);
        bundle.putInt("from_activity", from);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, resultCode);
    }

    public static void start(Activity activity, PostItemBaseEntity entity, int from, int resultCode) {
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from_activity", from);
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Requires a logged-in user and otherwise only shows the login dialog; from_action 6 makes the
     * detail screen jump to the first reply.
     */
    public static void gotoGmsDetailWithReply(Activity activity, PostItemBaseEntity entity, int resultCode) {
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", entity);
        bundle.putInt("from_action", 6);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Same login gate as gotoGmsDetailWithReply, but also marks the origin as from_activity 1 and
     * uses request code 21.
     */
    public static void gotoGmsDetailWithReplyFromTopic(Activity activity, PostItemBaseEntity entity, boolean isJumpToNewTopic) {
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from_activity", 1);
        bundle.putInt("from_action", 6);
        bundle.putBoolean("isJumpToNewTopic", isJumpToNewTopic);
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 21);
    }

    /**
     * Marks the origin as from_activity 1, which the page-view event records as "topic", and uses
     * request code 21.
     */
    public static void start(Activity activity, PostItemBaseEntity entity, boolean isJumpToNewTopic) {
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from_activity", 1);
        bundle.putBoolean("isJumpToNewTopic", isJumpToNewTopic);
        bundle.putSerializable("postEntity", entity);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 21);
    }

    /**
     * The order matters. initData fills the fields that the setup code reads, findView must run
     * before any view is touched, and setupViewIfPostEntityExist runs before getPostDataIfNeed, so
     * exactly one of them builds the screen: the first when the entity came in the intent, the
     * second after the network fetch returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gms_post_detail);

        initData();
        findView();

        setupViewWithoutPostEntity();

        setupViewIfPostEntityExist();

        getPostDataIfNeed();

        // At this point the list holds no reply rows yet; refreshList repeats the jump once data
        // has arrived.
        if (fromAction == 6) {
            scrollToFirstReplyPosition();
        }
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColorLollipopTransparent(this);
    }

    /**
     * getIntent().getExtras() is dereferenced directly, so each launch must carry at least one
     * extra, which every static starter above does; missing booleans and ints read as false and 0.
     */
    private void initData() {
        context = this;
        isInputShow = getIntent().getExtras().getBoolean("inputShow");
        from = getIntent().getExtras().getInt("from_activity");
        fromAction = getIntent().getExtras().getInt("from_action");
        isJumpToNewTopic = getIntent().getBooleanExtra("isJumpToNewTopic", true);
        // Null when the screen was started by post id; getPostDataIfNeed then loads it.
        postEntity = (PostItemBaseEntity) (getIntent().getExtras().get("postEntity"));
        replyEntity = (GmsPostsReplyEntity) getIntent().getExtras().getSerializable("replyEntity");
        isShowFirstGetScoreDialog = getIntent().getBooleanExtra("isMakePost", false);

        postId = getIntent().getStringExtra("postId");

        sharedUtils = SharedPerferencesUtils.initPerferencesUtils(this);
        isLoginWhenCreate = LoginBusiness.getInstance().isLogon();
    }

    private void findView() {
        rootLayout = (DetectKeyboardLayout) findViewById(R.id.root_layout);
        titleLayout = findViewById(R.id.titleLayout);
        titleTxt = (TextView) findViewById(R.id.title_textview_id);
        backBtn = (ImageButton) findViewById(R.id.back_imageButton_id);
        listView = (TouchHideInputListView) findViewById(R.id.listView_id);
        moreBtn = (ImageButton) findViewById(R.id.post_detail_btn_more);
        guideLayout = (RelativeLayout) findViewById(R.id.gms_post_detail_guide_layout);
        headLayout = LayoutInflater.from(this).inflate(R.layout.gms_post_detail_head_view, null);
        replyLayout = findViewById(R.id.reply_id);
        loadingView = new GmsDetailLoadingView(findViewById(R.id.loadingLayout));
    }

    private void setupViewWithoutPostEntity() {
        backBtn.setOnClickListener(this);
    }

    /**
     * Runs only when no entity arrived. Both callbacks first check isFinishing and isFinished so a
     * screen that is closing isn't built or toasted. A parsed result that is not a
     * PostItemBaseEntity closes the screen, and an error shows the tip for its return code and
     * closes it as well.
     */
    private void getPostDataIfNeed() {
        if (postEntity == null) {
            loadingView.showLoading();
            new GmsDataMaker().getPostData(context, postId, new HttpRequestHelper.Callback() {
                @Override
                public void onSuccess(Object obj) {
                    if (isFinishing() || isFinished()) {
                        return;
                    }

                    if (!(obj instanceof PostItemBaseEntity)) {
                        finish();
                        return;
                    }

                    postEntity = (PostItemBaseEntity) obj;
                    setupViewWithPostItemEntity();
                }

                @Override
                public void onError(int ret) {
                    if (isFinishing() || isFinished()) {
                        return;
                    }
                    GmqTip.showWithRet(context, ret);
                    finish();
                }

                @Override
                public Object doParse(JSONObject json) throws JSONException {
                    // Parses the response's "data" object into the matching post entity type; the
                    // returned object reaches onSuccess as obj.
                    return CommonItemParser.parseEntity(json.getJSONObject("data"));
                }
            });
        }
    }

    private void setupViewIfPostEntityExist() {
        //如果帖子实体已经存在，直接刷新帖子详情
        if (postEntity != null) {
            setupViewWithPostItemEntity();
        }
    }

    /**
     * Builds everything that needs the post and runs once per launch, from one of the two paths in
     * onCreate. setupHeadView must come before setupReplyView, which reads headView.getLikeImage
     * and calls headView.setupLikeWithoutExtra, and getExtraData also uses headView.
     */
    private void setupViewWithPostItemEntity() {
        loadingView.hideLoading();

        sendPageVisitMta();

        setupSharePopupWindow();

        setupRootLayout();

        setupTitleBar();

        setupHeadView();

        setupListView();

        setupReplyView();

        getExtraData();

        showFirstGetScoreDialogIfNeed();
    }

    /**
     * The keyboard height is passed to the reply view so its panel can be sized and shown; when
     * the keyboard hides, the reply view may hide the panel.
     */
    private void setupRootLayout() {
        rootLayout.setCallback(new DetectKeyboardLayout.Callback() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                replyView.setAndShowPanelLayout(keyboardHeight);
            }

            @Override
            public void onKeyboardHide() {
                replyView.hidePanelLayoutIfNeed();
            }
        });
    }

    /**
     * Business posts get a different title string from ordinary posts.
     */
    protected void setupTitleBar() {
        String title = postEntity.isBusiness() ? "淘货频道" : "帖子";
        titleTxt.setText(title);

        moreBtn.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }

    /**
     * Business posts count one plain page-view event. For other posts, type stays empty when none
     * of the four classes match and from stays empty for any other value than 1, 5 or 4, for
     * example 0 or 2.
     */
    protected void sendPageVisitMta() {
        if (postEntity.isBusiness()) {
            MtaNewCfg.count(this, "v180_taohuo_post_pv");
        } else {
            String type = "";
            if (postEntity instanceof VoteItemEntity) {
                type = "vote";
            } else if (postEntity instanceof PhotoItemEntity) {
                type = "picture";
            } else if (postEntity instanceof VideoItemEntity) {
                type = "video";
            } else if (postEntity instanceof TextItemEntity) {
                type = "normal";
            }
            String fromFlag = "";
            switch (from) {
                case 1:
                    fromFlag = "topic";
                    break;
                case 5:
                    fromFlag = "homepage";
                    break;
                case 4:
                    fromFlag = "friend";
                    break;
            }
            Properties properties = new Properties();
            properties.put("type", type);
            properties.put("from", fromFlag);
            MtaNewCfg.count(this, "v180_post_pv", properties);
        }
    }

    /**
     * Needs headView to exist, since it takes the head's like image. A tap on the reply image
     * jumps to the first reply, a successful send goes to sendContentSuccess, and while the reply
     * panel is up the slide-back gesture is switched off and then restored when the panel is gone.
     */
    protected void setupReplyView() {
        replyView = new GmsDetailReplyView(this, replyLayout, postEntity, 1, headView.getLikeImage(),
                new GmsDetailReplyView.ReplyMainOptionCallBack() {
                    @Override
                    public void onClickReplyImg() {
                        scrollToFirstReplyPosition();
                    }
                });
        replyView.setOnGmsDetailReplyEventCallBack(new GmsDetailReplyView.OnGmsDetailReplyEventCallBack() {
            @Override
            public void onSendSuccess(GmsPostsReplyEntity reply, GmsDetailReplyBaseEntity newReply) {
                sendContentSuccess(reply, newReply);
            }

        });
        replyView.setOnPanelVisibilityCallback(new GmsDetailReplyView.OnPanelPopupStateCallback() {
            @Override
            public void onPopup() {
                setCanSlide(false);
            }

            @Override
            public void onGone() {
                setCanSlide(true);
            }
        });

        // A passed reply entity is loaded into the reply view; otherwise showCacheReply is called,
        // the counterpart of saveReplyToCache in onPause.
        if (replyEntity != null) {
            replyView.setupWithReplyEntity(replyEntity, false);
            if (isInputShow) {
                // The input is started after an 800 ms delay on a Handler created on the main
                // thread, where onCreate runs.
                new Handler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                replyView.startInput();
                            }
                        }, 800);
            }
        } else {
            replyView.showCacheReply();
        }
        // A successful like adds the current user to the like list only after the extra data has
        // loaded, because that list is filled by setupViewWithExtraEntity, and it may also show
        // the one-time guide.
        headView.setupLikeWithoutExtra(replyView.getLikeText(), replyView.getLikeImg(), new LikeLogic.Callback() {

            @Override
            public void onSuccess() {
                if (isLoadExtraSuccess) {
                    headView.addMySelfToLikeList();
                    showGuideIfNeed();
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Business posts take priority over from == 2 when the share track is picked; the app's own
     * platform is added to the share targets.
     */
    private void setupSharePopupWindow() {
        String umengTrack;
        if (postEntity.isBusiness()) {
            umengTrack = "v190_taohuoShare";
        } else if (from == 2) {
            umengTrack = "v220_pictureclub";
        } else {
            umengTrack = "v190_postShare";
        }
        shareController = new ShareController(this, umengTrack);
        shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
    }

    protected void showFirstGetScoreDialogIfNeed() {
        if (isShowFirstGetScoreDialog) {
            new FirstGetScoreDialog(this).show();
        }
    }

    /**
     * The header is added as not selectable, so adapter rows start at position
     * getHeaderViewsCount. The list starts with only the divider, carrying the reply count from
     * the post status, and the footer shows the no-reply text until replies exist.
     */
    private void setupListView() {
        listView.getRefreshableView().addHeaderView(headLayout, null, false);
        listView.disableHead(false);
        replyItemList = new ArrayList<>();
        latestItemEntity = new GmsDetailLatestItemEntity();
        latestItemEntity.setReplyNum(postEntity.getStatusEntity().getReplyTimes());
        replyItemList.add(latestItemEntity);
        adapter = new GmsDetailAdapter(this, replyItemList, postEntity, this);
        listView.getRefreshableView().setAdapter(adapter);
        listView.setOnRefreshListener(this);
        setFootText(getResources().getString(R.string.gms_post_detail_no_reply));
        listView.setOnTouchHideInputListener(new TouchHideInputListView.OnTouchHideInputListener() {
            @Override
            public void toHideInput() {
                replyView.stopInput();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling settles with the first visible position past 0 and the head video
                // is the one playing, playback is stopped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getFirstVisiblePosition() > 0) {
                    GmsDetailHeadVideoView videoDetailView = (GmsDetailHeadVideoView)headLayout.findViewById(R.id.gmsPostVideoContainerID);
                    if (videoDetailView != null && VideoPlayCenter.isStartPlayVideo(videoDetailView.getPlayId())) {
                        VideoPlayCenter.stop();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        listView.setEnabled(false);
    }

    /**
     * Runs at setup and from onResume after a login. The add-focus layout is hidden before the
     * request; on failure it stays hidden and isLoadExtraSuccess stays false.
     */
    synchronized public void getExtraData() {
        if (postEntity == null) {
            return;
        }

        headView.hideAddFocusLayout();

        GmsDetailModel model = new GmsDetailModel(this);
        model.getDetailExtraData(postEntity.getId(), new GmsDetailModel.GmsDetailExtraDataCallback() {
            @Override
            public void onSuccess(GmsDetailExtraEntity extra) {
                SwitchLogger.d(TAG, TAG + " getExtraData success ");
                if (isFinishing() || isFinished()) {
                    return;
                }

                headView.setupViewWithExtraEntity(extra);

                isLoadExtraSuccess = true;
            }

            @Override
            public void onFail(int ret) {
            }
        });
    }

    /**
     * Back first closes an open share board and consumes the key; only when none is showing does
     * it fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareController != null && shareController.isShareBoardShow()) {
                shareController.dismissShareBoard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A long press on the content opens the menu only for logged-in users and for TextItemEntity
     * posts; other posts get a tip. Deleting the post from that menu ends the screen through
     * deletePostFinish.
     */
    private void setupHeadView() {
        headView = new GmsDetailHeadView(this, headLayout, isJumpToNewTopic);
        headView.setOnGmsHeadViewEventCallBack(new GmsDetailHeadView.OnGmsHeadViewEventCallBack() {
            @Override
            public void onContentLongClick() {
                if (!LoginBusiness.getInstance().isLogon()) {
                    return;
                }
                if (postEntity instanceof TextItemEntity) {
                    GmsDetailContentLongClickMenuDialog.Callback callback = new GmsDetailContentLongClickMenuDialog.Callback() {
                        @Override
                        public void onDeletePostSuccess(String postId) {
                            deletePostFinish();
                        }
                    };
                    GmsDetailContentLongClickMenuDialog menuDialog = new GmsDetailContentLongClickMenuDialog(GmsDetailActivity.this, (TextItemEntity) postEntity, callback);
                    menuDialog.show();
                } else {
                    GmqTip.show(context, R.string.business_must_be_txt);
                }
            }
        });
        headView.setupViewWihtPostEntity(postEntity);
    }

    /**
     * The flag is checked and then set, so the guide appears at most once while that stored flag
     * persists; a tap on the overlay hides it.
     */
    private void showGuideIfNeed() {
        if (GuideState.getGuideFlag(context, "guide_post_detail")) {
            return;
        }
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                guideLayout.setVisibility(View.GONE);
            }

        });
        GuideState.setGuideFlag(context, "guide_post_detail");
    }

    /**
     * The tip is shown only until saveGmsDetailSort records it; both sort directions call this.
     */
    private void showSortTipIfNeed() {
        if (!sharedUtils.getGmsDetailSort()) {
            new GmqAlertDialog(context, "温馨提示：您切换到了最旧回复显示在前的顺序查看评论~点击“↓”返回之前的查看顺序！", "我知道了", null, null)
                    .show();
            sharedUtils.saveGmsDetailSort();
        }
    }

    /**
     * Loads the next page of replies, or the first page when only the rows up to the divider
     * exist.
     */
    private void dataGetMore() {
        listView.onBottomAction();

        // Example: with only the divider, size 1 equals index 0 plus 1, so paging restarts; with a
        // best header, two best replies, the divider at index 3 and nothing after it, size 4
        // equals 3 plus 1 as well.
        if (replyItemList.size() == (replyItemList.indexOf(latestItemEntity) + 1)) {//是否在第一页。如果是则重置请求标志
            track = "";
            hasMore = 1;
            hasGetDataSuccess = false;
        }

        // Captured before the request starts; an empty value tells loadMoreSuccess that this
        // response begins a fresh list.
        final String lastTrackId = track;
        // Both get the same stamp; a later request overwrites lastRequestTime, so the callbacks of
        // this one see a mismatch and drop their result.
        final long requestTime = lastRequestTime = System.currentTimeMillis();
        HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                if (isFinishing() || isFinished()) {
                    return;
                }
                if (requestTime != lastRequestTime) {
                    return;
                }
                loadMoreSuccess((GmsDetailReplyEntity) obj, TextUtils.isEmpty(lastTrackId));
            }

            @Override
            public void onError(int ret) {
                if (isFinishing() || isFinished()) {
                    return;
                }
                if (requestTime != lastRequestTime) {
                    SwitchLogger.d("LYN", "cancl last request");
                    return;
                }
                loadMoreFailed();
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // Reads the top-level "total", "track" and "hasMore" fields, storing the next
                // cursor and the post's reply count before the "data" object is parsed.
                JSONObject dataObj = json.getJSONObject("data");
                int replyTotal = json.getInt("total");
                track = json.getString("track");
                hasMore = json.getInt("hasMore");
                postEntity.getStatusEntity().setReplyTimes(replyTotal);
                return GmsDetailReplyEntity.parse(dataObj);
            }
        };

        // Sends the cursor, the sort order and the current list size, which also counts the
        // divider and any best-section rows.
        new GmsDataMaker().getDetail(this, postEntity.getId(), callback, track, sortType, replyItemList.size());
    }

    /**
     * Example: a response with 2 best and 5 latest replies removes every row before the divider,
     * puts a best header at 0 with the 2 best replies after it, appends the 5 latest at the end
     * and reports 7 to the list; with hasMore 0 it reports 0 and marks all pages as loaded.
     */
    private void loadMoreSuccess(GmsDetailReplyEntity entity, boolean isRefresh) {
        latestItemEntity.setReplyNum(postEntity.getStatusEntity().getReplyTimes());
        if (isRefresh) {//如果是首页
            resetReplyList();
        }
        int listNum = 0;
        if (entity.getBestList() != null) {
            for (int i = replyItemList.indexOf(latestItemEntity) - 1; i >= 0; i--) {
                replyItemList.remove(i);
            }
            replyItemList.add(0, new GmsDetailBestItemEntity());
            replyItemList.addAll(1, entity.getBestList());
            listNum = listNum + entity.getBestList().size();
        }
        if (entity.getLatestList() != null) {
            replyItemList.addAll(entity.getLatestList());
            listNum = listNum + entity.getLatestList().size();
        }
        if (hasMore == 0) {
            hasGetDataSuccess = true;
            listView.onBottomActionSuccess(0);
        } else {
            listView.onBottomActionSuccess(listNum);//此处需要提供请求得到的帖子数目
        }
        refreshList();
    }

    private void loadMoreFailed() {
        GmsDataMaker.showConnectedErrorTip(this);
        listView.onBottomActionFailed();
    }

    /**
     * More than one row means there is something besides the divider; otherwise the footer is
     * hidden and the divider shows its no-reply state.
     */
    public void refreshList() {
        if (replyItemList != null && replyItemList.size() > 1) {
            latestItemEntity.setIsShowNoReply(false);
            adapter.notifyDataSetChanged();
            if (fromAction == 6) {//从回复入口进入时，首次有数据后滑到第一条回复
                scrollToFirstReplyPosition();
                fromAction = -1;
            }
        } else {
            listView.setiInVisibleFootView();
            latestItemEntity.setIsShowNoReply(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the visit on each resume; before the post is loaded nothing else is done.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReportClient.report(this, "article");
        if (postEntity == null) {
            return;
        }
        if (!isLoginWhenCreate && LoginBusiness.getInstance().isLogon()) {
            getExtraData();
        }
    }

    /**
     * replyView is null until the post is loaded; otherwise the draft is cached and the keyboard
     * hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (replyView == null) {
            return;
        }
        replyView.saveReplyToCache();
        replyView.hideInputMethod();
    }

    /**
     * Hands the current post, with any updated counts, back as RESULT_OK; if the post was never
     * loaded, no result is set.
     */
    @Override
    public void finish() {
        if (postEntity != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("postEntity", postEntity);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Calls super.finish directly, because the overridden finish would call setResult again and
     * replace this result, which carries the deleteEntity flag.
     */
    public void deletePostFinish() {
        Intent i = new Intent();
        i.putExtra("deleteEntity", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("postEntity", postEntity);
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_imageButton_id://回退
                onBack();
                break;
            case R.id.post_detail_btn_more:
                onMoreClick();
                break;
            case R.id.titleLayout:
                onTitleLayoutClick();
                break;
            default:
                break;
        }
    }

    /**
     * The write event is counted even when no new reply came back. For a top-level reply (empty
     * pid), newest-first order inserts it right after the divider, while oldest-first order
     * appends it only when every page is loaded. For a reply to a reply, the matching top-level
     * row gets it appended; otherwise a matching secondary reply is searched for, and the new
     * reply is appended to that row with that reply's author.
     */
    private void sendContentSuccess(GmsPostsReplyEntity reply, GmsDetailReplyBaseEntity newReply) {
        MtaNewCfg.count(this, "v310_write_all", "reply");
        if (newReply == null) {
            return;
        }
        postEntity.getStatusEntity().addReplies();
        latestItemEntity.setReplyNum(postEntity.getStatusEntity().getReplyTimes());
        replyView.setReplyNumber();
        //有回复后才显示底部提示
        if (postEntity.getStatusEntity().getReplyTimes() > 0) {
            setFootText("暂无更多评论");
            listView.enableFoot();
        }
        if (TextUtils.isEmpty(reply.getPid())) {
            if (sortType == 1) {
                replyItemList.add(replyItemList.indexOf(latestItemEntity) + 1, new GmsDetailReplyItemEntity(newReply));
                refreshList();
            } else {
                if (hasGetDataSuccess && sortType == 0) {
                    replyItemList.add(new GmsDetailReplyItemEntity(newReply));
                    refreshList();
                }
            }
        } else {
            for (int i = 0; i < replyItemList.size(); i++) {
                IGmsDetailItemEntity replyEntity = replyItemList.get(i);
                if (replyEntity instanceof GmsDetailReplyItemEntity) {
                    GmsDetailReplyItemEntity entity = (GmsDetailReplyItemEntity) replyEntity;
                    if (entity.getpId().equals(reply.getPid())) {
                        if (entity.getSecondaryReplyList() == null) {
                            entity.setSecondaryReplyList(new ArrayList<GmsDetailSecondaryReplyEntity>());
                        }
                        entity.getSecondaryReplyList().add(new GmsDetailSecondaryReplyEntity(newReply));
                    } else {
                        if (entity.getSecondaryReplyList() != null) {
                            for (int j = 0; j < entity.getSecondaryReplyList().size(); j++) {
                                GmsDetailSecondaryReplyEntity secondaryReplyEntity = entity.getSecondaryReplyList().get(j);
                                if (secondaryReplyEntity.getpId().equals(reply.getPid())) {
                                    entity.getSecondaryReplyList().add(new GmsDetailSecondaryReplyEntity(newReply, secondaryReplyEntity.getAuthor()));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            refreshList();
        }
    }

    private void onTitleLayoutClick() {
        moveToTop();
    }

    private void onBack() {
        ActivityUtil.hideInputPanel(this);
        finish();
    }

    /**
     * Does nothing when the list is already newest first; otherwise it switches and clears the
     * loaded replies.
     */
    private void onSortDesc() {
        if (sortType == 1) return;
        MtaNewCfg.count(this, "v200_sort_click", "v200_sort_desc");
        sortType = 1;
        changeUIToSort();
    }

    /**
     * After resetReplyList only the rows up to the divider remain, so the next dataGetMore meets
     * its first-page condition and clears track, hasMore and hasGetDataSuccess.
     */
    protected void changeUIToSort() {
        if (replyItemList != null) {
            resetReplyList();
        }
        latestItemEntity.setIsShowNoReply(false);
        listView.onBottomActionSuccess(0);
        listView.removeLastItemVisibleListener();
        listView.setLastItemVisibleListener();
        showSortTipIfNeed();
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: best header, 2 best replies, the divider and 10 latest replies give size 14 and
     * startIndex 4, so the first 4 rows are kept. The kept rows are copied first because subList
     * is a view on the list that is about to be cleared.
     */
    private void resetReplyList() {
        //只保留最新回复标题及其之前的条目
        int startIndex = replyItemList.indexOf(latestItemEntity) + 1;
        if (startIndex < 1) {
            throw new RuntimeException("reset reply error please init list which latest item");
        }
        if (startIndex == replyItemList.size()) return;
        if (startIndex > replyItemList.size()) {
            throw new RuntimeException("reset reply error start index too large start=" + startIndex + " list size=" + replyItemList.size());
        }
        List<IGmsDetailItemEntity> newRemoveList = new ArrayList<IGmsDetailItemEntity>(replyItemList.subList(0, startIndex));
        replyItemList.clear();
        replyItemList.addAll(newRemoveList);
    }

    /**
     * The overflow menu only opens for TextItemEntity posts; others get a tip.
     */
    private void onMoreClick() {

        if (postEntity == null) {
            return;
        }

        if (postEntity instanceof TextItemEntity) {
            MtaNewCfg.count(this, "v180_postDetail_more");
            new GmsDetailOverFlowDialog(this, moreBtn, (TextItemEntity) postEntity, shareController).show();
        } else {
            GmqTip.show(this, R.string.business_must_be_txt);
        }
    }

    /**
     * Request code 1003 comes from onReplyDetail; the returned reply row replaces the first list
     * row with the same pid. Every other result goes to super and then to the reply view and the
     * head view, which can still be null before the post is loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1003
                && resultCode == RESULT_OK) {
            GmsDetailReplyItemEntity replyItemEntity = (GmsDetailReplyItemEntity) intent.getSerializableExtra("result_post_entity");
            String replyId = replyItemEntity.getpId();
            for (int i = 0; i < replyItemList.size(); i++) {
                IGmsDetailItemEntity entity = replyItemList.get(i);
                if (entity instanceof GmsDetailReplyItemEntity) {
                    GmsDetailReplyItemEntity replyEntity = (GmsDetailReplyItemEntity) entity;
                    if (replyEntity.getpId().equals(replyId)) {
                        replyItemList.set(i, replyItemEntity);
                        refreshList();
                        break;
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            if (replyView != null) {
                replyView.onActivityResult(requestCode, resultCode, intent);
            }
            if (headView != null) {
                headView.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public void setFootText(String str) {
        listView.setNoDataString(str);
    }

    /**
     * Uses request code 1003 so that onActivityResult can swap the updated reply row back in.
     */
    @Override
    public void onReplyDetail(GmsDetailReplyItemEntity entity) {
        ReplyDetailActivity.start(this, postEntity, entity, 1003);
    }

    /**
     * Called by the list when it reaches the bottom, and it loads the next page.
     */
    @Override
    public void onBottomAction() {
        dataGetMore();
    }

    @Override
    public void onNoReplyClick() {
        replyView.onInput();
    }

    /**
     * Points the input at the chosen reply and scrolls that reply up under the title bar.
     */
    @Override
    public void onReplyClick(GmsDetailReplyBaseEntity entity) {
        replyView.reply(entity);
        scrollReplyToTop(entity);
    }

    /**
     * Position getHeaderViewsCount is the first adapter row, which is the divider or the
     * best-section header.
     */
    private void scrollToFirstReplyPosition() {
        listView.getRefreshableView().setSelection(listView.getRefreshableView().getHeaderViewsCount());
    }

    /**
     * Scrolls the tapped reply so that it sits just under the title bar. If the reply is not on
     * screen, childIndex stays -1 and nothing scrolls.
     */
    private void scrollReplyToTop(GmsDetailReplyBaseEntity replay) {
        ListView listView1 = listView.getRefreshableView();
        int childIndex = -1;
        int secondaryIndex = -1;

        int replyIndex = replyItemList.indexOf(replay);//判断点击的是否为第一层评论
        if (replyIndex != -1) {
            // Example: list index 3 with 1 header and first visible position 2 gives child 2 among
            // the visible views.
            childIndex = replyIndex + listView1.getHeaderViewsCount() - listView1.getFirstVisiblePosition();
        } else {
            // 如果不是则要去找父评论
            for (int i = listView1.getFirstVisiblePosition(); i <= listView1.getLastVisiblePosition(); i++) {
                // Header positions and positions past the end of the list are skipped before
                // indexing into replyItemList.
                if (i < listView1.getHeaderViewsCount() || i - listView1.getHeaderViewsCount() >= replyItemList.size()) {
                    continue;
                }
                if (!(replyItemList.get(i - listView1.getHeaderViewsCount()) instanceof GmsDetailReplyItemEntity)) {
                    continue;
                }
                GmsDetailReplyItemEntity replyItemEntity = (GmsDetailReplyItemEntity) replyItemList.get(i - listView1.getHeaderViewsCount());
                if (replyItemEntity.getSecondaryReplyList() != null) {
                    for (int j = 0; j < replyItemEntity.getSecondaryReplyList().size(); j++) {
                        GmsDetailSecondaryReplyEntity entity = replyItemEntity.getSecondaryReplyList().get(j);
                        if (entity.getpId().equals(replay.getpId())) {
                            childIndex = i - listView.getRefreshableView().getFirstVisiblePosition();
                            secondaryIndex = j;
                            break;
                        }
                    }
                }
            }
        }
        SwitchLogger.d("LYN", "childIndex=" + childIndex + "secondaryIndex=" + secondaryIndex);
        if (childIndex < 0) {
            return;
        }
        View child = listView.getRefreshableView().getChildAt(childIndex);
        View childView = null;
        if (secondaryIndex != -1) {
            childView = ((ViewGroup) child.findViewById(R.id.gms_detail_reply_item_secondary_reply_list)).getChildAt(secondaryIndex);
        } else {
            childView = child.findViewById(R.id.reply_send_img);
        }
        int childLoc[] = new int[2];
        childView.getLocationOnScreen(childLoc);
        int listLoc[] = new int[2];
        titleLayout.getLocationOnScreen(listLoc);

        // Example: a target at screen y 900 and a title bar at y 60 with height 120 give a scroll
        // of 720 pixels, run over 1000 ms.
        int distance = childLoc[1] - listLoc[1] - titleLayout.getHeight();
        SwitchLogger.d("LYN", "VLY=" + childLoc[1] + "VH=" + childView.getHeight()
                + "TLY=" + listLoc[1] + "TLH=" + titleLayout.getHeight()
        );
        listView.getRefreshableView().smoothScrollBy(distance, 1000);
    }

    /**
     * Ignored while the screen is closing; otherwise true means newest first.
     */
    @Override
    public void onSortClick(boolean isDesc) {
        if (isFinishing() || isFinished()) {
            return;
        }

        if (isDesc) {
            onSortDesc();
        } else {
            onSortAsc();
        }
    }

    /**
     * Does nothing when the list is already oldest first; otherwise it switches and clears the
     * loaded replies.
     */
    private void onSortAsc() {
        if (sortType == 0) return;
        MtaNewCfg.count(this, "v200_sort_click", "v200_sort_asec");
        sortType = 0;
        changeUIToSort();
    }

    /**
     * bottomIndex is the last row before the divider, which is the last best reply when a best
     * section exists. The loop walks from the end, so removing row i leaves the rows still to be
     * visited in place.
     */
    @Override
    public void onDeleteSuccess(GmsDetailReplyItemEntity item, GmsDetailSecondaryReplyEntity reply) {
        if (item == null) return;
        int bottomIndex = replyItemList.indexOf(latestItemEntity) - 1;
        for (int i = replyItemList.size() - 1; i >= 0; i--) {
            if (!(replyItemList.get(i) instanceof GmsDetailReplyItemEntity)) {
                continue;
            }
            GmsDetailReplyItemEntity itemEntity = (GmsDetailReplyItemEntity) replyItemList.get(i);
            if (reply == null) {
                if (itemEntity.getpId().equals(item.getpId())) {
                    // A top-level reply with secondary replies is removed from the best section,
                    // but in the latest section it is only flagged as deleted so that its
                    // sub-replies stay visible; a reply without secondary replies is removed
                    // wherever it is.
                    if (item.getSecondaryReplyList() != null && item.getSecondaryReplyList().size() > 0) {
                        if (i <= bottomIndex) {
                            replyItemList.remove(i);
                            if (bottomIndex == 1 && i == bottomIndex) {//精华区只剩这一条时，同时移除精华标题
                                replyItemList.remove(0);
                            }
                        } else {
                            itemEntity.setIsDeleted(true);
                        }
                    } else {
                        replyItemList.remove(i);
                        if (bottomIndex == 1 && i == bottomIndex) {//精华区只剩这一条时，同时移除精华标题
                            replyItemList.remove(0);
                        }
                    }
                }
            } else {
                // Deleting a secondary reply removes the first match in each top-level row that
                // holds it.
                List<GmsDetailSecondaryReplyEntity> replyEntityList = itemEntity.getSecondaryReplyList();
                if (replyEntityList == null || replyEntityList.size() <= 0) {
                    continue;
                }
                for (int j = 0; j < replyEntityList.size(); j++) {
                    GmsDetailSecondaryReplyEntity secondaryReplyEntity = replyEntityList.get(j);
                    if (secondaryReplyEntity.getpId().equals(reply.getpId())) {
                        replyEntityList.remove(j);
                        break;
                    }
                }
            }
        }
        // The count is lowered once per call, whether or not a row matched.
        postEntity.getStatusEntity().decreaseReplyNum();
        latestItemEntity.setReplyNum(postEntity.getStatusEntity().getReplyTimes());
        refreshList();
    }

    private void moveToTop() {
        long afterClickTime = System.currentTimeMillis();
        // Example: a first tap stores its time and returns; a second tap 200 ms later scrolls to
        // the top. Because the stored time isn't updated when it scrolls, a third tap 100 ms later
        // scrolls again.
        if (afterClickTime - beforeClickTime > 350) {//两次点击间隔不超过350毫秒时才滚动到顶部
            beforeClickTime = afterClickTime;
            return;
        }
        if (listView != null) {
            GmqUtil.listviewScrollToTop(listView.getRefreshableView());
        }
    }

    /**
     * Pulling at the top of the list triggers no action on this screen.
     */
    @Override
    public void onTopAction() {

    }
}
