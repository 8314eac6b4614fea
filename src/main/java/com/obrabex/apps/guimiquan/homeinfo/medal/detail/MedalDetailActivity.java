/*
 * Shows one medal's details and lets the user claim its reward. The medal comes either from a
 * server request, when the intent carries both "id" and "uid", or from a serialized "data" extra.
 * setData then picks a display path from the entry point ("from"), the medal type, its got status
 * and its reward status. Claiming a reward calls the server and adds the coins to the shared
 * MineInfoModel total. Game medals instead open a link and wait for a package-installed broadcast
 * whose package name equals the medal's extra; the receiver is registered from setData and
 * unregistered in onDestroy.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.homeinfo.medal.MedalEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalDetailActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Maps medal type to a format string resource for the tip text; setTipTxt leaves the tip
	 * unchanged for types with no entry here.
	 */
	private static final SparseIntArray TYPE_MAP_TIP_TXT_ID = new SparseIntArray(19);
	/**
	 * Maps medal type to a limit string resource; types with no entry keep the limit view hidden.
	 */
	private static final SparseIntArray TYPE_MAP_LIMIT_TXT_ID;
	
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private RelativeLayout medalLayout;
	private TextView medalNameTxt;
	private TextView medalDescTxt;
	private TextView medalTipTxt;
	private ImageView medalImg;
	private TextView medalLabelTxt;
	private Button medalRewardBtn;
	private ImageButton backBtn;
	private TextView headTitleTxt;
	private MedalEntity medalEntity;
	private MedalLogic logic;
	/**
	 * True when the activity is recreated from saved state; checkGameMedalIfNeed uses it to
	 * re-check installation, so a package installed while no receiver was registered is still
	 * detected.
	 */
	private boolean isRebuild = false;
	private AppInstalledReceiver receiver;
	/**
	 * Also picks the label sent by reportMta; values other than 0 and 1 report nothing and skip
	 * both display branches in setData.
	 */
	private int from;	//0: own medal page ("my"), 1: homepage
	
	static {
		TYPE_MAP_TIP_TXT_ID.put(2, R.string.guimishuo_map_type_2);
		TYPE_MAP_TIP_TXT_ID.put(3, R.string.guimishuo_map_type_3);
		TYPE_MAP_TIP_TXT_ID.put(4, R.string.guimishuo_map_type_4);
		TYPE_MAP_TIP_TXT_ID.put(5, R.string.guimishuo_map_type_5);
		TYPE_MAP_TIP_TXT_ID.put(6, R.string.guimishuo_map_type_6);
		TYPE_MAP_TIP_TXT_ID.put(7, R.string.guimishuo_map_type_7);
		TYPE_MAP_TIP_TXT_ID.put(8, R.string.guimishuo_map_type_8);
		TYPE_MAP_TIP_TXT_ID.put(9, R.string.guimishuo_map_type_9);
		TYPE_MAP_TIP_TXT_ID.put(11, R.string.guimishuo_map_type_11);
		TYPE_MAP_TIP_TXT_ID.put(17, R.string.gmsstar_medal_tips);
	}
	
	static {
		TYPE_MAP_LIMIT_TXT_ID = new SparseIntArray();
		TYPE_MAP_LIMIT_TXT_ID.put(3, R.string.guimishuo_map_limit_3);
		TYPE_MAP_LIMIT_TXT_ID.put(5, R.string.guimishuo_map_limit_5);
		TYPE_MAP_LIMIT_TXT_ID.put(6, R.string.guimishuo_map_limit_6);
		TYPE_MAP_LIMIT_TXT_ID.put(7, R.string.guimishuo_map_limit_7);
		TYPE_MAP_LIMIT_TXT_ID.put(8, R.string.guimishuo_map_limit_8);
		TYPE_MAP_LIMIT_TXT_ID.put(4, R.string.guimishuo_map_type_4_limit);
		TYPE_MAP_LIMIT_TXT_ID.put(11, R.string.guimishuo_map_limit_11);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(null != savedInstanceState){
			isRebuild = true;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal_detail);
		// initView must run first, because initData may call setData synchronously and that writes
		// into the views found here.
		initView();
		initData();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Counts a page view on every resume, not just on first creation.
		reportMta();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiverIfNeed();
	}

	/**
	 * Only acts after recreation, for a game medal not yet got; if the app is already installed
	 * the medal is shown as got without a broadcast.
	 */
	private void checkGameMedalIfNeed(){
		if(isRebuild 
				&& MedalLogic.isGameMedal(medalEntity) 
				&& medalEntity.getStatus() == MedalEntity.STATUS_NO_GET){
			if(MedalLogic.checkAppInstalled(this, medalEntity)){
				doWhenGotGameMedal();
			}
		}
	}
	
	private void reportMta(){
		switch(from){
			case 0:
				MtaNewCfg.count(this, "v330_medal_pv", "my");
				break;
			case 1:
				MtaNewCfg.count(this, "v330_medal_pv", "homepage");
				break;
		}
	}
	
	private void initData() {
		final String id = getIntent().getStringExtra("id");
		final String uid = getIntent().getStringExtra("uid");
		from = getIntent().getIntExtra("from", 0);
		logic = new MedalLogic();
		
		//load the medal from the server by id
		if(null != id && null != uid){
			// The tips helper is created only on this path, which is why every show* method
			// null-checks it.
			initDataTips(id, uid);
			showLoadingView(); 
			requestData(id, uid);
		}else { //medal entity passed in directly
			medalEntity = (MedalEntity) getIntent().getSerializableExtra("data");
			setData();
		}
	}
	
	private void initView(){
		headTitleTxt = (TextView) findViewById(R.id.head_title);
		headTitleTxt.setText("勋章");
		View headSubTxt = findViewById(R.id.head_sub_title);
		headSubTxt.setVisibility(View.GONE);
		
		backBtn = (ImageButton)findViewById(R.id.back);
		
		medalImg = (ImageView) findViewById(R.id.medal_icon);
		medalLabelTxt = (TextView) findViewById(R.id.medal_label);
		medalNameTxt = (TextView) findViewById(R.id.medal_name);
		medalDescTxt = (TextView) findViewById(R.id.medal_desc);
		medalTipTxt = (TextView) findViewById(R.id.medal_tip);
		medalRewardBtn = (Button) findViewById(R.id.medal_reward);
		medalLayout = (RelativeLayout) findViewById(R.id.medal_layout);
		backBtn.setOnClickListener(this);
	}
	
	private void requestData(final String id, final String uid){
		MedalModel.getMedalDetail(MedalDetailActivity.this, id, uid, new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object data) {
				// A null parse result shows the "no medal info" tips instead of the layout.
				if(null == data){
					showNullView();
					return;
				}
				hideTipsAndShowLayout();
				medalEntity = (MedalEntity) data;
				setData();
			}

			@Override
			public void onError(int reason) {
				showErrorView();
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				// The medal object sits under the "data" key of the response.
				JSONObject data = json.getJSONObject("data");
				return MedalEntity.parseMedalEntity(data);
			}
		});
	}
	
	private void initDataTips(final String id, final String uid){
		View dataTipsView = findViewById(R.id.data_tips_view);
		// If the helper cannot be built, it stays null: loading, error and null tips are then
		// silently skipped and no retry callback exists.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		pageDataTipsViewBusiness.setNullTips("现在还没有勋章信息哦~");
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				// Retry repeats the same request with the original id and uid.
				showLoadingView();
				requestData(id, uid);				
			}
		});
	}
	
	private void showLoadingView() {
		hideLayout();
		if(null != pageDataTipsViewBusiness){
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void hideTipsAndShowLayout(){
		if(null != pageDataTipsViewBusiness){
			pageDataTipsViewBusiness.hide();
		}
		showLayout();
	}
	
	/**
	 * The layout is made visible again before the error tips are shown, and a toast is also shown.
	 */
	private void showErrorView() {
		showLayout();
		if(null != headTitleTxt){
			headTitleTxt.setText("勋章详情");
		}
		if(null != pageDataTipsViewBusiness){
			pageDataTipsViewBusiness.showError();
		}
		Tip.show(this, R.string.not_net_tip2);
	}
	
	/**
	 * Unlike showErrorView this does not call showLayout, so after showLoadingView the medal views
	 * stay hidden behind the null tips.
	 */
	private void showNullView() {
		if (null != headTitleTxt) {
			headTitleTxt.setText("勋章详情");
		}
		if (null != pageDataTipsViewBusiness) {
			pageDataTipsViewBusiness.showNull();
		}
	}
	
	private void showLayout(){
		medalLayout.setVisibility(View.VISIBLE);
		medalDescTxt.setVisibility(View.VISIBLE);
		medalTipTxt.setVisibility(View.VISIBLE);
		medalRewardBtn.setVisibility(View.VISIBLE);
	}
	
	private void hideLayout(){
		medalLayout.setVisibility(View.GONE);
		medalDescTxt.setVisibility(View.GONE);
		medalTipTxt.setVisibility(View.GONE);
		medalRewardBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Example: from 0, type 8, status NO_GET gives the dark icon, the tip and limit texts, and the
	 * button from renderFocusTopicBtn, then returns before any receiver is registered. from 1
	 * always shows the light icon and hides the reward button.
	 */
	private void setData(){
		if(null == medalEntity){
			showNullView();
			return;
		}
		headTitleTxt.setText(medalEntity.getTitle());
		medalNameTxt.setText(medalEntity.getTitle());
		medalDescTxt.setText(medalEntity.getContent());
		// Title, content and label are filled before the type check, so an invalid medal still
		// shows them.
		showLabelIfNeed();

		if(null == medalEntity || !MedalEntity.isTypeValid(medalEntity)){
			showInvalidPage();
			return;
		}
		
		// Type 1 medals on the own-medal page ignore the got status and use the operation layout.
		if(from == 0){
			if(medalEntity.getType() == 1){
				showOperationMedal();
				return;
			}else{
				if(medalEntity.getStatus() == MedalEntity.STATUS_NO_GET){
					loadBitmap(medalEntity.getIconDark());
					setTipAndLimitByType(medalEntity.getType());
					if(medalEntity.getType() == 8){
						MedalLogic.renderFocusTopicBtn(this, medalRewardBtn);
						return;
					}else if(medalEntity.getType() == 4){
						MedalLogic.renderProfileCompleteBtn(this, medalRewardBtn);
						return;
					}
				}
			}
			// Reached for got medals and for not-got medals of types other than 4 and 8.
			showNormalMedal(medalEntity.getStatus(), medalEntity.getIsReward());
			registerReceiverIfNeed();
			checkGameMedalIfNeed();
		}else if(from == 1){
			loadBitmap(medalEntity.getIconLight());
			hideRewardBtn();
			showTipTxtIfNeed();
		}
	}

	private void showTipTxtIfNeed(){
		// Type 12 never shows a tip on the homepage path, whatever its coin value.
		if(medalEntity.getType() == 12){
			hideTipTxt();
			return;
		}
		// A coin value of zero or less hides the tip.
		if(medalEntity.getCoin() > 0){
			medalTipTxt.setTextColor(Color.rgb(255, 94, 94));
			medalTipTxt.setText(String.format("奖励  %d积分", medalEntity.getCoin()));
		}else{
			hideTipTxt();
		}
	}

	private void setTipAndLimitByType(int type){
		if(MedalLogic.isGameMedal(medalEntity)){
			medalTipTxt.setVisibility(View.GONE);
			return;
		}
		// Clamped at zero so an over-fulfilled medal reads 0: need 10, cur 3 gives 7; cur 12 gives
		// 0.
		int remainCount = medalEntity.getNeedNum() - medalEntity.getCurNum();
		remainCount = remainCount > 0 ? remainCount : 0;
		
		setTipTxt(type, remainCount);
		setLimitTxt(type);
		
		// highlight the remaining count in the tip text
		String highlightTxt = String.valueOf(remainCount);
		// Uses the last occurrence because the tip format places curNum before remainCount; with
		// cur 3 and remain 3, the second "3" is the one highlighted.
		int start = medalTipTxt.getText().toString().lastIndexOf(highlightTxt);
		// For type 4 the highlight also covers the one character right after the number.
		int end = type == 4 ? start + highlightTxt.length() + 1 : start + highlightTxt.length();
		GmqUtil.setTextColor(medalTipTxt, Color.rgb(255, 94, 94), start, end);
		
	}
	
	private void setTipTxt(int type, int remainCount){
		// indexOfKey returns a negative value when the type has no entry.
		if(TYPE_MAP_TIP_TXT_ID.indexOfKey(type) < 0){
			return;
		}
		medalTipTxt.setText(String.format(getResources().getString(TYPE_MAP_TIP_TXT_ID.get(type)), medalEntity.getCurNum(), remainCount));
	}
	
	private void setLimitTxt(int type){
		if(TYPE_MAP_LIMIT_TXT_ID.indexOfKey(type) < 0){
			return;
		}
		// The limit view is looked up on demand and only made visible once a text is set.
		TextView limitTxt = (TextView) findViewById(R.id.medal_limit);
		limitTxt.setText(getResources().getString(TYPE_MAP_LIMIT_TXT_ID.get(type)));
		limitTxt.setVisibility(View.VISIBLE);
	}
	
	private void showLabelIfNeed(){
		if(medalEntity.getLabel() == MedalEntity.LABEL_TYPE_ACTIVITY){
			medalLabelTxt.setText("活动");
			medalLabelTxt.setBackgroundResource(R.drawable.jfgz_bg_activity);
			medalLabelTxt.setVisibility(View.VISIBLE);
		}
	}
	
	private void showInvalidPage(){
		loadBitmap(medalEntity.getIconDark());
		hideRewardBtn();
		hideTipTxt();
	}
	
	/**
	 * The button stays clickable in both reward states; rewardClick then opens the got or un-got
	 * link. Any other reward value leaves the button as it was.
	 */
	private void showOperationMedal(){
		hideTipTxt();
		if(medalEntity.getIsReward() == MedalEntity.REWARD_NO_GET){
			loadBitmap(medalEntity.getIconDark());
			setRewardButton(R.drawable.bg_btn_red, medalEntity.getButtonUnGot(), true);
		}else if(medalEntity.getIsReward() == MedalEntity.REWARD_GET){
			loadBitmap(medalEntity.getIconLight());
			setRewardButton(R.drawable.bg_btn_gray,  medalEntity.getButtonGot(), true);
		}
	}
	
	/**
	 * Not-got game medals take their button from the download state; other not-got medals get a
	 * gray, non-clickable coin button.
	 */
	private void showNormalMedal(int status, int rewardStatus){
		if(status == MedalEntity.STATUS_NO_GET){
			loadBitmap(medalEntity.getIconDark());
			setTipAndLimitByType(medalEntity.getType());
			if(MedalLogic.isGameMedal(medalEntity)){
				checkDownloadStateIfNeed();
			}else{
				setRewardButton(R.drawable.bg_btn_gray, String.format("奖励  %d积分", medalEntity.getCoin()), false);
			}
			
		}else if(status == MedalEntity.STATUS_GET){
			loadBitmap(medalEntity.getIconLight());
			hideTipTxt();
			if(MedalLogic.isGameMedal(medalEntity)){
				setRewardButton(R.drawable.bg_btn_gray, medalEntity.getButtonGot(), false);
				return;
			}
			// Only an unclaimed reward on a got, non-game medal gets a clickable red button.
			if(rewardStatus == MedalEntity.REWARD_NO_GET){
				setRewardButton(R.drawable.bg_btn_red, String.format("领取奖励  %d积分", medalEntity.getCoin()), true);
			}else if(rewardStatus == MedalEntity.REWARD_GET){
				setRewardButton(R.drawable.bg_btn_gray, String.format("已领取奖励  %d积分", medalEntity.getCoin()), false);
			}
		}
	}
	
	/**
	 * With flag false the listener is cleared, so the button no longer reaches rewardClick.
	 */
	private void setRewardButton(int resId, String btnTxt, boolean flag){
		medalRewardBtn.setBackgroundResource(resId);
		medalRewardBtn.setText(btnTxt);
		medalRewardBtn.setOnClickListener(flag ? this : null);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back:
				end();
				break;
			case R.id.medal_reward:
				rewardClick();
				break;
		}
		
	}
	
	private void hideRewardBtn(){
		medalRewardBtn.setVisibility(View.GONE);
	}
	
	private void hideTipTxt(){
		medalTipTxt.setVisibility(View.GONE);
	}
	
	private void loadBitmap(String url) {
		BitmapLoader.execute(url, medalImg, "type_medal");
	}
	
	/**
	 * Type 1 opens a link chosen by reward state. Game medals need a network connection, open the
	 * un-got link and switch to a non-clickable "downloading" button. All other medals request the
	 * reward from the server.
	 */
	private void rewardClick(){
		if(medalEntity.getType() == 1){
			MtaNewCfg.count(this, "v330_medalhuodong_receivetime");
			if(medalEntity.getIsReward() == MedalEntity.REWARD_NO_GET){
				LinkFactory.execute(this, medalEntity.getUrlUngot());
			}else if(medalEntity.getIsReward() == MedalEntity.REWARD_GET){
				LinkFactory.execute(this, medalEntity.getUrlGot());
			}
			return;
		}else if(MedalLogic.isGameMedal(medalEntity)){
			if(!NetUtil.isConnected(this)){
				GmsDataMaker.showConnectedErrorTip(this);
				return;
			}
			LinkFactory.execute(this, medalEntity.getUrlUngot());
			setRewardButton(R.drawable.bg_btn_gray, "正在下载中…", false);
			return;
		}
		getReward();
	}
	
	/**
	 * The response body is not used, so doParse returns null. Both callbacks cancel the loading
	 * dialog.
	 */
	private void getReward(){
		MedalModel.getReward(this, medalEntity.getId(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				MtaNewCfg.count(MedalDetailActivity.this, "v330_medal_receivetime");
				GmqLoadingDialog.cancel();
				String tip = String.format("恭喜你领取奖励%d积分！继续加油哦~", medalEntity.getCoin());
				Tip.show(MedalDetailActivity.this, tip);
				// After the toast, the achievement dialog is shown, then the local coin total and
				// the button are updated.
				logic.showAchievementCupDialog(MedalDetailActivity.this, medalEntity);
				getCoinSuccess();
			}
			
			@Override
			public void onError(int reason) {
				GmqLoadingDialog.cancel();
				Tip.show(MedalDetailActivity.this, R.string.not_net_tip2);
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return null;
			}
		});
	}
	
	private void getCoinSuccess(){
		// Adds the medal's coins to the cached total locally: 120 held plus a 30-coin reward
		// stores 150.
		int coin = MineInfoModel.instance().getCoin() + medalEntity.getCoin();
		MineInfoModel.instance().setCoin(coin);
		setRewardButton(R.drawable.bg_btn_gray, String.format("已领取奖励  %d积分", medalEntity.getCoin()), false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through end so the caller always receives the current entity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			end();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns RESULT_OK with the current entity, which may carry a status changed here, or null if
	 * none was loaded.
	 */
	private void end(){
		Intent intent = new Intent();
		intent.putExtra("data", medalEntity);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void registerReceiverIfNeed(){
		if(!MedalLogic.isGameMedal(medalEntity)){
			return;
		}
		if(medalEntity.getStatus() == MedalEntity.STATUS_NO_GET){
			receiver = new AppInstalledReceiver();
	    	// The "package" data scheme is required for this action to match, and it makes the
	    	// intent data carry the installed package name.
	    	IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
			filter.addDataScheme("package");
	    	registerReceiver(receiver, filter);
		}
	}
	
	private class AppInstalledReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				return;
			}
			// For a URI of the form package:name, the scheme-specific part is the package name,
			// which is compared with the medal's extra.
			String installedPkgName = intent.getData().getSchemeSpecificPart();
			if(!installedPkgName.equals(medalEntity.getExtra())){
				return;
			}
			
			doWhenGotGameMedal();
		}
	}

	/**
	 * Updates only the local entity and the UI; the new status reaches the caller through end.
	 */
	private void doWhenGotGameMedal(){
		medalEntity.setStatus(MedalEntity.STATUS_GET);
		loadBitmap(medalEntity.getIconLight());
		setRewardButton(R.drawable.bg_btn_gray, medalEntity.getButtonGot(), false);
	}
	
	private void unRegisterReceiverIfNeed(){
		// receiver is non-null only when registerReceiverIfNeed actually registered one.
		if(null != receiver){
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * A download already in progress shows a gray, disabled button; otherwise a red button starts
	 * the download.
	 */
	private void checkDownloadStateIfNeed(){
		if(!MedalLogic.isGameMedal(medalEntity)){
			return;
		}
		if(MedalLogic.isApkDownloading(this, medalEntity)){
			setRewardButton(R.drawable.bg_btn_gray, "正在下载中…", false);
		}else{
			setRewardButton(R.drawable.bg_btn_red, medalEntity.getButtonUnGot(), true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 16385 triggers a refresh; the result code is not checked.
		if(requestCode != 16385){
			return;
		}

		// The medal is reloaded for the logged-in account's uid, not the uid from the intent.
		// Errors are ignored and leave the current view as it is.
		MedalModel.getMedalDetail(this, medalEntity.getId(), LoginBusiness.getInstance().getAccount().getUid(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// A null result reaches setData here, which shows the null view.
				medalEntity = (MedalEntity) data;
				setData();
			}
			
			@Override
			public void onError(int reason) {
				
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				JSONObject data = json.getJSONObject("data");
				return MedalEntity.parseMedalEntity(data);
			}
		});
	}
}
