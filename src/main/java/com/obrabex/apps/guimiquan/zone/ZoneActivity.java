/*
 * Shows another user's profile page: a header filled from a fetched ZoneEntity and, below it, a
 * paged list of that user's records. onCreate reads userId and from out of the Intent, then
 * getInfoData requests the profile. On success, getInfoSuccess stores zoneEntity, fills the header
 * through setView, and initRecord wires up the list, adapter, scroll effects and paging before the
 * first record load. Click handlers that read zoneEntity, datas or recordPersonLogic are
 * registered only after those fields are set. Leaving through the back key or the left title
 * button returns activityResultBundle as the result with RESULT_OK.
 */
package com.obrabex.apps.guimiquan.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.homeinfo.ZoneMineHeadBarDynamicAlpha;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordAdapter;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordPersonLogic;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.FansActivity;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.FocusUsersActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.live.list.LiveListActivity;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.ZoneMinePageDataTipsLogic;
import com.obrabex.apps.guimiquan.mine.ZoneMineStatusBarDynamicColor;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneAddFriendDialog;
import com.obrabex.apps.guimiquan.zone.dialog.ZoneOverFlowDialog;
import com.obrabex.apps.guimiquan.zone.logic.AddFocusLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneActivity extends BaseActivity {
	
	protected static final String TAG = "ZoneActivity";
	
	/**
	 * Built in initRecordDataAndAdapter around the same datas list that recordPersonLogic and the
	 * page-tips logic receive, so all three work on one item list.
	 */
	private RecordAdapter adapter;
	
	private ScrollListView scrollListView;
	/**
	 * Stays null until the profile loads; the item-click and paging handlers check it before use.
	 */
	private List<UserActiveItemEntity<BaseItemEntity>> datas;
	/**
	 * Drives the full-page loading, error and blacklist states. It stays null if its constructor
	 * throws in initDataTips, and every use checks for that.
	 */
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	/**
	 * The profile owner's uid from extra "userId"; stays null when the activity has no Intent.
	 */
	private String userId;

	/**
	 * Re-read from the login account on each getInfoData call and compared with userId to detect
	 * the user's own profile.
	 */
	private String myUid;

	/**
	 * Passed to ZoneOverFlowDialog and returned as result extras by end(), so anything the dialog
	 * puts in it reaches the caller.
	 */
	private Bundle activityResultBundle = new Bundle();
	
	/**
	 * The two assistant uids open AssistantIndexActivity with only "assistant_source_key" set to
	 * 1, which drops from; any other uid opens this activity with "userId" and "from". uid must be
	 * non-null because equals is called on it.
	 */
	private static Intent initZoneIntent(Context context, String uid, int from){
		Intent intent = new Intent();
		//两个特殊uid跳转到小蜜页
		if(uid.equals(GmqConst.GMQ_ASSISTANT_ID) || uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
			intent.setClass(context, AssistantIndexActivity.class);
			intent.putExtra("assistant_source_key", 1);
		}else{
			intent.setClass(context, ZoneActivity.class);
			intent.putExtra("userId", uid);
			intent.putExtra("from", from);
		}
		return intent;
	}
	
	/**
	 * result is a status the caller has already obtained: any nonzero value shows the blacklist
	 * tip and returns false without navigating; only 0 starts the page and returns true.
	 */
	public static boolean startActivityToZoneMain(Context context, String uid, int from, int result){
		if(result != 0){
			GmqTip.show(context, R.string.activity_blacklist_tips);
			return false;
		}
		
		context.startActivity(initZoneIntent(context, uid, from));
		
		return true;
	}
	
	/**
	 * Same check as startActivityToZoneMain, but starts for a result with the given request code,
	 * so the caller later receives the bundle that end() sets.
	 */
	public static boolean startActivityToZoneMainForResult(Activity activity, String uid, int from, int result, int request){
		if(result != 0){
			GmqTip.show(activity, R.string.activity_blacklist_tips);
			return false;
		}
		
		activity.startActivityForResult(initZoneIntent(activity, uid, from), request);
		
		return true;
	}
	
	/**
	 * Null until the first successful load. The focus and add-friend callbacks flip hasFocused and
	 * isWaiting on this object in place, so later renders and clicks see the new state.
	 */
	private ZoneEntity zoneEntity;
	private ZoneLogic logic;
	private TextView titleTxt;
	private ImageView titleVipTagImg;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private View listHeadView;
	
	/**
	 * Copied from entity.requestLeft while parsing; addFriend refuses when it is 0 or less.
	 */
	private int addFriendLeftTime;
	
	private RecordPersonLogic recordPersonLogic;
	/**
	 * Caller source from extra "from", default 0. It selects the events in reportMta, and value 1
	 * makes the talk action finish this page instead of opening a chat.
	 */
	private int from;
	
	private ZoneHeadView zoneHeadView;
	private View titleLayout;
	
	/**
	 * Created only in setView after data arrives; the right-button handler checks for null, so
	 * taps before loading do nothing.
	 */
	private ZoneOverFlowDialog zoneOverFlowDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getIntentData must set userId before the request, and initView must find
		// scrollListView and the tips view before getInfoData's showLoadingView touches them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone);
		
		getIntentData();
		
		logic = new ZoneLogic(this);
		
		initView();
		
		getInfoData();
	}

	@Override
	protected void setStatusBarColor() {
		StatusBarUtil.setColor(this, Color.BLACK);
	}

	/**
	 * The right button starts INVISIBLE and the title empty until setView fills them. All three
	 * title controls share one ZoneClickListener that dispatches by view id.
	 */
	private void initView() {
		ZoneClickListener zoneClickListener = new ZoneClickListener();
		
		LayoutInflater lf = LayoutInflater.from(this);
		// Inflated without a parent because initRecord later adds it as a list header.
		listHeadView = lf.inflate(R.layout.adapter_zone_activity_head, null);
		zoneHeadView = new ZoneHeadView(listHeadView);
		
		titleLayout = findViewById(R.id.activity_zone_title_layout);
		
		leftBtn = (ImageButton) this.findViewById(R.id.activity_zone_title_left_btn);
		leftBtn.setOnClickListener(zoneClickListener);
		leftBtn.setImageResource(R.drawable.public_bg_back_selector);
		
		rightBtn = (ImageButton) this.findViewById(R.id.activity_zone_title_right_btn);
		rightBtn.setOnClickListener(zoneClickListener);
		rightBtn.setVisibility(View.INVISIBLE);
		
		titleTxt = (TextView) findViewById(R.id.activity_zone_title_txt);
		titleTxt.setText("");
		titleTxt.setOnClickListener(zoneClickListener);
		
		titleVipTagImg = (ImageView) findViewById(R.id.activity_zone_title_v_tag_img);
		
		initDataTips();
		
		scrollListView = (ScrollListView) findViewById(R.id.activity_zone_list);
	}
	
	private void initDataTips() {
		View dataTipsView = findViewById(R.id.activity_zone_data_tips);
		// A constructor failure is printed and swallowed, leaving pageDataTipsViewBusiness null.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				
				@Override
				public void onAction() {
					// Retrying from the error view repeats the whole profile load.
					getInfoData();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getIntentData(){
		Intent intent = this.getIntent();
		// Without an Intent, userId keeps null and from keeps 0.
		if(intent == null){
			return;
		}
		userId = intent.getStringExtra("userId");
		from = intent.getIntExtra("from", 0);
		
	}
	
	private void getInfoData(){
		myUid = LoginBusiness.getInstance().getAccount().getUid();

		showLoadingView();
		
		// doParse builds the entity and onSuccess receives what it returns. In onError, code 28
		// shows the blacklist null view, code 1 closes the page, and any other code shows the
		// error view plus a toast.
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				getInfoSuccess((ZoneEntity)data);
			}
			
			@Override
			public void onError(int errorCode) {
				if (28 == errorCode) {
					showUserInBlack();
				} else 	if (1 == errorCode) {
					finish();
				} else {
					showErrorView();
					Tip.show(ZoneActivity.this, R.string.data_tips_get_error_content);
				}
			}
			
			@Override
			public Object doParse(JSONObject dataJsonObj) throws JSONException {
				ZoneEntity entity = ZoneEntity.parseZoneEntity(dataJsonObj);
				// The uid comes from this page's userId, not from the response, so later
				// navigation by zoneEntity.uid uses the requested id.
				entity.uid = userId;
				// Saved here so addFriend can check the remaining count later without another
				// request.
				addFriendLeftTime = entity.requestLeft;
				return entity;
			}
		};
		new ZoneDataMaker().getZoneInfo(this, userId, callback);
	}
	
	/**
	 * initRecord must run before getData because it creates recordPersonLogic; setView runs first
	 * so the header is filled before it is attached to the list.
	 */
	private void getInfoSuccess(ZoneEntity entity){
		zoneEntity = entity;
		showDataView();
		setView();
		initRecord();
		recordPersonLogic.getData(true,true);
	}
	
	/**
	 * Builds the record list. minHeight is the full screen height handed to
	 * ZoneMinePageDataTipsLogic. The name given to RecordPersonLogic is the remark name when it is
	 * non-empty, otherwise the plain name: name "A" with remark "" gives "A", with remark "B"
	 * gives "B".
	 */
	private void initRecord(){
		initRecordDataAndAdapter();
		int minHeight = DeviceInfo.getScreenHeight(this);
		// The list is passed as parent only for layout params (attach is false); the view is added
		// as a header further down.
		View dataTipsView = LayoutInflater.from(this).inflate(R.layout.activity_zone_mine_data_tips, scrollListView.getRefreshableView(), false);
		IPageDataTipsLogic pageDataTipsLogic = new ZoneMinePageDataTipsLogic(scrollListView,dataTipsView,minHeight,datas,adapter);

		String nameString = zoneEntity.name;
		if(!TextUtils.isEmpty(zoneEntity.reMarkName)){
			nameString = zoneEntity.reMarkName;
		}
		recordPersonLogic = new RecordPersonLogic(ZoneActivity.this, scrollListView, adapter, datas, pageDataTipsLogic, userId, nameString,
				RecordPersonLogic.RelationEntity.createRelationEntity(zoneEntity.isMyFriend, zoneEntity.hasFocused, zoneEntity.isHideFriendActive));
		// If the record tips view cannot be built, the error is printed and the list works without
		// it.
		try {
			PageDataTipsViewBusiness dataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
			recordPersonLogic.initDataTips(dataTipsViewBusiness);
			pageDataTipsLogic.setPageDataTipsViewBusiness(dataTipsViewBusiness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
				// clickedPosition counts the header views, which are listHeadView and
				// dataTipsView. With 2 headers, a click at 2 maps to datas index 0, and clicks on
				// a header give a negative index and are ignored.
				int headerViewCount = scrollListView.getRefreshableView().getHeaderViewsCount(); 
				int position = clickedPosition - headerViewCount;
				if(position < 0 || position >= datas.size()){
					return;
				}
				if(datas == null || datas.isEmpty()){
					return;
				}
				recordPersonLogic.onItemClick(position);
			}
		});
		
		// Only the bottom action pages; onTopAction is empty. Paging is skipped while the list is
		// empty, so the first page comes only from getInfoSuccess.
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){

			@Override
			public void onTopAction() {}

			@Override
			public void onBottomAction() {
				if(datas == null || datas.isEmpty()){
					return;
				}
				recordPersonLogic.getData(false, false);
			}
		});
		
		// Headers are added before setAdapter, and in this order, so the profile header sits above
		// the tips view.
		scrollListView.getRefreshableView().addHeaderView(listHeadView);
		scrollListView.getRefreshableView().addHeaderView(dataTipsView);
		scrollListView.getRefreshableView().setAdapter(adapter);
		
		// Both effects map scroll offsets from 0 up to the height of the header's decorate
		// background image.
		final ZoneMineHeadBarDynamicAlpha dynamicAlphaLogic = new ZoneMineHeadBarDynamicAlpha(
				ZoneActivity.this, titleLayout, 0,zoneHeadView.getDecorateBgImg().getLayoutParams().height);
		final ZoneMineStatusBarDynamicColor statusBarDynamicColor = new ZoneMineStatusBarDynamicColor(
				ZoneActivity.this, 0, zoneHeadView.getDecorateBgImg().getLayoutParams().height);
		
		scrollListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(null == view){
					return;
				}
				// While the first row, the profile header, is visible, scrollY is how far its top
				// sits above the list top: top at -120 gives scrollY 120. Once it scrolls away,
				// only the title bar is moved to its end state.
				if(0 == firstVisibleItem){
					View childView = view.getChildAt(0);
					if(null != childView){
						int scrollY = -childView.getTop();
						dynamicAlphaLogic.anim(scrollY);
						statusBarDynamicColor.anim(scrollY);
					}
				}else{
					dynamicAlphaLogic.animToEnd();
				}
			}
			
		});
	}

	/**
	 * The onDelete callback reads recordPersonLogic when it is called, not when it is created, so
	 * it can use the instance that initRecord assigns after this method returns.
	 */
	private void initRecordDataAndAdapter(){
		datas = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();
		adapter = new RecordAdapter(ZoneActivity.this, datas, new RecordAdapter.Callback() {
			@Override
			public boolean onDelete(UserActiveItemEntity<BaseItemEntity> itemEntity, int position) {
				return recordPersonLogic.isShowTipsWhenDeletd(itemEntity);
			}

		});
		adapter.setFrom(0);
	}
	
	/**
	 * Fills the header and title. The right button is visible only on another user's profile while
	 * logged in. With a null entity it shows the error view and skips all rendering.
	 */
	public void setView(){
		if (myUid.equals(userId)) {
			rightBtn.setVisibility(View.INVISIBLE);
		}else{
			if (LoginBusiness.getInstance().isLogon()) {
				rightBtn.setVisibility(View.VISIBLE);
			} else {
				rightBtn.setVisibility(View.INVISIBLE);
			}
		}
		
		if(zoneEntity == null){
			showErrorView();
			return;
		}else{
			// A non-empty remark name takes priority over the user's own name in the title.
			if (zoneEntity.reMarkName != null && !zoneEntity.reMarkName.equals("")) {
				titleTxt.setVisibility(View.VISIBLE);
				titleTxt.setText(zoneEntity.reMarkName);
			}else{
				titleTxt.setText(zoneEntity.name);
			}
			
			if (zoneEntity.hasMitangMadel) {
				titleVipTagImg.setVisibility(View.VISIBLE);
				titleVipTagImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MineFacade.startMineMiTangMedal((Activity)ZoneActivity.this);
					}
				});
			}else{
				titleVipTagImg.setVisibility(View.GONE);
				titleVipTagImg.setOnClickListener(null);
			}
			
			// friendActionClick checks these same flags in the same order (friend, waiting,
			// refuse) when the action is tapped.
			zoneHeadView.renderActionView(zoneEntity.isMyFriend, zoneEntity.isWaiting, zoneEntity.isRefuseFriend);
			
			zoneHeadView.renderUserIcon(zoneEntity.iconOri);
			zoneHeadView.renderLevelIcon(zoneEntity.level);
			zoneHeadView.renderGmId(zoneEntity.gmId);
			zoneHeadView.renderAge(zoneEntity.age);
			zoneHeadView.renderConstellation(zoneEntity.birth);
			zoneHeadView.renderIsOnline(zoneEntity.isUseOnline);
			zoneHeadView.renderLocation(zoneEntity.locationEntity);
			zoneHeadView.renderScore(zoneEntity.coin);
			zoneHeadView.renderSignDay(zoneEntity.signCnt);
			zoneHeadView.renderMedalNum(zoneEntity.userMedalCnt);
			// Rebuilt on each setView call so it holds the current entity and the shared result
			// bundle.
			zoneOverFlowDialog = new ZoneOverFlowDialog((Activity)ZoneActivity.this, zoneEntity, rightBtn, activityResultBundle);
			zoneHeadView.renderBackground(zoneEntity.backgroundIcon);
			zoneHeadView.renderStatusLabel(zoneEntity.stateLabels);
			zoneHeadView.renderIdentityAndInterestLabel(zoneEntity);
			zoneHeadView.renderReceiveLike(zoneEntity.receivLikeCnt);
			zoneHeadView.renderHerLivePlay(zoneEntity.isLiveMater, zoneEntity.isLivePlaying, new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					LiveListActivity.start(v.getContext(), zoneEntity.uid);
				}
			});
			zoneHeadView.renderFansCnt(zoneEntity.fansCnt, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FansActivity.start(v.getContext(), userId);
				}
			});
			zoneHeadView.renderFocusCnt(zoneEntity.focusCnt, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FocusUsersActivity.start(v.getContext(), userId);
				}
			});
			zoneHeadView.renderIsFriendActiveSecret(zoneEntity.isHideFriendActive, zoneEntity.isMyFriend);
			
			zoneHeadView.renderFocusBtn(zoneEntity.isMyFriend, zoneEntity.hasFocused);
			
			//关注逻辑
			zoneHeadView.renderFocusClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					if (zoneEntity == null) {
						return;
					}
					final Context context = v.getContext();
					LoginBusiness lb = LoginBusiness.getInstance();
					if (lb.isLogon()) {
						AddFocusLogic.clickFocus(context,
								userId, 
								zoneEntity.isMyFriend, 
								zoneEntity.hasFocused, 
								zoneEntity.isInHisBlackList,
								zoneEntity.isInMyBlackList, 
								new AddFocusLogic.FocusRequestCallback() {
									@Override
									public void onSucc(boolean isMyFans) {
										if (zoneEntity.hasFocused) {
											Tip.show(context, "已取消关注~");
										} else {
											Tip.show(context, "关注成功~");
											// 关注
											ReportClient.report(context, "follow_request_send", "source", "zone");
										}
										zoneEntity.hasFocused = !zoneEntity.hasFocused;
										zoneHeadView.renderFocusBtn(zoneEntity.isMyFriend, zoneEntity.hasFocused);
										recordPersonLogic.setRelationEntity(RecordPersonLogic.RelationEntity.createRelationEntity(
												zoneEntity.isMyFriend, zoneEntity.hasFocused, zoneEntity.isHideFriendActive));
									}
									
									@Override
									public void onFail(int errorCode) {
										GmqTip.showWithRet(context, errorCode);
									}
						});
					} else {
						GmqLoginDialog.show((Activity)context, null);
					}
				}
			});
			
			zoneHeadView.renderZoneInfoClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ZoneLogic.gotoUserInfoActivity(ZoneActivity.this, zoneEntity);
				}
			});
			
			zoneHeadView.renderUserHeadIcon(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showHeadImgDialog();
				}
			});
			
			zoneHeadView.renderMedalClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ZoneLogic.goToMedalPersonActivity(ZoneActivity.this, zoneEntity.uid);
				}
			});
			
			zoneHeadView.renderScoreClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					logic.gotoHerScoreActivity(ZoneActivity.this, zoneEntity.uid);
				}
			});
			
			zoneHeadView.renderZoneTopicClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ZoneLogic.goToHerTopicsActivity(ZoneActivity.this, zoneEntity.uid, zoneEntity.name);
				}
			});
			
			zoneHeadView.renderActionClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					friendActionClick();
				}
			});
		}
	}
	//点击头像大图显示
	private void showHeadImgDialog() {
		MtaNewCfg.count(this, "v230_personalpictures_click");
		if (zoneEntity == null || zoneEntity.icon == null || ("").equals(zoneEntity.icon)) {
			return;
		}
		WebCache webCache = WebCacheCfg.getInstance().getWebCache(
				this,
				"type_cache_user_head_img");
		PictureBrowserDataEntity entity = new PictureBrowserDataEntity(zoneEntity.icon, zoneEntity.iconOri,
				zoneEntity.iconOri, 0,0, webCache,zoneEntity.name);
		LinkedList<PictureBrowserDataEntity> dataList = new LinkedList<PictureBrowserDataEntity>();
		dataList.add(entity);
		ImageViewerDialog dialog = new ImageViewerDialog.Builder(this, dataList, 0)
				.create();
		dialog.show();
	}
	
	/**
	 * Timestamp of the previous title tap, read and updated by doubleTitleClick.
	 */
	private long lastClickTime = 0L;
	
	/**
	 * Two title taps within 500 ms scroll to the top: taps at 1000 and 1400 differ by 400, so it
	 * scrolls; a next tap at 2000 differs by 600 and does not. lastClickTime updates on every tap,
	 * so a third quick tap also scrolls.
	 */
	private void doubleTitleClick(){
		long currentTime = System.currentTimeMillis();
		int times;
		long timeD = currentTime - lastClickTime;
		if(timeD > 500){
			times = 1;
		}else{
			times = 2;
		}
		
		lastClickTime = currentTime;
		if(2 == times){
			moveToTop();
		}
	}
	
	private void moveToTop(){
		GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
	}
	
	/**
	 * Checks in order: own profile gives a tip; from == 1 finishes this page; not a friend gives a
	 * tip; being in their blacklist gives a tip. Otherwise it opens TalkActivity with the friend's
	 * id, name and icon and the logged-in user's uid and icon. It reads the login account, so
	 * callers check login first.
	 */
	private void goToTalk(){
		LoginBusiness lb = LoginBusiness.getInstance();
		if(myUid.equals(userId)){
			Tip.show(ZoneActivity.this, R.string.zone_main_talk_to_self_tip);
			return;
		}
		
		if (from == 1) {
			finish();
			return;
		}
		
		if (!zoneEntity.isMyFriend) {
			Tip.show(ZoneActivity.this, R.string.zone_main_talk_when_not_friend);
			return;
		}
		
		if (zoneEntity.isInHisBlackList) {
			Tip.show(ZoneActivity.this, R.string.zone_main_talk_when_in_his_block_list);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(ZoneActivity.this, TalkActivity.class);
		intent.putExtra("friend_id", userId);
		if(zoneEntity != null){
			intent.putExtra("friend_name", zoneEntity.name);
		}
		intent.putExtra("friend_icon", zoneEntity.icon);
		intent.putExtra("logon_uid", lb.getAccount().getUid());
		intent.putExtra("logon_icon", MineInfoModel.instance().getIcon());
		startActivity(intent);
	}
	
	/**
	 * Swaps in the null state with its own icon and message; the list stays hidden from
	 * showLoadingView.
	 */
	private void showUserInBlack(){
		if(pageDataTipsViewBusiness == null){
			return;
		}
		pageDataTipsViewBusiness.setNullIcon(R.drawable.null_monsters);
		pageDataTipsViewBusiness.setNullTips("您查看的用户涉嫌违规已被管理员加入黑名单。");
		pageDataTipsViewBusiness.showNull();
	}
	
	/**
	 * Login is required, otherwise the login dialog opens. Priority: a friend leads to finish when
	 * from == 1, else goToTalk; a pending request or a refusal flag gives a tip; otherwise
	 * addFriend runs. onActivityResult also calls this.
	 */
	private void friendActionClick(){
		if(zoneEntity == null){
			return;
		}
		LoginBusiness lb = LoginBusiness.getInstance();
		if (lb.isLogon()) {
			if(zoneEntity.isMyFriend){
				if (from == 1) {
					finish();
				}else{
					goToTalk();
				}
			}else if(zoneEntity.isWaiting){
				Tip.show(ZoneActivity.this, "你已发送过蜜友请求了");
			}else if(zoneEntity.isRefuseFriend){
				Tip.show(ZoneActivity.this, "对方开启了拒绝添加蜜友功能");
			}else{
				addFriend();
			}
		} else {
			GmqLoginDialog.show(ZoneActivity.this, null);
		}
	}
	
	/**
	 * Guards run in order: IP-forbidden flag equal to 1, own profile, then no requests left. On
	 * success the entity is marked waiting, the action view is re-rendered and its click listener
	 * removed, so further taps do nothing until the page reloads. onFail does nothing.
	 */
	private void addFriend() {
		MineInfoModel model = MineInfoModel.instance();
		if (model.getIpForbidden() == 1) {
			GmqTip.show(this, R.string.user_ip_forbidden);
			return;
		}
		if (myUid.equals(userId)) {
			GmqTip.show(ZoneActivity.this, R.string.forbidden_to_add_self);
			return;
		}

		if (addFriendLeftTime <= 0) {
			GmqTip.show(this, R.string.activity_addfriend_times_not_enough);
			return;
		}

		MtaNewCfg.count(this, "v180_addgirls_click", "from_zone");// mta统计:
													// 加为蜜友请求
		new ZoneAddFriendDialog(this, zoneEntity.uid, 1,
				new ZoneAddFriendDialog.Callback() {

					@Override
					public void onSucc() {
						zoneEntity.isWaiting = true;
						zoneHeadView.renderActionView(zoneEntity.isMyFriend, zoneEntity.isWaiting, zoneEntity.isRefuseFriend);
						zoneHeadView.renderActionClick(null);
					}

					@Override
					public void onFail(int errorCode) {
						
					}
		}).show();
	}
	
	private class ZoneClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_zone_title_left_btn:
				// Goes through end() rather than finish() so the caller gets the result bundle.
				end();
				break;
			case R.id.activity_zone_title_right_btn:
				MtaNewCfg.count(ZoneActivity.this, "v180_homepage_tab", "tab_more");
				if(zoneOverFlowDialog != null){
					zoneOverFlowDialog.show();
				}
				break;
			case R.id.activity_zone_title_txt:
				doubleTitleClick();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Each of the three view states toggles list visibility; with a null tips view, only the list
	 * changes.
	 */
	private void showLoadingView(){
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void showDataView(){
		scrollListView.setVisibility(View.VISIBLE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showErrorView(){
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showError();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including returns from child screens, so page views are counted
		// each time.
		reportMta();
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// recordPersonLogic is null until the profile loads, so results that arrive earlier skip
		// it.
		if(recordPersonLogic != null){
			recordPersonLogic.onActivityResultLogic(requestCode,resultCode,data);
		}
		// Request code 6037 with RESULT_OK repeats the friend action.
		if(requestCode == 6037 && resultCode == RESULT_OK){
			friendActionClick();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is routed through end() so the caller gets the result bundle; returning true
		// consumes the key.
		case KeyEvent.KEYCODE_BACK:
			end();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * activityResultBundle is always returned with RESULT_OK, even when nothing was written to it.
	 */
	private void end(){
		Intent intent = new Intent();
		intent.putExtras(activityResultBundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Always reports "profile" and the base page view, then adds events by from. Values 2, 3 and
	 * 11 send both kinds, 1 and 4 to 10 only count, and 12 and 13 only report. 0 and unknown
	 * values add nothing.
	 */
	private void reportMta() {
		ReportClient.report(this, "profile");
		MtaNewCfg.count(this, "v180_allProfile_pv");// profile页pv
		switch (from) {
		case 2:
			ReportClient.report(this, "profile_click", "source", "article_detail");
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_postDetail_pv");// mta: 帖子详情名称页pv
			break;
		case 3:
			ReportClient.report(this, "profile_click", "source", "article_list");
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_postList_pv");// mta: 帖子列表名称页pv
			break;
		case 4:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_topicDetail_pv");// mta: 话题详情名称页pv
			break;
		case 5:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_topic_careList_pv");// mta: 同城爱去名称页pv
			break;
		case 6:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_favList_pv");// mta: 我的陌蜜名称页pv
			break;
		case 7:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_girlsList_pv");// mta: 陌蜜名称页pv
			break;
		case 8:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_nearGirls_pv");// mta: 嗅一嗅妹子名称页pv
			break;
		case 9:
			// 找妹子
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_searchGirls_pv");// mta: 找妹子名称页pv
			break;
		case 10:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_v190_myNews_pv");// mta: 我的消息名称页pv
			break;
		case 1:
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_chat_pv");// mta: 我的聊天名称页pv
			break;
		case 11:
			ReportClient.report(this, "profile_click", "source", "mine_settings");
			MtaNewCfg.count(this, "v180_allProfile_pv",
					"v190_myDuiwai_pv");// mta: 我的对外名称页pv
			break;
		case 12:
			ReportClient.report(this, "profile_click", "source", "friend_request");
			break;
		case 13:
			ReportClient.report(this, "profile_click", "source", "article_reply");
			break;
		default:
			break;
		}
	}
}
