/*
 * Shows the logged-in user's own page: a profile header with entry buttons sits above a scrolling
 * list of the user's posted records. onCreateView builds the views, wires the record list to
 * shared logic objects and registers a publish observer, which onDestroy unregisters. Loading runs
 * from setUserVisibleHint once the views exist: refreshView shows cached profile info, syncs it
 * from the network, requests the records and scrolls to the top. onResume shows the cached info
 * again when the page is visible, logged in and not shown since the last pause. The scroll offset
 * of the first header sets the title bar alpha and the status bar color.
 */
package com.obrabex.apps.guimiquan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.fenHongBao.BackendCfgFenHongBao;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.appEnterRequester.BgAndStickerNewRemindRequester;
import com.obrabex.apps.guimiquan.common.appEnterRequester.MedalNewRemindRequester;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.fenHongBao.FenHongBaoEntranceModel;
import com.obrabex.apps.guimiquan.fenHongBao.FenHongBaoIdAndCertEntity;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.homeinfo.ZoneMineHeadBarDynamicAlpha;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordAdapter;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordMineLogic;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordPublishCenterObserver;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.FansActivity;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.FocusUsersActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.live.list.LiveListActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.LoadingDialog;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.fenhongbao.FenhongbaoLibFacade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fields set in onCreate and onCreateView are read by later lifecycle callbacks and click
 * handlers, so those callbacks expect onCreateView to have run first.
 */
public class MineIndexFragment extends BaseFragment {
    
    /**
     * Kept as a field because logic.showMore uses this button as its anchor.
     */
    private ImageButton rightBtn;
    
    private TextView titleTxt;
    private ImageView titleVipTagImg;
    
    private View titleLayout;
    private ScrollListView scrollListView;
    
    /**
     * Filled lazily by initModel from MineInfoModel.instance(); it is null until getAndDisplayInfo
     * or displayInfo first runs.
     */
    private MineInfoModel model;
    private MineIndexLogic logic;
    private MineIndexHeadView mineIndexHeadView;
    
    private LoginBusiness loginBusiness;
    private BgAndStickerNewRemindRequester bgNewRemind;
    private MedalNewRemindRequester medalNewRemind;
    
    //circle heart 
    private List<UserActiveItemEntity<BaseItemEntity>> datas;
    /**
     * The same datas list and this adapter are handed to ZoneMinePageDataTipsLogic,
     * RecordMineLogic and RecordPublishCenterObserver, so a change any of them makes to the list
     * appears in the one ListView.
     */
    private RecordAdapter adapter;
    private RecordMineLogic recordMineLogic;
    
    //for execute getData only after getView
    private boolean isPrepareView = false;
    /**
     * Set inside the try block of initRecordListViewAndLogic; if its constructor throws, it stays
     * null and that null is what the publish observer receives.
     */
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    /**
     * Registered with PublishCenter when the view is built and unregistered in onDestroy.
     */
    private RecordPublishCenterObserver recordPublishCenterObserver;

    /**
     * Must exist before RecordMineLogic is constructed, because it is passed into that
     * constructor.
     */
    private ShareController shareController;
    
    /**
     * Time in milliseconds of the tap that opened the current double-tap window; starting at 0
     * makes the first tap always open a new window.
     */
    private long lastTitleClickTime = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before super.onCreate leaves nothing in it for the base class to
        // restore, so the fragment always starts fresh.
        if(savedInstanceState != null){
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        SwitchLogger.d("MineIndexFragment", "MineIndexFragment onCreate");
        
        // isLogon treats a null loginBusiness as logged out, so this assignment has to happen
        // before any login check.
        loginBusiness = LoginBusiness.getInstance();
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwitchLogger.d("MineIndexFragment", "MineIndexFragment onCreateView");
        
        // The root is not attached here because the fragment framework attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_mine_index, container, false);
        // Inflated without a parent because it is attached later as a ListView header in
        // initScrollListView.
        View headerView = inflater.inflate(R.layout.mine_index_head, null);
        this.initView(rootView, headerView, inflater);
        // Set only after initView finishes, so setUserVisibleHint never refreshes before the list,
        // adapter and header exist. That hint can arrive before onCreateView.
        isPrepareView = true;
        return rootView;
    }
    
    /**
     * mineIndexHeadView must be created before initRecordListViewAndLogic, because
     * initScrollListView reads its decorate background image to get the scroll range. logic is
     * created last; only later loads and click handlers use it.
     */
    private void initView(View view, View headerView, LayoutInflater inflater) {
        MineIndexOnClickListener onClickListener = new MineIndexOnClickListener();
        
        titleLayout = view.findViewById(R.id.title_layout);
        ImageButton findFriendsBtn = (ImageButton)view.findViewById(R.id.mine_btn_find_friends);
        rightBtn = (ImageButton)view.findViewById(R.id.mine_btn_show_more);
        titleTxt = (TextView)view.findViewById(R.id.title_txt);
        titleVipTagImg = (ImageView)view.findViewById(R.id.title_vip_tag_img);
        
        titleLayout.setOnClickListener(onClickListener);
        findFriendsBtn.setOnClickListener(onClickListener);
        rightBtn.setOnClickListener(onClickListener);
        titleTxt.setOnClickListener(onClickListener);
        
        mineIndexHeadView = new MineIndexHeadView(headerView);
        
        this.initRecordListViewAndLogic(view, headerView, inflater);
        
        logic = new MineIndexLogic(getActivity());
    }
    
    /**
     * initRecordListDataAndAdapter runs first so that datas, adapter and shareController are ready
     * before the tips logic and RecordMineLogic receive them.
     */
    private void initRecordListViewAndLogic(View rootView, View headView, LayoutInflater inflater) {
        this.initRecordListDataAndAdapter();
        scrollListView = (ScrollListView) rootView.findViewById(R.id.mine_listview);
        
        int screenHeight = DeviceInfo.getScreenHeight(getActivity());
        // The list view is passed as parent only so the header gets list layout params; it is not
        // attached until addHeaderView.
        View headerTipsView = inflater.inflate(R.layout.mine_index_head_with_tips, scrollListView.getRefreshableView(), false);
        IPageDataTipsLogic pageDataTipsLogic = new ZoneMinePageDataTipsLogic(scrollListView, headerTipsView, 
                screenHeight, datas, adapter);
        recordMineLogic = new RecordMineLogic(getActivity(), scrollListView, adapter, datas, pageDataTipsLogic, shareController);
        
        // If any step here throws, the trace is printed and setup continues, so later steps must
        // cope with the tips wiring being partly done.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(headerTipsView);
            recordMineLogic.initDataTips(headerTipsView, pageDataTipsViewBusiness);
            pageDataTipsLogic.setPageDataTipsViewBusiness(pageDataTipsViewBusiness);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.initScrollListView(headView, headerTipsView);
        
        recordPublishCenterObserver = new RecordPublishCenterObserver(scrollListView, adapter, datas, pageDataTipsViewBusiness);
        // From here on, the observer reacts to PublishCenter events on the shared datas list and
        // adapter.
        PublishCenter.getInstance().register(recordPublishCenterObserver);
    }
    
    private void initScrollListView(View headView, View headerTipsView) {
        scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the two header views, so the header count is subtracted
                // to get a datas index. For example, with two headers, position 2 becomes index 0.
                position = position - scrollListView.getRefreshableView().getHeaderViewsCount();
                // Taps on a header give a negative index and are ignored.
                if(position < 0 || position >= datas.size() || datas == null || datas.isEmpty()) {
                    return;
                }
                recordMineLogic.onItemClick(position);
            }
        });
        
        scrollListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                position = position - scrollListView.getRefreshableView().getHeaderViewsCount();
                if(position < 0 || position >= datas.size() || datas == null || datas.isEmpty()) {
                    // Returns true even when ignored, so a long press on a header is consumed and
                    // no click follows.
                    return true;
                }
                recordMineLogic.onItemLongClick(position);
                return true;
            }
        });
        
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
            }
            
            @Override
            public void onBottomAction() {
                // Loading more from the bottom only starts once at least one record is already
                // shown; the first page comes from getRecordMineData.
                if(datas == null || datas.isEmpty()){
                    return ;
                }
                // Passes false for both flags, while a full refresh passes true as the first flag.
                recordMineLogic.getData(false, false);
            }
        });
        
        // The profile header is added as not selectable, so it gets no click feedback. Both
        // headers are added before setAdapter so that they are part of the wrapped adapter.
        scrollListView.getRefreshableView().addHeaderView(headView, null, false);
        scrollListView.getRefreshableView().addHeaderView(headerTipsView);
        scrollListView.getRefreshableView().setAdapter(adapter);
        
        //hide top refresh
        scrollListView.disableHead(false);
        
        // The header bar alpha and the status bar color both change over a scroll distance from 0
        // up to the background image's layout height.
        int offsetY = mineIndexHeadView.getDecorateBgImg().getLayoutParams().height;
        final ZoneMineHeadBarDynamicAlpha mineHeadBarDynamicAlpha = 
                new ZoneMineHeadBarDynamicAlpha(getActivity(), titleLayout, 0, offsetY);
        
        final ZoneMineStatusBarDynamicColor mineStatusBarDynamicColor = 
                new ZoneMineStatusBarDynamicColor(getActivity(), 0, offsetY);
        
        scrollListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
                if(view == null) { return; }
                
                // Only while the first header is the top item does its top offset give the scroll
                // distance. For example, a child top of -120 gives anim(120). After the header
                // leaves the screen, the bar is set straight to its end state.
                if(firstVisibleItem == 0) {
                    View firstView = view.getChildAt(0);
                    if(firstView != null) {
                        //dynamic alpha for title bar
                        mineHeadBarDynamicAlpha.anim(-firstView.getTop());
                        
                        //dynamic color for status bar
                        if(getUserVisibleHint()) {
                            // The status bar color is only changed while this fragment is the
                            // visible page, so a hidden page does not recolor the shared status
                            // bar.
                            mineStatusBarDynamicColor.anim(-firstView.getTop());
                        }
                    }
                } else {
                    mineHeadBarDynamicAlpha.animToEnd();
                }
            }
        });
    }
    
    private void initRecordListDataAndAdapter() {
        // The share controller is created here, ahead of RecordMineLogic, and only the GMQ
        // platform is added to its config.
        shareController = new ShareController(getActivity(), "");
        shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        
        datas = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();
        // datas is the list instance every other record component shares; it is created once here
        // and never replaced.
        adapter = new RecordAdapter(getActivity(), datas, new RecordAdapter.Callback() {
            @Override
            public boolean onDelete(UserActiveItemEntity<BaseItemEntity> entity,
                    int position) {
                // recordMineLogic is assigned after this adapter is built, so this callback works
                // only for deletes made after initRecordListViewAndLogic has finished.
                return recordMineLogic.isShowTipsWhenDeletd(entity, position);
            }
        });
        adapter.setFrom(1);
    }
    
    /**
     * Set to true once getAndDisplayInfo starts while logged in, and reset in onPause; onResume
     * reads it to decide whether cached info must be shown again.
     */
    private boolean hasShow = false;
    
    /**
     * Cached model data is shown first if present. The network sync then shows the fresh data and
     * possibly popups in onComplete. Nothing happens when logged out.
     */
    private void getAndDisplayInfo(){
        if(!this.isLogon()) {
            return;
        }
        
        hasShow = true;
        this.initModel();
        if(model.hasData()) {
            this.displayInfo();
        }
        
        if(!this.isLogon()) {
            return;
        }
        model.syncInfoFromNetwork(new MineInfoModel.Callback() {
            @Override
            public void onError() {
                // Network callbacks can arrive after the fragment leaves its activity; these
                // checks stop UI work in that case.
                if(getActivity() == null || getActivity().isFinishing()){
                    return ;
                }
            }
            
            @Override
            public void onComplete() {
                if(getActivity() == null || getActivity().isFinishing()){
                    return ;
                }
                MineIndexFragment.this.displayInfo();
                
                MineIndexFragment.this.showPopWindowIfNeed();
            }
        });
    }
    
    /**
     * The medal dialog is checked first, and whether it was shown is passed to
     * getAchievementReward along with the score text view.
     */
    private void showPopWindowIfNeed() {
        if(!LoginBusiness.getInstance().isLogon()){
            return ;
        }
        
        boolean isShowedMedalDialog = false;
        if(logic.hasNewMedal(getActivity(), model)) {
            logic.showMedalDialog();
            isShowedMedalDialog = true;
        }
        
        logic.getAchievementReward(model, isShowedMedalDialog, mineIndexHeadView.getScoreNumTxt());
    }
    
    /**
     * The decorate and medal "new" markers are recomputed from stored flags before the model is
     * rendered.
     */
    private void displayInfo() {
        initShowDecorateNew();
        initShowMedalNew();
        
        initModel();
        this.setData();
    }
    
    /**
     * Every call binds fresh click listeners and values to the header. The listeners read the
     * model field when tapped, so they see later updates to the model.
     */
    private void setData(){
        if(model == null){
            return ;
        }
        //title_txt
        titleTxt.setText(model.getName());
        // Only the value 1 shows the tag and makes it clickable; any other value hides it and
        // removes its listener.
        if (model.getHasMitangMedal() == 1) {
            //title_vip_icon_img
            titleVipTagImg.setVisibility(View.VISIBLE);
            titleVipTagImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MineFacade.startMineMiTangMedal(MineIndexFragment.this.getActivity());
                }
            });
        } else {
            //title_vip_icon_img
          titleVipTagImg.setVisibility(View.GONE);
          titleVipTagImg.setOnClickListener(null);
        }
        
        mineIndexHeadView.renderMineInfoView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的头像昵称等信息
                ReportClient.report(getActivity(), "mine_entry", "item", "icon");
                //进入个人信息
                MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_profile");
                
                logic.gotoMineInfoActivity();
            }
        });
        mineIndexHeadView.renderSignLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的签到
                ReportClient.report(getActivity(), "mine_entry", "item", "signup");
                //进入我的签到
                MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_sign");
                
                logic.gotoSignActivity();
            }
        });
        mineIndexHeadView.renderMyTopic(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的订阅圈子
                ReportClient.report(getActivity(), "mine_entry", "item", "circles");
                
                logic.goToMyTopicActivity();
            }
        });
        mineIndexHeadView.renderMyFriend(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的益友
                ReportClient.report(getActivity(), "mine_entry", "item", "friends");
                //进入我的益友
                MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_girls");
                
                logic.gotoFriendsActivity();
            }
        });
        mineIndexHeadView.renderMySpeech(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的发言信息
                ReportClient.report(getActivity(), "mine_entry", "item", "posts");
                
                logic.goToMySpeechActivity();
            }
        });
        mineIndexHeadView.renderMyCollection(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的收藏
                ReportClient.report(getActivity(), "mine_entry", "item", "collections");
                
                logic.goToMyCollectionsActivity();
            }
        });
        mineIndexHeadView.renderDecorateBtn(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //进入装扮
                MtaNewCfg.count(MineIndexFragment.this.getActivity(), "v180_pro_tab", "zhuangban");
                //进入装扮
                ReportClient.report(getActivity(), "mine_entry", "item", "decoration");
                
                // The decorate "new" marker is cleared and saved before navigating, so it stays
                // hidden when the page is shown again.
                hideDecorateNew();
                logic.gotoDecorationActivity();
            }
        });
        mineIndexHeadView.renderMedalLayout(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              //勋章我的已获得勋章，进入我的成就
                ReportClient.report(getActivity(), "mine_entry", "item", "medals");
                //进入我的成就
                MtaNewCfg.count(MineIndexFragment.this.getActivity(), "v180_pro_tab", "tab_achievement");
                
                // The medal "new" flag is cleared the same way before opening the medal page.
                hideMedalNew();
                logic.goToMedalMineActivity();
            }
        });
        mineIndexHeadView.renderScoreLayout(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //进入我的积分
                ReportClient.report(getActivity(), "mine_entry", "item", "credits");
                MtaNewCfg.count(MineIndexFragment.this.getActivity(), "v180_pro_tab", "tab_rank");
                
                // The score tips marker is hidden now and also marked as shown in shared
                // preferences.
                mineIndexHeadView.setScoreNewTipsVisibility(false);
                SharedPerferencesUtils.initPerferencesUtils(MineIndexFragment.this.getActivity()).
                    setHasShowedScoreNewTips();
                
                logic.gotoScoreActivity();
            }
        });
        
        mineIndexHeadView.renderGmId(model.getGmId());
        mineIndexHeadView.renderUserIcon(model.getIconOri());
        mineIndexHeadView.renderUserLevel(model.getLevel());
        
        // A signed value of 1 means signed; any other value renders the unsigned state.
        mineIndexHeadView.renderSignView(model.getHasSigned() == 1 ? true : false);
        
        // The coin, medal and sign counts pass through MineIndexLogic.formatNum before display.
        mineIndexHeadView.renderScore(MineIndexLogic.formatNum(model.getCoin()));
        mineIndexHeadView.renderMedalNum(MineIndexLogic.formatNum(model.getUserMedalCnt()));
        mineIndexHeadView.renderSignDayCnt(MineIndexLogic.formatNum(model.getSignCnt()));
        
        mineIndexHeadView.renderCompleteDegree(model.getCompleteDegree());
        
        //head backgound
        MineIndexLogic.setBackground(getActivity(), mineIndexHeadView.getDecorateBgImg(), model.getBackgroundIcon());
        
        mineIndexHeadView.renderReceiveLike(model.getReceivLikeCnt());
        
        mineIndexHeadView.renderFansCnt(model.getFansCnt(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportClient.report(v.getContext(), "mine_entry", "item", "fans");
                FansActivity.start(v.getContext(), model.getUid());
            }
        });
        mineIndexHeadView.renderFocusCnt(model.getFocusCnt(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportClient.report(v.getContext(), "mine_entry", "item", "follows");
                FocusUsersActivity.start(v.getContext(), model.getUid());
            }
        });
        mineIndexHeadView.renderMyLivePlay(model.isLiveMaster(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveListActivity.start(getActivity(), model.getUid());
            }
        });
        
        // The callback casts the result to BackendCfgFenHongBao and shows the cash entrance only
        // when isHomePageOpen is true. On failure the entrance is hidden.
        BackendCfgCenter.getInstance(getActivity()).get(6, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int what, IBackendCfg backendCfg) {
                if ( !( (BackendCfgFenHongBao)backendCfg ).isHomePageOpen() ) {
                    hideFenHongBaoEntrance();
                    return;
                }
                showFenHongBaoEntrance();
            }

            @Override
            public void onFail(int what) {
                hideFenHongBaoEntrance();
            }
        });
    }

    /**
     * 显示抢现金入口
     */
    private void showFenHongBaoEntrance () {
        // The click handler shows a loading dialog, fetches the id and cert, then passes the cert
        // to FenhongbaoLibFacade.start.
        mineIndexHeadView.renderFenHongBaoEntrance(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportClient.report(v.getContext(), "mine_entry", "item", "fen_hong_bao");
                LoadingDialog.create(getActivity(), "正在加载");
                FenHongBaoEntranceModel.getIdAndCert(getActivity(), new FenHongBaoEntranceModel.CallBack() {

                    @Override
                    public void onSuccess(FenHongBaoIdAndCertEntity idAndCertEntity) {
                        // The dialog is dismissed in both the success and the error callback, so a
                        // failed or empty result never leaves it on screen.
                        LoadingDialog.cancel();
                        // A null entity only dismisses the dialog; the lib is not started.
                        if ( null == idAndCertEntity ) {
                            return;
                        }
                        String certId = idAndCertEntity.getCert();
                        FenhongbaoLibFacade.start(getActivity(), certId);
                    }

                    @Override
                    public void onError(int errorCode, JSONObject response) {
                        LoadingDialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * 隐藏抢现金入口
     */
    private void hideFenHongBaoEntrance () {
        // A null listener goes with hiding, so the hidden entrance keeps no handler.
        mineIndexHeadView.renderFenHongBaoEntrance(false, null);
    }
    
    /**
     * A new requester is built on each call, so the flag is read again every time the info is
     * displayed.
     */
    private void initShowDecorateNew() {
        bgNewRemind = new BgAndStickerNewRemindRequester(getActivity());
        if(bgNewRemind.isBgShowFlag()) {
            this.showDecorateNew();//newImg 显示
        } else {
            this.hideDecorateNew();//newImg 隐藏
        }
    }
    
    /**
     * The saved flag is cleared only while attached to an activity. The requester is created on
     * demand because this can run from a click before initShowDecorateNew ever ran. The marker
     * view is hidden either way.
     */
    private void hideDecorateNew() {
        if(getActivity() != null) {
            if(bgNewRemind == null) {
                bgNewRemind = new BgAndStickerNewRemindRequester(getActivity());
            }
            bgNewRemind.setBgShowFlag(false);
        }
        
        mineIndexHeadView.setDecorateNewTipsVisibility(false);
    }
    
    private void showDecorateNew() {
        mineIndexHeadView.setDecorateNewTipsVisibility(true);
    }
    
    /**
     * Nothing happens when detached. The marker stays as it was and medalNewRemind is not
     * replaced.
     */
    private void initShowMedalNew() {
        if(getActivity() == null) {
            return ;
        }
        medalNewRemind = new MedalNewRemindRequester(getActivity());
        if(medalNewRemind.getIsMedalNewShow()) {
            this.showMedalNew();//newImg 显示
        } else {
            this.hideMedalNew();//newImg 隐藏
        }
    }
    
    /**
     * Works like hideDecorateNew: it clears the saved medal flag when attached, then hides the
     * marker.
     */
    private void hideMedalNew() {
        if(getActivity() != null) {
            if(medalNewRemind == null) {
                medalNewRemind = new MedalNewRemindRequester(getActivity());
            }

            medalNewRemind.setIsMedalNewFlagShow(false);
        }
        mineIndexHeadView.setMedalNewTipsVisibility(false);
    }
    
    private void showMedalNew() {
        mineIndexHeadView.setMedalNewTipsVisibility(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
          //进入我的
            ReportClient.report(getActivity(), "main_mine");
            
            if(isPrepareView){
                refreshView();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // This displays cached info only; the network sync and record loading run from
        // setUserVisibleHint.
        if(!hasShow && isLogon() && getUserVisibleHint()) {
            this.displayInfo();
            return ;
        }
    }
    
    /**
     * A null loginBusiness counts as logged out.
     */
    private boolean isLogon() {
        if(loginBusiness == null) {
            return false;
        }
        return loginBusiness.isLogon();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Resetting hasShow lets the next onResume show the cached info again if the page is still
        // visible.
        hasShow = false;
        // The sign button animation is stopped while the page is paused.
        mineIndexHeadView.stopSignBtnAnimation();
    }
    
    /**
     * Loads profile info and records, then returns the list to the top.
     */
    private void refreshView(){
        this.getAllData();
        this.moveToTop();
    }
    
    private void getAllData() {
        //info
        this.getAndDisplayInfo();
        
        //circle record
        this.getRecordMineData();
    }
    
    private void getRecordMineData(){
        if(recordMineLogic != null){
            // The second flag is true only until RecordMineLogic reports that its data has been
            // loaded once.
            recordMineLogic.getData(true, !recordMineLogic.getIsDataInited());
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(getActivity() == null){
            return ;
        }
        if(recordMineLogic != null){
            // The result goes to RecordMineLogic first, so it can update the record list for its
            // own requests.
            recordMineLogic.onActivityResultLogic(requestCode, resultCode, data);
        }
        
        // Only request code 56 reloads and shows the profile info again.
        if(requestCode == 56) {
            this.getAndDisplayInfo();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initRecordListViewAndLogic so the observer stops getting
        // publish events once the fragment is destroyed.
        PublishCenter.getInstance().unregister(recordPublishCenterObserver);
    }
    
    /**
     * Fetched once and then kept, so later calls reuse the same model instance.
     */
    private void initModel() {
        if(model == null) {
            model = MineInfoModel.instance();
        }
    }
    
    /**
     * One instance is shared by the title layout, title text and both top buttons, and it
     * dispatches by view id. Ids that no case matches do nothing.
     */
    private class MineIndexOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.mine_btn_find_friends:
                    //v180_pro_tab 点击tab
                    MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_search");
                    logic.findFriendsActivity();
                    break;
                case R.id.mine_btn_show_more:
                  //更多-》设置
                    ReportClient.report(getActivity(), "mine_entry", "item", "settings");
                    //v180_pro_tab 点击tab
                    MtaNewCfg.count(getActivity(), "v180_pro_tab", "tab_more");
                    logic.showMore(rightBtn);
                    break;
                case R.id.title_txt:
                    doubleTitleClick();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * A second tap within 500 ms of the tap that opened the window scrolls to the top.
     * lastTitleClickTime is not updated on that second tap. For example, taps at 1000 and 1300
     * scroll, and a third tap at 1400 also scrolls because 1400 minus 1000 is 400.
     */
    private void doubleTitleClick() {
        long curTime = System.currentTimeMillis();
        if(curTime - lastTitleClickTime > 500) {
            lastTitleClickTime = curTime;
            return ;
        }
        this.moveToTop();
    }
    
    /**
     * Scrolls the inner ListView, the refreshable view, to its top through GmqUtil.
     */
    private void moveToTop() {
        GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
    }
}
