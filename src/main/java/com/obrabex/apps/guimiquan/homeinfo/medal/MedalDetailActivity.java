/*
 * Shows the details of one medal and lets the user act on it. onCreate finds the views, then reads
 * the intent: an id and uid start a server fetch, with loading, error and empty states shown in a
 * tips view; otherwise a serialized "data" extra is used. Either way setData draws the page,
 * choosing the icon, tip text and reward button from the "from" extra and the medal's type, status
 * and reward state. Game medals add a package-install receiver that marks the medal as obtained
 * when the matching app is installed, and the receiver is removed in onDestroy. Leaving through
 * end() returns the current entity as the activity result.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalDetailActivity extends Activity implements View.OnClickListener {
	
	private TextView headTitleTxt;
	private TextView medalLabelTxt;
	private TextView medalNameTxt;
	private TextView medalDescTxt;
	private TextView medalTipTxt;
	private Button medalRewardBtn;
	private ImageButton backBtn;
	private ImageView medalImg;
	private RelativeLayout medalLayout;
	
	private MedalEntity medalEntity;
	private MedalLogic logic;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private AppInstalledReceiver receiver;
	private boolean isRebuild = false;
	private int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A saved state means the activity is being rebuilt; checkGameMedalIfNeed then checks for
		// the installed app directly, because no receiver was listening while the old instance was
		// gone.
		if (savedInstanceState != null) {
			isRebuild = true;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeinfo_medal_detail);
		// initView must run first, since initData can reach setData and the show/hide helpers,
		// which use the views found there.
		initView();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reportMta();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceiverIfNeed();
	}

	private void checkGameMedalIfNeed() {
		// All four conditions must hold: rebuilt activity, game medal, not yet obtained, and the
		// app is now installed.
		if (isRebuild && 
				logic.isGameMedal(medalEntity) &&
				medalEntity.getStatus() == MedalEntity.STATUS_NO_GET &&
				logic.checkAppInstalled(this, medalEntity)) {
			doWhenGotGameMedal();
		}
	}

	private void reportMta() {
		// Only from values 0 and 1 are reported; any other value sends no count.
		switch(from) {
		case 0:
			MtaNewCfg.count(this, "v330_medal_pv", "my");
			break;
		case 1:
			MtaNewCfg.count(this, "v330_medal_pv", "homepage");
			break;
		}
	}

	private void initData() {
		String id = getIntent().getStringExtra("id");
		String uid = getIntent().getStringExtra("uid");
		
		// A missing extra gives 0, which also selects the interactive branch in setData.
		from = getIntent().getIntExtra("from", 0);
		
		logic = new MedalLogic();
		
		// The fetch needs both id and uid. Without them pageDataTipsViewBusiness stays null, so
		// the tip helpers skip the tips view, and a missing "data" extra ends in showNullView.
		if(id != null && uid != null) {
			initDataTips(id, uid);
		
			showLoadingView();
			
			requestData(id, uid);
		} else {
			medalEntity = (MedalEntity)(getIntent().getSerializableExtra("data"));
			setData();
		}

	}
	
	private void initView() {
		headTitleTxt = (TextView)findViewById(R.id.GHCHeaderTitle);
		ImageButton addSayBtn = (ImageButton)findViewById(R.id.GHCAddSayBtn);
		addSayBtn.setVisibility(View.GONE);
		backBtn = (ImageButton)findViewById(R.id.GHCBackBtn);
		medalImg = (ImageView)findViewById(R.id.HIMDMedalImg);
		medalLabelTxt = (TextView)findViewById(R.id.HIMDLabelTxt);
		medalNameTxt = (TextView)findViewById(R.id.HIMDMedalNameTxt);
		medalDescTxt = (TextView)findViewById(R.id.HIMDMedalDescTxt);
		medalTipTxt = (TextView)findViewById(R.id.HIMDMedalTipTxt);
		medalRewardBtn = (Button)findViewById(R.id.HIMDRewardBtn);
		medalLayout = (RelativeLayout)findViewById(R.id.HIMDMedalLayout);
		
		backBtn.setOnClickListener(this);
	}
	
	private void requestData(String id, String uid) {
		// doParse runs first and turns the response's "data" object into a MedalEntity, which
		// onSuccess then receives; a null result shows the empty state, and a failure shows the
		// error state with a retry.
		logic.getMedalDetail(this, id, uid, new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object response) {
				if(response == null) {
					showNullView();
				} else {
					hideTipsAndShowLayout();
					medalEntity = (MedalEntity) response;
					setData();
				}
			}
			@Override
			public void onError(int ret) {
				showErrorView();
			}
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return MedalLogic.parseMedalEntity(jsonObject.getJSONObject("data"));
			}
		});
	}
	
	private void initDataTips(final String id, final String uid) {
		View tipView = this.findViewById(R.id.HIMDDataTipsLayout);
		// If the tips view cannot be built, the field stays null, so every tip helper skips it and
		// no retry callback is set.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		pageDataTipsViewBusiness.setNullTips("现在还没有勋章信息哦~");
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				showLoadingView();
				
				requestData(id, uid);
			}
		});
	}
	
	private void showLoadingView() {
		hideLayout();
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void hideTipsAndShowLayout() {
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
		showLayout();
	}
	
	private void showErrorView() {
		showLayout();
		if (headTitleTxt != null) {
			// With no entity there is no medal title, so the header falls back to fixed text.
			headTitleTxt.setText("勋章详情");
		}
		
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
		Tip.show(this, R.string.network_fail_txt);
	}

	private void showNullView() {
		if (headTitleTxt != null) {
			headTitleTxt.setText("勋章详情");
		}
		
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showNull();
		}
	}
	
	private void showLayout() {
		medalLayout.setVisibility(View.VISIBLE);
		medalDescTxt.setVisibility(View.VISIBLE);
		medalTipTxt.setVisibility(View.VISIBLE);
		medalRewardBtn.setVisibility(View.VISIBLE);
	}
	
	private void hideLayout() {
		medalLayout.setVisibility(View.GONE);
		medalDescTxt.setVisibility(View.GONE);
		medalTipTxt.setVisibility(View.GONE);
		medalRewardBtn.setVisibility(View.GONE);
	}
	
	private void setData() {
		// A null entity, whether from the intent or from a reload, only shows the empty state and
		// touches none of the other views.
		if (medalEntity == null) {
			showNullView();
			return;
		}
		headTitleTxt.setText(medalEntity.getTitle());
		medalNameTxt.setText(medalEntity.getTitle());
		medalDescTxt.setText(medalEntity.getContent());

		showLabelIfNeed();
		
		// Invalid types get the dark icon with no button or tip. from 0 (counted as "my") builds
		// the interactive view, with type 1 handled as an operation medal. from 1 (counted as
		// "homepage") shows the lit icon and at most a coin tip.
		if (medalEntity != null && MedalEntity.isTypeValid(medalEntity)) {
			if (from == 0) {
				if (medalEntity.getType() == 1) {
					showOperationMedal(medalEntity.getIsReward());
				} else {
					if (medalEntity.getStatus() == MedalEntity.STATUS_NO_GET) {
						loadBitmap(medalEntity.getIconDark());
						setTipAndLimitByType(medalEntity.getType());
						// For types 8, 4 and 10 that are not yet obtained, a MedalLogic helper
						// sets up the button and the method returns early. That skips
						// showNormalMedal, receiver registration and the game-medal check.
						if (medalEntity.getType() == 8) {
							MedalLogic.setupFocusTopicBtn(this, medalRewardBtn);
							return;
						} else if (medalEntity.getType() == 4) {
							MedalLogic.setupProfileCompleteBtn(this, medalRewardBtn);
							return;
						} else if (medalEntity.getType() == 10) {
							MedalLogic.setupPhotoAppreciateBtn(this, medalRewardBtn);
							return;
						}
					}
					showNormalMedal(medalEntity.getStatus(), medalEntity.getIsReward());
					registerReceiverIfNeed();
					checkGameMedalIfNeed();
				}
			} else if (from == 1) {
				loadBitmap(medalEntity.getIconLight());
				hideRewardBtn();
				showTipTxtIfNeed();
			}
		} else {
			showInvalidPage();
		}
	}
	
	private void showTipTxtIfNeed() {
		// Type 12 never shows the tip. Other types show a red coin line only when coin is above 0;
		// zero or negative hides it.
		if (medalEntity.getType() == 12) {
			hideTipTxt();
		} else {
			if (medalEntity.getCoin() > 0) {
				medalTipTxt.setTextColor(Color.rgb(255, 94, 94));
				medalTipTxt.setText(String.format("奖励  %d积分", medalEntity.getCoin()));
			} else {
				hideTipTxt();
			}
		}
	}

	private void setTipAndLimitByType(int type) {
		if (logic.isGameMedal(medalEntity)) {
			medalTipTxt.setVisibility(View.GONE);
		} else {
			// The remaining count is clamped at zero: need 10 with current 3 gives 7, but current
			// 12 gives 0 rather than -2.
			int temp = medalEntity.getNeedNum() - medalEntity.getCurNum();
			
			int diffNum = 0;
			if (temp > 0) {
				diffNum = temp;
			}
			
			setTipTxt(type, diffNum);
			setLimitTxt(type);
			
			// The last occurrence of the remaining count in the formatted tip is colored red. For
			// example, diffNum 7 colors one character, or two for type 4, which takes the
			// character after the number too.
			String lightStr = String.valueOf(diffNum);
			int start = medalTipTxt.getText().toString().lastIndexOf(lightStr);
			GmqUtil.setTextColor(medalTipTxt, Color.rgb(255, 94, 94), start, 
					type == 4 ? lightStr.length() + start + 1 : lightStr.length() + start);
		}
	}

	private void setTipTxt(int type, int diffNum) {
		// Types with no tip string, such as 1 or 12, leave the tip text as it was. The format gets
		// curNum first and diffNum second.
		int txtId = -1;
		switch(type) {
		case 2:
			txtId = R.string.homeinfo_medal_tip_txt2;
			break;
		case 3:
			txtId = R.string.homeinfo_medal_tip_txt3;
			break;
		case 4:
			txtId = R.string.homeinfo_medal_tip_txt4;
			break;
		case 5:
			txtId = R.string.homeinfo_medal_tip_txt5;
			break;
		case 6:
			txtId = R.string.homeinfo_medal_tip_txt6;
			break;
		case 7:
			txtId = R.string.homeinfo_medal_tip_txt7;
			break;
		case 8:
			txtId = R.string.homeinfo_medal_tip_txt8;
			break;
		case 9:
			txtId = R.string.homeinfo_medal_tip_txt9;
			break;
		case 10:
			txtId = R.string.homeinfo_medal_tip_txt10;
			break;
		case 11:
			txtId = R.string.homeinfo_medal_tip_txt11;
			break;
		}
		if (txtId != -1) {
			medalTipTxt.setText(String.format(getResources().getString(txtId), medalEntity.getCurNum(), diffNum));
		}
	}
	
	private void setLimitTxt(int type) {
		// The limit line is made visible only for types that have a limit string; for other types
		// it keeps whatever state the layout gave it.
		TextView medalLimitTxt = (TextView)findViewById(R.id.HIMDMedalLimitTxt);
		int txtId = -1;
		switch(type) {
		case 3:
			txtId = R.string.homeinfo_medal_limit_txt3;
			break;
		case 4:
			txtId = R.string.homeinfo_medal_limit_txt4;
			break;
		case 5:
			txtId = R.string.homeinfo_medal_limit_txt5;
			break;
		case 6:
			txtId = R.string.homeinfo_medal_limit_txt6;
			break;
		case 7:
			txtId = R.string.homeinfo_medal_limit_txt7;
			break;
		case 8:
			txtId = R.string.homeinfo_medal_limit_txt8;
			break;
		case 10:
			txtId = R.string.homeinfo_medal_limit_txt10;
			break;
		case 11:
			txtId = R.string.homeinfo_medal_limit_txt11;
			break;
		}
		
		if (txtId != -1) {
			medalLimitTxt.setText(getResources().getString(txtId));
			medalLimitTxt.setVisibility(View.VISIBLE);
		}
	}

	private void showLabelIfNeed() {
		// Only the activity label is handled; any other label value leaves the label view as the
		// layout set it.
		if (medalEntity.getLabel() == MedalEntity.LABEL_TYPE_ACTIVITY) {
			medalLabelTxt.setText("活动");
			medalLabelTxt.setBackgroundResource(R.drawable.medal_activity_label_bg);
			medalLabelTxt.setVisibility(View.VISIBLE);
		}
	}
	
	private void showInvalidPage() {
		loadBitmap(medalEntity.getIconDark());
		hideRewardBtn();
		hideTipTxt();
	}

	private void showOperationMedal(int reward) {
		hideTipTxt();
		// The button stays clickable in both reward states, and rewardClick opens the un-got or
		// got link to match.
		if (medalEntity.getIsReward() == MedalEntity.REWARD_NO_GET) {
			loadBitmap(medalEntity.getIconDark());
			setRewardButton(R.drawable.green_btn_bg, medalEntity.getButtonUnGot(), true);
		} else if (medalEntity.getIsReward() == MedalEntity.REWARD_GET) {
			loadBitmap(medalEntity.getIconLight());
			setRewardButton(R.drawable.gray_btn_bg, medalEntity.getButtonGot(), true);
		}
	}

	private void showNormalMedal(int status, int reward) {
		// Not obtained: dark icon and progress tip. A game medal's button then depends on whether
		// its download is running, while other medals get a disabled coin button. Obtained: lit
		// icon, no tip, and a button that is clickable only while the reward is unclaimed.
		if(status == MedalEntity.STATUS_NO_GET) {
			loadBitmap(medalEntity.getIconDark());
			setTipAndLimitByType(medalEntity.getType());
			if (logic.isGameMedal(medalEntity)) {
				checkDownloadStateIfNeed();
			} else {
				setRewardButton(R.drawable.gray_btn_bg, 
						String.format("奖励  %d积分", medalEntity.getCoin()), false);
			}
		} else if(status == MedalEntity.STATUS_GET) {
			loadBitmap(medalEntity.getIconLight());
			hideTipTxt();
			if (logic.isGameMedal(medalEntity)) {
				setRewardButton(R.drawable.gray_btn_bg, medalEntity.getButtonGot(), false);
			} else if (reward == MedalEntity.REWARD_NO_GET) {
				setRewardButton(R.drawable.green_btn_bg, 
						String.format("领取奖励  %d积分", medalEntity.getCoin()), true);
			} else if (reward == MedalEntity.REWARD_GET) {
				setRewardButton(R.drawable.gray_btn_bg, 
						String.format("已领取奖励  %d积分", medalEntity.getCoin()), false);
			}
		}
	}
	
	private void setRewardButton(int bgResourceId, String txt, boolean clickable) {
		medalRewardBtn.setBackgroundResource(bgResourceId);
		medalRewardBtn.setText(txt);
		// A disabled state removes the click listener rather than hiding the button, so it stays
		// visible but taps do nothing.
		if (clickable) {
			medalRewardBtn.setOnClickListener(this);
		} else {
			medalRewardBtn.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.GHCBackBtn:
			end();
			break;
		case R.id.HIMDRewardBtn:
			rewardClick();
			break;
		}
	}
	
	private void hideRewardBtn() {
		medalRewardBtn.setVisibility(View.GONE);
	}
	
	private void hideTipTxt() {
		medalTipTxt.setVisibility(View.GONE);
	}
	
	private void loadBitmap(String url) {
		BitmapLoader.execute(url, medalImg, "type_medal");
	}

	private void rewardClick() {
		// Type 1 medals only open a link. Game medals open the un-got link when the network is up
		// and then lock the button to a downloading label. Every other medal claims its coins from
		// the server.
		if (medalEntity.getType() == 1) {
			MtaNewCfg.count(this, "v330_medalhuodong_receivetime");
			if (medalEntity.getIsReward() == MedalEntity.REWARD_NO_GET) {
				LinkFactory.execute(this, medalEntity.getUrlUngot());
			} else if (medalEntity.getIsReward() == MedalEntity.REWARD_GET) {
				LinkFactory.execute(this, medalEntity.getUrlGot());
			}
		} else {
			if (logic.isGameMedal(medalEntity)) {
				if (!NetUtil.isConnected(this)) {
					GmsDataMaker.showConnectedErrorTip(this);
				} else {
					LinkFactory.execute(this, medalEntity.getUrlUngot());
					setRewardButton(R.drawable.gray_btn_bg, "正在下载中…", false);
				}
			} else {
				getReward();
			}
		}
	}

	private void getReward() {
		// doParse returns null, so success does not depend on the response body.
		logic.getReward(this, medalEntity.getId(), new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				MtaNewCfg.count(MedalDetailActivity.this, "v330_medal_receivetime");
				GmqLoadingDialog.cancel();
				String scoreStr = String.format("恭喜你领取奖励%d积分！继续加油哦~", medalEntity.getCoin());
				Tip.show(MedalDetailActivity.this, scoreStr);
				logic.showAchievementCupDialog(MedalDetailActivity.this, medalEntity);
				getCoinSuccess();
			}
			
			@Override
			public void onError(int ret) {
				GmqLoadingDialog.cancel();
				Tip.show(MedalDetailActivity.this, R.string.network_fail_txt);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		});
	}
	
	private void getCoinSuccess() {
		// The local coin total is raised without a refetch, e.g. 120 plus a 30-coin medal gives
		// 150; the button then locks to its claimed state.
		int coinNew = MineInfoModel.instance().getCoin() + medalEntity.getCoin();
		MineInfoModel.instance().setCoin(coinNew);
		setRewardButton(R.drawable.gray_btn_bg, 
				String.format("已领取奖励  %d积分", medalEntity.getCoin()), false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to end() so the result is set; other keys keep their default
		// handling.
		boolean rtn = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			end();
			break;
		default:
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
	
	private void end() {
		Intent intent = new Intent();
		// Both the back button and the back key return the current entity, including any status
		// set by doWhenGotGameMedal, or null if none was loaded.
		intent.putExtra("data", medalEntity);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void registerReceiverIfNeed() {
		// A receiver is registered only for a game medal that has not been obtained; the "package"
		// scheme lets the filter match install broadcasts, whose data is a package URI.
		if (logic.isGameMedal(medalEntity) && 
				medalEntity.getStatus() == MedalEntity.STATUS_NO_GET) {
			receiver = new AppInstalledReceiver();
	    	IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
	    	filter.addDataScheme("package");
	    	registerReceiver(receiver, filter);
		}
    }
    
    private void unRegisterReceiverIfNeed() {
    	// The receiver is unregistered only if registerReceiverIfNeed created one.
    	if (receiver != null)
    		unregisterReceiver(receiver);
    }
    
    private void doWhenGotGameMedal() {
    	// The entity is changed in place, so a later end() returns it as obtained.
    	medalEntity.setStatus(MedalEntity.STATUS_GET);
    	loadBitmap(medalEntity.getIconLight());
    	setRewardButton(R.drawable.gray_btn_bg, medalEntity.getButtonGot(), false);
    }
    
    private void checkDownloadStateIfNeed() {
    	if (logic.isGameMedal(medalEntity)) {
			// While the APK is downloading the button stays disabled; otherwise it offers the
			// un-got action.
			if (logic.isApkDownloading(this, medalEntity)) {
				setRewardButton(R.drawable.gray_btn_bg, "正在下载中…", false);
			} else {
				setRewardButton(R.drawable.green_btn_bg, medalEntity.getButtonUnGot(), true);
			}
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// For request 16385 the medal is reloaded with the logged-in account's uid and setData
    	// redraws the page. Errors are ignored and leave the page unchanged, while a null result
    	// shows the empty state.
    	if (requestCode == 16385) {
    		String medalId = medalEntity.getId();
    		LoginBusiness loginBusiness = new LoginBusiness(this);
    		logic.getMedalDetail(this, medalId, loginBusiness.getAccount().getUid(), new HttpRequestHelper.Callback() {
				@Override
				public void onSuccess(Object response) {
					medalEntity = (MedalEntity) response;
					setData();
				}
				@Override
				public void onError(int ret) {
					
				}
				@Override
				public Object doParse(JSONObject jsonObject) throws JSONException {
					return MedalLogic.parseMedalEntity(jsonObject.getJSONObject("data"));
				}
			});
    	}
    }
    
    private class AppInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                // For a package URI the scheme-specific part is the package name; when it equals
                // the medal's extra, the medal is marked as obtained.
                if (intent.getData().getSchemeSpecificPart().equals(medalEntity.getExtra())) {
                	doWhenGotGameMedal();
                }
            }
		}

    }
}
