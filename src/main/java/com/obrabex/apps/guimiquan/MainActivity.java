/*
 * Runs the app's main screen: a four-page pager that can't be swiped, driven by a radio-button tab
 * bar, with a badge per tab, a guide overlay and its own handling of the back and menu keys.
 * onCreate refreshes the server hosts, builds the tabs and fragments, then initData queues
 * staggered delayed jobs on one Handler, and the user syncs run only when logged in. Each onResume
 * fetches the core host config until that succeeds once, polls messages, routes the intent that
 * launched the screen, and handles push-click payloads. Publish events from PublishCenter drive
 * the Mine tab's red dot, and a preferences flag keeps it across restarts.
 */
package com.obrabex.apps.guimiquan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.LocationReporter;
import com.obrabex.apps.guimiquan.common.MarketRatingDialog;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.appEnterRequester.AppEnterRequesterManager;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.MaintenceBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.MenuDialog;
import com.obrabex.apps.guimiquan.find.FindFragment;
import com.obrabex.apps.guimiquan.guimishuo.GmsFragment;
import com.obrabex.apps.guimiquan.message.pillowTalk.MPTFragment;
import com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup.MPTTopicGroupDeletedGroupModel;
import com.obrabex.apps.guimiquan.mine.MineIndexFragment;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.setting.MineSettingActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.PushClient;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.talk.TalkWordChecker;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.apps.guimiquan.view.NonSwipeableViewPager;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.scrolladvert.AdvertPlayCenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself with PublishCenter in initData and unregisters in onDestroy; the observer
 * callbacks at the end only manage the Mine tab badge.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,PublishCenter.IObserver{

	private static final String TAG = "MainActivity";
	public List<Activity> _sonActivity = new ArrayList<Activity>();
	/**
	 * Intent still to be routed by intentDispatch; onNewIntent replaces it, and it is set to null
	 * once a push, link, logout or group-call request is handled, so a later resume does not
	 * repeat it.
	 */
	private Intent mIntent;
	/**
	 * Created in initData; onResume, onPause and onDestroy all dereference it, so initData must
	 * run before any of them.
	 */
	private MainLogic _mainLogic;
	private LoginBusiness _loginBusiness;

	/**
	 * Created on the first menu key press and reused for later toggles.
	 */
	private MenuDialog _menuDialog;
	
	private RadioGroup tabGroup;
	private NonSwipeableViewPager viewPager;
	/**
	 * Pages are stored at the MAIN_INDEX_TAB_* indexes, which setCurrentPage also uses as
	 * RadioGroup child indexes.
	 */
	private ArrayList<Fragment> fragmentList;
	private GmqFragmentPagerAdapter fragmentPagerAdapter;
	private FindFragment findFragment;
	private MPTFragment mptFragment;
	private MineIndexFragment mineFragment;
	private GmsFragment gmsFragment;
	
	// tab中的new提示
	private TextView gmsTipTextView;
	/**
	 * Shows the unread count set through setMsgTabNewNum.
	 */
	private TextView msgTipTextView;
	private TextView findTipTextView;
	/**
	 * Red dot shown from the stored preference flag, a failed publish, or MainLogic's tip check.
	 */
	private TextView mineTipTextView;
	
	private ShareController shareController;
	
	private ViewStub guideViewStub;
	/**
	 * Stays null until showGuideView first inflates the stub, and is reused afterwards because a
	 * ViewStub inflates only once.
	 */
	private RelativeLayout guideLayout;

	
	/**
	 * 是否第一次上报返回应用的标识
	 */
	private boolean isFirstReporReturnAppTag = true;
	
	/**
	 * Set to true by the requester handler when its first message arrives; until then every
	 * onResume registers the requesters again.
	 */
	private boolean isInitAppEnterRequest = false;
	
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 先更新服务器地址
		ServerCfg.updateHost(this);
		
		// The intent and the GmqApplication.mainActivity reference are stored before
		// super.onCreate runs, right after the server hosts are refreshed.
		mIntent = getIntent();
		GmqApplication.mainActivity = this;
		super.onCreate(savedInstanceState);	
		
		// An isFinish extra closes the activity; a go_guesture extra opens the gesture-creation
		// screen on top.
		if(mIntent != null && mIntent.getBooleanExtra("isFinish", false)){
			finish();
		}
		if(mIntent != null && mIntent.getBooleanExtra("go_guesture", false)) {
			goGuesture();
		}
		
		setContentView(R.layout.mainpage_group_main);
		getWindow().setBackgroundDrawable(null);
		// Every creation stores the entry time and resets the wake-up flag to 0.
		SharedPerferencesUtils.initPerferencesUtils(this).saveEnterMainTime(System.currentTimeMillis());
		SharedPerferencesUtils.initPerferencesUtils(this).saveWakeupSilenceUserFlag(0);
		ReportClient.reportSessionStart(this);
		
		initViews();
		// Passes true when the activity is recreated from saved state, which suppresses the
		// relogin dialog and the local label setup.
		initData(savedInstanceState != null);
		reportOpen();
		
		setStatusBarColor(0);
	}

	// 设置状态栏颜色
	private void setStatusBarColor(int alpha) {
		// The alpha goes to StatusBarUtil with the primary color: clickMineTab uses 255, every
		// other path uses 0.
		int statusBarColor = getResources().getColor(R.color.app_primary_color);
		StatusBarUtil.setColor(this, statusBarColor, alpha);
	}
	
	/**
	 * Only the Mine page sets alpha 255, so leaving it is the only case that needs the color reset
	 * to 0.
	 */
	private void setStatusBarColorIfNeed() {
		if (viewPager.getCurrentItem() == MAIN_INDEX_TAB_MINE) {
			setStatusBarColor(0);
		}
	}
	
	/**
	 * Reports open_app only when the launching intent has from=push; a missing or different value
	 * reports nothing.
	 */
	private void reportOpen(){
		Intent intent = getIntent();
		if(intent == null){
			return;
		}
		
		String fromAction = intent.getStringExtra("from");
		if(TextUtils.isEmpty(fromAction)){
			return;
		}
		
		if("push".equals(fromAction)){
			ReportDeviceInfo.initDeviceInfo().reportDeviceInfo(this,"open_app");
		}
	}
	
	private void goGuesture(){
		Intent intent = new Intent();
		intent.setClass(this, GuestureCreateActivity.class);
		intent.putExtra("type", 4);
		startActivity(intent);
	}
	
	/**
	 * Stores the new intent so that the onResume that follows routes it through intentDispatch;
	 * isFinish closes the activity as in onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mIntent = intent;
		if(mIntent != null && mIntent.getBooleanExtra("isFinish", false)){
			finish();
		}
	}
	
	/**
	 * Only ever raises the limit. For example, the pager starts at 2, the first tap on Messages,
	 * Find or Mine raises it to 3 so all four pages stay alive, and later calls change nothing.
	 */
	private void updateOffscreenIfNeed(int expect) {
		if (viewPager.getOffscreenPageLimit() < expect) {
			viewPager.setOffscreenPageLimit(expect);
		}
	}
	
	/**
	 * Shared by the GMS tab tap and the back key: it switches without animation, refreshes group
	 * data when logged in and counts the event.
	 */
	private void switchToGmsTabAndTrigger() {
		setCurrentPage(MAIN_INDEX_TAB_GMS);
		if (_loginBusiness.isLogon()) {
			MineGroupModel.getInstance(this).synRealTimeDataIfNeed();
		}
		MtaNewCfg.count(this, "v180_nav_gms");

		// 回到扫厅tab的时候, 超过10秒钟则自动出现分享框
		long now = System.currentTimeMillis();
		long standard = 10*1000;
		// Example: if checkOnlineTime returns a time 12000 ms before now, 12000 > 10000 and the
		// share dialog check runs; at 8000 ms it is skipped.
		long interval = now - _mainLogic.checkOnlineTime(this);
		if(interval > standard){
			_mainLogic.showShareDialogIfNeed(this, shareController);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.main_tab_gms:
			clickGmsTab();
			break;
		case R.id.main_tab_msg:
			clickMsgTab();
			break;
		case R.id.main_tab_find:
			clickFindTab();
			break;
		case R.id.main_tab_mine:
			clickMineTab();
			break;
		default:
			break;
		}
	}

	private void clickGmsTab() {
		setStatusBarColorIfNeed();
		// Tapping GMS while already on it scrolls the feed to the top and still runs the normal
		// switch logic.
		if (viewPager.getCurrentItem() == MAIN_INDEX_TAB_GMS) {
			gmsFragment.moveToTop();
		}
		switchToGmsTabAndTrigger();
	}
	
	private void clickMsgTab() {
		setStatusBarColorIfNeed();
		updateOffscreenIfNeed(3);
		MtaNewCfg.count(this, "v180_nav_chat");
		// Logged out: the login dialog opens and setCurrentPage re-checks the current page's
		// button, undoing the radio check the tap already made.
		if (!_loginBusiness.isLogon()) {
			int currentPageIndex = viewPager.getCurrentItem();
			GmqLoginDialog.show(MainActivity.this, null);
			setCurrentPage(currentPageIndex);
			
			return;
		}
		MineGroupModel.getInstance(this).synRealTimeDataIfNeed();
		MtaNewCfg.count(this, "v180_chatclick_times");
		// 切换到消息tab时停止视频播放
		VideoPlayCenter.stop();
		setCurrentPage(MAIN_INDEX_TAB_MSG);
	}
	
	private void clickFindTab() {
		setStatusBarColorIfNeed();
		updateOffscreenIfNeed(3);
		MtaNewCfg.count(this, "v180_nav_find");
		VideoPlayCenter.stop();
		setCurrentPage(MAIN_INDEX_TAB_FIND);
		
		// Each tap bumps a stored counter, and only the tap that brings it to 8 shows the rating
		// dialog.
		findTipTextView.setVisibility(View.GONE);
		int findTabClickNum =  SharedPerferencesUtils.initPerferencesUtils(this).addFindTabClickNum();
		if (findTabClickNum == 8) {
			//引导至应用市场评级
			new MarketRatingDialog(this).show();
		}
		if (findFragment != null) {
			findFragment.loadFindConfig();
		}
	}
	
	/**
	 * The badge and its stored flag are cleared before the login check, so they clear even when
	 * the tap is refused.
	 */
	private void clickMineTab() {
		updateOffscreenIfNeed(3);
		MtaNewCfg.count(this, "v180_nav_me");
		//清空mine tab提示
		mineTipTextView.setVisibility(View.GONE);
		SharedPerferencesUtils.initPerferencesUtils(this).hideTipsMineTab();
		if (!_loginBusiness.isLogon()) {
			// 点击[我]tab的时候, 如果没有登录则还是停留在原来tab
			
			int currentPageIndex = viewPager.getCurrentItem();
			GmqLoginDialog.show(this, null);
			setCurrentPage(currentPageIndex);
			return;
		}
		// Alpha 255 is set only here; setStatusBarColorIfNeed returns it to 0 when another tab is
		// tapped.
		setStatusBarColor(255);
		_mainLogic.resetMineTipsStatus();
		
		VideoPlayCenter.stop();
		setCurrentPage(MAIN_INDEX_TAB_MINE);
		// The guide overlay shows once per install, since its flag is saved right after.
		if (!GuideState.getGuideFlag(this, "guide_mine")) {
			showGuideView(R.layout.mine_guide_top);
			GuideState.setGuideFlag(this, "guide_mine");
		}

	}

	/**
	 * 定义主页四个页签顺序。<br>
	 * <span style="color:red;">注意，序号与xml中的顺序必须一致！</span>
	 */
	// 扫厅
	private static final int MAIN_INDEX_TAB_GMS = 0;

	// 发现
	private static final int MAIN_INDEX_TAB_FIND = 1;

	// 消息
	private static final int MAIN_INDEX_TAB_MSG = 2;

	// 我
	private static final int MAIN_INDEX_TAB_MINE = 3;	
	
	
	/**
	 * Written by the worker thread in updateCoreConfig and read on the main thread; once true,
	 * later resumes skip the fetch.
	 */
	private boolean hasUpdateCoreConfig = false;

	/**
	 * Tabs must be set up first, because initNewTips and setCurrentPage rely on the views found
	 * there.
	 */
	private void initViews() {
		initTabs();
		initViewPagerAndFragments();
		initNewTips();
	}
	
	private void initTabs() {
		tabGroup=(RadioGroup) findViewById(R.id.main_tab_group);
		findViewById(R.id.main_tab_gms).setOnClickListener(this);
		findViewById(R.id.main_tab_msg).setOnClickListener(this);
		findViewById(R.id.main_tab_find).setOnClickListener(this);
		findViewById(R.id.main_tab_mine).setOnClickListener(this);
		
		guideViewStub = (ViewStub) findViewById(R.id.main_guide_stub);
	}
	
	@SuppressLint("InlinedApi")
	private void initViewPagerAndFragments() {
		viewPager = (NonSwipeableViewPager) findViewById(R.id.main_viewpager);
		// Pages are added at indexes 0 to 3 in ascending order, so add(index, …) never goes out of
		// bounds; that order must match the RadioGroup's children.
		fragmentList = new ArrayList<Fragment>(4);
		
		gmsFragment = GmsFragment.newInstance();
		mptFragment  = new MPTFragment();
		findFragment = new FindFragment();
		mineFragment = new MineIndexFragment();
		fragmentList.add(MAIN_INDEX_TAB_GMS, gmsFragment);
		fragmentList.add(MAIN_INDEX_TAB_FIND, findFragment);
		fragmentList.add(MAIN_INDEX_TAB_MSG, mptFragment);
		fragmentList.add(MAIN_INDEX_TAB_MINE, mineFragment);
		
		fragmentPagerAdapter = new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		// Starts at 2 and is later raised to 3 by updateOffscreenIfNeed.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(MAIN_INDEX_TAB_GMS);
		
		// Over-scroll mode exists from API 9 onward, hence the version check.
		if (Build.VERSION.SDK_INT >= 9) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	/**
	 * Switches without animation, then casts the RadioGroup child at the same index to
	 * RadioButton; any other child type there would throw ClassCastException.
	 */
	private void setCurrentPage(int page) {
		viewPager.setCurrentItem(page, false);
		((RadioButton)tabGroup.getChildAt(page)).setChecked(true);
	}
	
	private void initNewTips() {
		// Example: on a 1080 px wide screen with density 3, 1080/8 + 10·3 = 165 px, and all four
		// badges get that left margin.
		int marginLeft = (int) (DeviceInfo.getScreenWidth(this)/8.0f + 10.0f*DeviceInfo.getDensity(this));
		gmsTipTextView = (TextView) findViewById(R.id.main_gms_new_tips);
		msgTipTextView = (TextView) findViewById(R.id.main_msg_new_tips);
		findTipTextView = (TextView) findViewById(R.id.main_find_new_tips);
		findTipTextView.setVisibility(View.GONE); // 发现tab的提示不要
		mineTipTextView = (TextView) findViewById(R.id.main_mine_new_tips);
		
		initTipTextView(gmsTipTextView, marginLeft);
		initTipTextView(msgTipTextView, marginLeft);
		initTipTextView(findTipTextView, marginLeft);
		initTipTextView(mineTipTextView, marginLeft);
		
		// initTipTextView has just hidden every badge, so only the Mine badge is restored here,
		// from its stored flag.
		if(SharedPerferencesUtils.initPerferencesUtils(this).showTipsMineTab()){
			mineTipTextView.setVisibility(View.VISIBLE);
		}else{
			mineTipTextView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * The badge's layout params must be RelativeLayout.LayoutParams, or the cast throws.
	 */
	private void initTipTextView(TextView tipTextView, int marginLeft) {
		RelativeLayout.LayoutParams msgTipParams = (RelativeLayout.LayoutParams) tipTextView.getLayoutParams();
		msgTipParams.leftMargin = marginLeft;
		tipTextView.setLayoutParams(msgTipParams);
		tipTextView.setVisibility(View.GONE);
	}
	
	/**
	 * The flag is true when the activity is restored from saved state.
	 */
	private void initData(boolean savedInstanceState) {
		SwitchLogger.d(TAG,"initData");
		initShareInfomation();
		_loginBusiness = LoginBusiness.getInstance();
		_mainLogic = new MainLogic(this);

		// start_type 2 comes from startToClearAfterLogout; on a fresh start it only shows the
		// login dialog and returns, skipping the checks, delayed jobs and PublishCenter
		// registration below.
		int startType = (mIntent != null) ?  mIntent.getIntExtra("start_type", 0) : 0;
		if(2 == startType 
				&& savedInstanceState == false) {
			// 退出登录后重新进入时直接弹出登录框
			GmqLoginDialog.show(this, null);
			return;
		}	
		
		MaintenceBusiness.check(this);
		checkAppState();
		checkUpgrade();
		initAppGlobal();		
		initUserGlobal(savedInstanceState);
		
		// Resets life_is_jump to false on each full initialization.
		_mainLogic.saveJumpBoolInfo("life_is_jump",false);
		PublishCenter.getInstance().register(this);
	}
	
	/**
	 * Called from the requester handler once the enter requests report back.
	 */
	private void initMineTipsView() {
		if(_mainLogic.isNeedMineTipsView()){
			mineTipTextView.setVisibility(View.VISIBLE);
		}else{
			mineTipTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On completion the user label is rebuilt from the fresh info; errors are ignored.
	 */
	private void syncMineInfo() {
		MineInfoModel.instance().syncInfoFromNetwork(new MineInfoModel.Callback(){

			@Override
			public void onComplete() {
				_mainLogic.initUserLabel();
			}

			@Override
			public void onError() {			
			}
			
		});
	}
	
	/**
	 * A single main-thread Handler staggers the startup work: upgrade at 1 s, friends at 2 s,
	 * blacklist at 3 s, backend config at 4 s, location at 6 s, topic groups at 7 s.
	 */
	private Handler _handler = new Handler();
	private void syncFriendInfoDelayed() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				MineFriendModel.instance().syncFromNet(true);
				// The friend sync always runs, while the group fetch checks login again at run
				// time.
				if (_loginBusiness.isLogon()) {
					MineGroupModel.getInstance(MainActivity.this).getFromNetWork(null);
				}
			}
			
		}, 2000);
	}
	
	private void syncBlackIdListDelayed() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				MBILModel.instance().syncIdListFromNetwork(true);
			}			
		}, 3000);
	}
	
	private void reportLocationDelayed() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LocationReporter.report(MainActivity.this);
			}
		}, 6000);
	}
	
	private void syncTopicGroupTalkDelayed() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				TopicGroupMineModel.getInstance().syncAll(new TopicGroupMineModel.SyncAllCallback(){

					@Override
					public void onSuccess(
							List<TopicGroupMineEntity> mineEntities) {
						// Ids of entities whose code isn't CODE_NORMAL are collected while their
						// talk messages are deleted from the database, then removed from
						// TopicGroupMineModel only after the scan ends.
						List<String> deletedIds = new ArrayList<String>();
						for (TopicGroupMineEntity entity : mineEntities) {
							if (entity.getCode() != TopicGroupMineEntity.CODE_NORMAL) {
								String groupId = entity.getId();
								deletedIds.add(groupId);
								MPTTopicGroupDeletedGroupModel.deleteTalkMsgFromDb(getApplicationContext(), groupId);
							}
						}
						for (String groupId : deletedIds) {
							TopicGroupMineModel.getInstance().remove(groupId);
						}
					}

					@Override
					public void onError(int errorCode) {
					}

				});
			}
		}, 7000);
	}
	
	/**
	 * Logged out: only the local label is set up, and only on a fresh start. Logged in: instances
	 * are set up, then the syncs are queued.
	 */
	private void initUserGlobal(boolean savedInstanceState) {
		if (!_loginBusiness.isLogon()) {
			if (!savedInstanceState)
				_mainLogic.initLocalLabel();
			return;
		}
		
		InstanceManager.initLoginInstance(this);
		PushClient.reportDevicePlatform(this);
		syncMineInfo();
		syncFriendInfoDelayed();
		syncBlackIdListDelayed();
		reportLocationDelayed();
		syncTopicGroupTalkDelayed();
		checkTalkCacheSize();
	}
	
	private void checkTalkCacheSize() {
		long availableSize = DeviceInfo.getInternalAvailableSize();
		// The threshold is 10·1024·1024 = 10485760 bytes of free internal storage.
		if (availableSize <= 10 * 1024 * 1024) {
			long allSize = DeviceInfo.getInternalAllSize();

			// 以Mb为单位，保留2位小数
			long maxMsgSize = TalkModel.instance().getAllMsgSize();
			// Dividing by 1024 is integer division first: 5500000 / 1024 = 5371, and 5371 /
			// 1024.0f ≈ 5.245, which translateFloat turns into "5.25".
			String mSize = translateFloat(maxMsgSize / 1024 / 1024.0f);
			// Example: 5242880 bytes of messages on 34359738368 bytes of storage gives about
			// 0.0153 %, shown as "0.02".
			String percent = translateFloat(maxMsgSize*100f/allSize);

			// OK opens the system application settings; Cancel opens this app's settings screen.
			GmqAlertDialog _dialog = new GmqAlertDialog(MainActivity.this, "手机存储爆满啦~\n闺蜜圈可清理缓存"+mSize + "Mb,仅占系统"+percent+"%。其他应用也可能占用更多存储哦。快清理一下把∩_∩~", "清理其他应用", "清理闺蜜圈", new GmqAlertDialog.Callback() {
				@Override
				public boolean onOk() {
					// A missing settings activity throws, and the exception is swallowed so the
					// tap does nothing.
					try {
						Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
			            startActivity(intent);
					}catch (Exception e) {
			        }
					return false;
				}

				@Override
				public void onCancel() {
					Intent intent = new Intent(MainActivity.this, MineSettingActivity.class);
					startActivity(intent);
				}
			});
			_dialog.show();
		}
	}
	
	/**
	 * Goes through Float.toString so BigDecimal rounds the float's short decimal form, not its
	 * exact binary value. Example: 5.245 rounds HALF_UP to "5.25", and toPlainString avoids
	 * exponent form.
	 */
	private String translateFloat(float size){
		BigDecimal deviceSize = new BigDecimal(Float.toString(size));
		BigDecimal rounded = deviceSize.setScale(2, BigDecimal.ROUND_HALF_UP);
		String ret = rounded.toPlainString();
		return ret;
	}
	
	/**
	 * Used by the share dialog that switchToGmsTabAndTrigger may show.
	 */
	private void initShareInfomation() {
		shareController = new ShareController(this, "v190_gms");
		shareController.setShareType(1);
	}
	
	private void checkUpgrade() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SwitchLogger.d(TAG, "delay to check upgrade---------------------------");
				_mainLogic.checkUpgrade();
			}
		}, 1000);
	}
	
	/**
	 * Requests backend config types 1 to 4 after 4 s; only type 1 is used, cast to BackendCfgMix,
	 * to load the chat keyword list and tip into TalkWordChecker. Every failure is ignored.
	 */
	private void initAppGlobal() {
		_handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				BackendCfgCenter cfgCenter = BackendCfgCenter.getInstance(MainActivity.this);
				
				cfgCenter.get(1, new BackendCfgCenter.Callback() {

					@Override
					public void onSucc(int srcType, IBackendCfg cfg) {
						BackendCfgMix.Chat chat = ((BackendCfgMix)cfg).getChat();
						TalkWordChecker.instance().init(chat.keyWord, chat.tip);
					}

					@Override
					public void onFail(int error) {					
					}
				});
				
				cfgCenter.get(2, new BackendCfgCenter.Callback() {

					@Override
					public void onSucc(int srcType, IBackendCfg cfg) {
						
					}

					@Override
					public void onFail(int error) {						
					}
					
				});
				
				cfgCenter.get(3, new BackendCfgCenter.Callback() {

					@Override
					public void onSucc(int srcType, IBackendCfg cfg) {
						
					}

					@Override
					public void onFail(int error) {						
					}
					
				});
				
				cfgCenter.get(4, new BackendCfgCenter.Callback() {

					@Override
					public void onSucc(int srcType, IBackendCfg cfg) {
						
					}

					@Override
					public void onFail(int error) {						
					}
					
				});
			}
		}, 4000);
	}

	/**
	 * State 1 always becomes 2; state 3 becomes 4 only when logged in; any other value is left as
	 * is.
	 */
	private void checkAppState() {
		int state = AppState.get(this);
		
		if (1 == state) {
			AppState.put(this, 2);
		} else if (3 == state) {			
			if (_loginBusiness.isLogon()) {
				AppState.put(this, 4);
			}
		}		
	}

	@Override
	protected void onDestroy() {
		// Stores online time 0, cancels message polling, stops location, unregisters the observer,
		// ends the session and closes adverts, all before super.onDestroy.
		_mainLogic.saveOnlineTime(this,0);
		MessageData.instance().cancel();
		LocationManager.getInstance().stop();
		PublishCenter.getInstance().unregister(this);
		ReportClient.reportSessionEnd(this);
		AdvertPlayCenter.closeAll();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		_mainLogic.setActivityPause(false);
		updateCoreConfig();
		// 返回应用的上报
		if (!isFirstReporReturnAppTag) {
			ReportDeviceInfo.initDeviceInfo().reportDeviceInfo(this,"return_app");
		}
		
		if (isFirstReporReturnAppTag) {
			isFirstReporReturnAppTag = false;
		}
		
		// Logged-out users get their message data cleared before each poll.
		if(!_loginBusiness.isLogon())
			MessageData.instance().clear();
		MessageData.instance().getDataPoll(this);
		
		// Intent routing runs before super.onResume; the push-click check runs after it.
		intentDispatch();		
		super.onResume();
		xgNotify();
		
		if (!isInitAppEnterRequest) {
			initAppEnterRequest();
		}
		
		// Restores the red dot when a failed-publish flag is still stored.
		if (SharedPerferencesUtils.initPerferencesUtils(getApplicationContext()).getThreadsFailed()
				&& mineTipTextView.getVisibility() != View.VISIBLE) {
			mineTipTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The Handler without arguments binds to the main thread's looper, so handleMessage runs on
	 * the UI thread.
	 */
	private void initAppEnterRequest() {
		AppEnterRequesterManager manager = new AppEnterRequesterManager(this.getApplicationContext());
		manager.registerAll(new Handler(){
			private boolean isBgRequestDone = false;
			private boolean isMedalRequestDone = false;
			@Override
			public void handleMessage(Message msg) {
				// Any message marks the requests as registered, so later resumes don't register
				// them again.
				MainActivity.this.isInitAppEnterRequest = true;
				super.handleMessage(msg);
				switch (msg.what) {
				// Message 532 stores the refresh time and refreshes the Mine badge only if 4884
				// has already arrived; 4884 refreshes it whenever it arrives.
				case 532:
					AppEnterRequesterManager.getStorage(MainActivity.this.getApplicationContext())
						.setRefreshTime(System.currentTimeMillis());
					isBgRequestDone = true;
					if (isBgRequestDone && isMedalRequestDone) {
						MainActivity.this.initMineTipsView();
					}
					break;
				case 4884:
					isMedalRequestDone = true;
					if (isMedalRequestDone) {
						MainActivity.this.initMineTipsView();
					}
				}
			}
		});
	}
	
	private void xgNotify() {
		// Gets the push-click result from the push library; the custom content must be JSON whose
		// link field goes to link().
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (click != null) {
			String content = click.getCustomContent();
			if (content == null || content.length() == 0) {
				return;
			}
			String link = "";
			try {
				JSONObject json = new JSONObject(content);
				// optString gives "" when link is missing, which link() ignores; bad JSON is
				// printed and skipped.
				link = json.optString("link");
				link(link);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onPause() {
		_mainLogic.setActivityPause(true);
		super.onPause();
		// Global instances are destroyed only when the activity is really finishing, not on an
		// ordinary pause.
		if (isFinishing()) {
			SwitchLogger.d(TAG, "mainActivity is going to finish");
			InstanceManager.destroyGlobalInstance();
		}
		XGPushManager.onActivityStoped(this);
	}
	
	
	/**
	 * Example: 150 shows "99+" with the wide background, 5 shows "5", and 0 or a negative number
	 * hides the badge.
	 */
	public void setMsgTabNewNum(int num) {
		msgTipTextView.setVisibility(View.VISIBLE);
		if (num > 99) { // 大于99
			msgTipTextView.setBackgroundResource(R.drawable.mine_tab_message_top_tips_more);
			msgTipTextView.setText("99+"); 
		} else if (0 < num){ // 有提示数
			msgTipTextView.setBackgroundResource(R.drawable.mine_tab_msg_tips_bg);
			msgTipTextView.setText(String.valueOf(num));
		} else { // 清空
			msgTipTextView.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SwitchLogger.d(TAG, "onActivityResult,requestCode="+requestCode+",resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result goes to all four fragments whatever its request code, so each fragment must
		// ignore codes it didn't start.
		if (gmsFragment != null) {
			gmsFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mptFragment != null) {
			mptFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		if (findFragment != null) {
			findFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mineFragment != null) {
			mineFragment.onActivityResult(requestCode, resultCode, data);
		}
		
		// This request and result pair reopens the main screen through startToClearAfterLogout,
		// then finishes this instance.
		if (requestCode == 4097 && resultCode == 4098) {
			startToClearAfterLogout(this);
			finish();
		}
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {   	
    	SwitchLogger.d(TAG, "mainactivity, dispatchKeyEvent");
    	
    	// A menu key press toggles the menu dialog, creating it on first use, and is always
    	// consumed.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
    	{
    	     SwitchLogger.d(TAG, "mainactivity, click menu");
    	     if(_menuDialog != null) {
    	    	 if(_menuDialog._isVisible) {
    	    		 _menuDialog.dismiss();
    	    	 } else {
    	    		 _menuDialog.show();
    	    	 }
    	     } else {
    	    	 _menuDialog = new MenuDialog(this);
    	    	 _menuDialog.show();
    	     }
    	     return true;    	      
    	}
    	
    	if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
    		// GMS gets the back key first; if it doesn't use it, an open menu is dismissed, then
    		// GMS shows the exit dialog and any other tab returns to GMS.
    		if (!gmsFragment.dealBackKey()) {
    			if (_menuDialog != null && _menuDialog._isVisible) {
        			_menuDialog.dismiss();
        			return true;
        		}
        		
        		if (viewPager.getCurrentItem() == MAIN_INDEX_TAB_GMS) {
    				new ExitDialog(this).show();
        		} else {
        			switchToGmsTabAndTrigger();
        		}
    		}
    		// Back key presses are always consumed here, so the default back handling never sees
    		// them.
    		return true;
		}
    	
        return super.dispatchKeyEvent(event);
    }
    
	/**
	 * The from extra is checked first, and a handled case clears mIntent and returns before the
	 * gesture check at the end; otherwise a data URI is routed.
	 */
	private void intentDispatch() {
		if (null != mIntent) {
			String from = mIntent.getStringExtra("from");
			
			if (!TextUtils.isEmpty(from)) {
				if (from.equals("login_state_invalid")) {
					_mainLogic.showLogoutDialog();
					mIntent = null;
					return;
				} else if (from.equals("push")) {
					String link = mIntent.getStringExtra("link");
					boolean showGuesture = mIntent.getBooleanExtra("show_guesture", false);
					link(link);
					if(showGuesture) {
						_mainLogic.showGuesture();
					}
					int pushType = mIntent.getIntExtra("type", -1);
					_mainLogic.reportPushClick(pushType);
					mIntent = null;
					return;
				} else if (from.equals("call_friend")) {
					String topicGroupId = mIntent.getStringExtra("group_id");
					_mainLogic.gotoGroupTalkActivity(topicGroupId);
					mIntent = null;
					return;
				}
			}
			
			Uri uri = mIntent.getData();
			SwitchLogger.d("webEnterDispatch", "uri = " + uri);
			if (uri != null) {	
				// Every URI whose host is not app goes to LinkFactory; either way the gesture lock
				// may show afterwards.
				if(!uri.getHost().equals("app")){
					LinkFactory.execute(this, uri.toString());
				}
				if(GuestureCreateActivity.isOpenGuesture(this)) {
					_mainLogic.showGuesture();
				}
				mIntent = null;
				return;
			}
		}
		
		// Reached when there is no intent or it matched nothing. The pending check is marked shown
		// before the isRunning test, so it is used up even if the gesture screen is already open.
		if(GuestureCreateActivity.isNeedShowCheck(this)){
			GuestureCreateActivity.hasShowedCheck(this);
			
			if(GuestureCreateActivity.isRunning) {
				return;
			}
			if(GuestureCreateActivity.isOpenGuesture(this)) {
				_mainLogic.showGuesture();
			}			
		}
		
	}
	
	/**
	 * Empty and upgrade links are ignored, tab links only switch pages, and chat-list links switch
	 * to Messages and then run through LinkFactory.
	 */
	private void link(String uri) {
		if(TextUtils.isEmpty(uri)){
			return;
		}
		if("gmq://upgrade".equals(uri)){
			return;
		}
		if(selectedTab(uri)){
			return;
		}
		if(uri.startsWith("gmq://chat_list")){
			setCurrentPage(MAIN_INDEX_TAB_MSG);
		}
		LinkFactory.execute(this, uri);
	}
	
	/**
	 * The Find tab needs an exact match, the GMS tab only a prefix match.
	 */
	private boolean selectedTab(String uri){
		if(uri.equals("gmq://tab_find")){
			setCurrentPage(MAIN_INDEX_TAB_FIND);
			return true;
		}else if(uri.startsWith("gmq://tab_gms")){
			setCurrentPage(MAIN_INDEX_TAB_GMS);
			return true;
		}
		return false;
	}
	/**
	 * 更新核心配置信息，只需要更新一次即可
	 */
	private void updateCoreConfig(){
		SwitchLogger.e(TAG, "update core config");
		if(hasUpdateCoreConfig){
			SwitchLogger.i(TAG,"core config updated");
			return;
		}
		
		// Returning without setting the flag means the next resume tries again.
		if(!NetUtil.isConnected(this)){
			SwitchLogger.e(TAG,"update core config : network isnot connected!");
			return;
		}
		
		final String[] hosts = ServerCfg.HOST_CORE_CONFIG;
		Runnable updateCoreRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Hosts in HOST_CORE_CONFIG are tried in order on the new thread; an exception, a
				// nonzero ret or a failed save moves on to the next host.
				for(int i = 0; i < hosts.length; i++){
					String url = "http://" + hosts[i] + "/mobi/v1/config/hosts_get.json";
					String resultJson = "";
					try {
						resultJson = GmqHttpUtil.postDirect(url, null);
						JSONObject result = new JSONObject(resultJson);
						if(result.getInt("ret") == 0){
							JSONObject data = result.getJSONObject("data");
							if (data.has("http_transport")) {
								String httpTrans = data.getString("http_transport");
								// http_transport wns selects connect type 2, any other value type
								// 1, and a missing key leaves the type unchanged.
								if (httpTrans.equals("wns") ) {
									GmqHttpUtil.setConnectType(2);
								} else {
									GmqHttpUtil.setConnectType(1);
								}
							}
							
							String restHost = data.getJSONObject("hosts").getString("rest");
							String cdnHost = data.getJSONObject("hosts").getString("cdn");
							String chatHost = data.getJSONObject("hosts").getString("chat");
							int chatPort = data.getJSONObject("ports").getInt("chat");
							// The flag is set and the loop stops only when ServerCfg.saveHost
							// succeeds.
							boolean isSuc = ServerCfg.saveHost(MainActivity.this,restHost,cdnHost,chatHost,chatPort);
							if(isSuc){
								hasUpdateCoreConfig = true;
								SwitchLogger.e(TAG, "update core config success!");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		
		Thread thread = new Thread(updateCoreRunnable);
		thread.start();
	}
	
	// 显示引导层，点击后隐藏
	public void showGuideView(int viewId) {
		// The stub is inflated only on the first call; later calls reuse the same container.
		if (null == guideLayout) {
			View view = guideViewStub.inflate();
			guideLayout = (RelativeLayout) view.findViewById(R.id.main_guide_layout);
		}
		
		View layout = LayoutInflater.from(this).inflate(viewId, guideLayout, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		// Old guide content is removed, so only one guide shows at a time.
		guideLayout.removeAllViews();
		guideLayout.addView(layout);
		guideLayout.setVisibility(View.VISIBLE);
		// A click hides the overlay and drops the listener; the next showGuideView shows it again
		// and sets the listener afresh.
		guideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				v.setOnClickListener(null);
			}
		});
	}
	
	
	
	
	
///////////////////////////////////////////////////////////////////////////////////
// mine tab 小红点
	@Override
	public void onCreate(ThreadsEntity entity) {}

	/**
	 * Progress and creation events don't affect the badge.
	 */
	@Override
	public void onProgress(String threadsId, int progress) {}

	@Override
	public void onSuccess(String threadsId, PostItemBaseEntity entity) {
		this.hideMineTipWhenThreadsFailed();
	}

	@Override
	public void onFailed(ThreadsEntity entity) {
		// Threads of type 6 never raise the badge.
		if (entity.getThreadsType() == 6) {
			return;
		}
		// On the Mine page itself the badge and stored flag are left unset.
		int currentItem = viewPager.getCurrentItem();
		if (currentItem != MAIN_INDEX_TAB_MINE) {
			mineTipTextView.setVisibility(View.VISIBLE);
			SharedPerferencesUtils.initPerferencesUtils(getApplicationContext()).setThreadsFailed(true);
		}
	}

	@Override
	public void onDelete(ThreadsEntity entity) {
		this.hideMineTipWhenThreadsFailed();
	}
	
	/**
	 * Acts only while the badge is visible, and hides it only when MainLogic says it should.
	 */
	private void hideMineTipWhenThreadsFailed() {
		if (mineTipTextView.getVisibility() != View.VISIBLE) {
			return;
		}
		
		if (_mainLogic.hideMineTipWhenThreadsFailed()) {
			mineTipTextView.setVisibility(View.GONE);		
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP clears activities stacked above MainActivity, and start_type 2 is
	 * what initData reads to show the login dialog on a fresh start.
	 */
	public static void startToClearAfterLogout(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("start_type", 2);
		context.startActivity(intent);
	}

}
