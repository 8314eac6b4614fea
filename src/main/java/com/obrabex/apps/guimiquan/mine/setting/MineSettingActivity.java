/*
 * Runs a settings screen whose rows each open another screen or run an action, such as logout, an
 * upgrade check, clearing chat history or clearing the cache. initView registers one shared click
 * listener on every row, and that listener chooses the action by the clicked view's id. Cache size
 * is measured, and the cache cleared, on worker threads that report back through _handler. Two
 * flags stop a clear from starting while either of those jobs runs. Chat clearing uses its own
 * worker thread and handler, and the upgrade check hands a fetched configuration to the upgrade
 * manager.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.util.ImageCacheUtil;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.apps.guimiquan.common.gifloader.GifImageLoader;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.MineAboutActivity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.upgrade.GmqBaseUpgradeCallback;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeManager;
import com.obrabex.apps.guimiquan.video.play.VideoDiskCache;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.StorageUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeParam;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MineSettingActivity extends BaseActivity {
	
	private static final String LOG_TAG = MineSettingActivity.class.getSimpleName();
	
	private LoginBusiness _loginBusiness;
	
	/**
	 * One instance is shared by every clickable row. initClickListener must run before any init
	 * method that registers it, or those rows would get a null listener and clicks on them would
	 * do nothing.
	 */
	private OnClickListener _clickListener;
	
	private TextView _cacheSizeTxt;
	private TextView _talkSizeTxt;
	/**
	 * True from the confirmed clear until _handler handles message 0; onClearCache refuses to
	 * start another clear meanwhile.
	 */
	private boolean _isCleaningCache;
	/**
	 * Size in bytes from the last measurement, reset to 0 after a clear; onClearCache compares it
	 * against the 0.1 MB threshold.
	 */
	private float _allCacheSize = 0F;
	/**
	 * True from startCalcCacheSize until _handler handles message 1 carrying the measured size.
	 */
	private boolean _isCalculatingCacheSize = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_activity);
		initView();
		_loginBusiness = LoginBusiness.getInstance();
	}
	
	@Override
	protected void onResume() {
		MtaNewCfg.count(this, "v180_set_pv");
		super.onResume();
	}
	
	private void initView() {
		// Runs first because every following init method registers _clickListener.
		initClickListener();
		initBack();
		initLogout();
		initMessage();
		initNetwork();
		initPravicy();
		initMarketRanking();
		initUpgrade();
		initBlackList();
		initClearTalk();
		initClearCache();
		initAbout();
		initHelpCenter();
		initRecommend();
		// The custom-host row is shown and given a listener only when ReleaseConfig.CURR_ENV is 4;
		// otherwise it keeps the visibility set by the layout.
		if (ReleaseConfig.CURR_ENV == 4) {
			initCustomHost();
		}
		initDebug();
	}
	
	private void initClickListener() {
		_clickListener = new OnClickListener();
	}
	
	private void initBack() {
		ImageButton backBtn = (ImageButton)findViewById(R.id.mine_setting_back_btn);
		backBtn.setOnClickListener(_clickListener);
	}
	
	private void initLogout() {
		Button logoutBtn = (Button)findViewById(R.id.mine_setting_logout_btn);
		logoutBtn.setOnClickListener(_clickListener);
	}
	
	private void initMessage() {
		TextView msgTxt = (TextView)findViewById(R.id.mine_setting_message_txt);
		msgTxt.setOnClickListener(_clickListener);
	}
	private void initNetwork() {
		View networkBtn = findViewById(R.id.mine_setting_network_layout);
		networkBtn.setOnClickListener(_clickListener);
	}
	private void initPravicy() {
		TextView pravicyTxt = (TextView)findViewById(R.id.mine_setting_pravicy_txt);
		pravicyTxt.setOnClickListener(_clickListener);
	}
	private void initMarketRanking() {
		TextView marketRankingTxt = (TextView)findViewById(R.id.mine_setting_market_ranking_txt);
		marketRankingTxt.setOnClickListener(_clickListener);
	}
	
	private void initUpgrade() {
		TextView upgradeTxt = (TextView)findViewById(R.id.mine_setting_check_upgrade_txt);
		upgradeTxt.setOnClickListener(_clickListener);
	}
	
	private void checkUpgrade() {
		new UpgradeBusiness(this).getUpgradeCfg(new UpgradeBusiness.GetCfgCallback() {
			@Override
			public void onSucc(UpgradeBusiness.UpgradeCfg cfg) {
				SwitchLogger.d(LOG_TAG, "UpgradeBusiness.getUpgradeCfg onSucc");
				// The configuration arrives asynchronously, so the activity may already be
				// closing; in that case no upgrade check is started.
				if (isFinishing() == true) {
					return;
				}
				
				UpgradeBusiness.Version version = cfg.version;
				SwitchLogger.d(LOG_TAG, "version cfg,lowest=" + version.lowest + 
						",highest=" + version.highest + ",detail=" + version.detail + ",apkUrl=" + version.apkUrl);
				
				// Combines the installed version name with the server's lowest and highest
				// versions, download URL and detail text; GmqUpgradeManager.check then reports
				// through GmsSettingUpgradeCallback.
				UpgradeParam param = new UpgradeParam(ActivityUtil.getCurrentVersionName(MineSettingActivity.this),
						version.lowest, version.highest, version.apkUrl, version.detail);
				GmqUpgradeManager manager = new GmqUpgradeManager(MineSettingActivity.this, param, 
						new GmsSettingUpgradeCallback(MineSettingActivity.this));
				manager.check();
			}
			@Override
			public void onFail(int ret) {
				// A failed fetch is shown to the user as already being on the latest version
				// rather than as an error.
				SwitchLogger.e(LOG_TAG, "UpgradeBusiness.getUpgradeCfg fail, treat as latest version, ret=" + ret);
				if (isFinishing() == true) {
					return;
				}
				Tip.show(MineSettingActivity.this, R.string.upgrade_is_latest);
			}
		});
	}
	
	private void initBlackList() {
		TextView btn = (TextView)findViewById(R.id.mine_setting_blacklist_txt);
		btn.setOnClickListener(_clickListener);
	}
	
	private void initClearTalk() {
		View btn = findViewById(R.id.mine_setting_clear_talk_layout);
		_talkSizeTxt = (TextView)findViewById(R.id.mine_setting_clear_talk_txt);
		// Reads the chat size synchronously on the UI thread, unlike the cache size, which
		// startCalcCacheSize measures on a worker thread.
		showTalkSize();
		btn.setOnClickListener(_clickListener);
	}
	private void initClearCache() {
		View btn = findViewById(R.id.mine_setting_clear_cache_layout);
		_cacheSizeTxt = (TextView)findViewById(R.id.mine_setting_clear_cache_txt);
		// The cache row keeps its layout text until the worker's message 1 arrives, and clicks
		// meanwhile only show a wait tip.
		startCalcCacheSize();
		btn.setOnClickListener(_clickListener);
	}
	private void initAbout() {
		TextView aboutTxt = (TextView)findViewById(R.id.mine_setting_about_txt);
		aboutTxt.setOnClickListener(_clickListener);
	}
	
	private void initHelpCenter() {
		TextView helpCenterTxt = (TextView)findViewById(R.id.mine_setting_help_center_txt);
		helpCenterTxt.setOnClickListener(_clickListener);
	}
	
	private void initRecommend() {
		View btn = findViewById(R.id.mine_setting_recommend_layout);
		btn.setOnClickListener(_clickListener);
	}
	
	private void initCustomHost() {
		TextView customHostTxt = (TextView)findViewById(R.id.mine_setting_custom_host_txt);
		customHostTxt.setVisibility(View.VISIBLE);
		customHostTxt.setOnClickListener(_clickListener);
	}
	
	private void initDebug() {
		TextView tv = (TextView)findViewById(R.id.mine_setting_debug_txt); 
		// The debug row is hidden when CURR_ENV is 0, 1 or 5, and shown with a listener for every
		// other value.
		if (ReleaseConfig.CURR_ENV == 0 ||
				ReleaseConfig.CURR_ENV == 1 ||
				ReleaseConfig.CURR_ENV == 5) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(_clickListener);
		}
	}
	
	private void onClearTalk() {
		// The threshold is 0.1 * 1024 * 1024 = 104857.6 bytes, the same one showTalkSize uses to
		// display 0.00MB, so a history shown as zero is never offered for clearing.
		if (TalkModel.instance().getAllMsgSize() < 0.1 * 1024 * 1024) {
			GmqTip.show(this, "已成功清除聊天记录，不需要再次清除啦");
			return;
		}
		
		new GmqAlertDialog(this, "确定要清空本地所有聊天记录？\n个人聊天和群聊都会清光的哦", 
				"确定", "取消", new GmqAlertDialog.Callback() {
					@Override
					public boolean onOk() {
						talkClear();
						return false;
					}
					@Override
					public void onCancel() {
					}
				}).show();
	}
	/**
	 * 在非UI线程中清除聊天记录
	 */
	private void talkClear() {
		// Created on the UI thread, so handleMessage runs there; what 0 means the clear finished
		// and 1 means it threw.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The loading dialog is cancelled before the finishing check, so it is dismissed
				// even when the activity is closing.
				GmqLoadingDialog.cancel();
				if (isFinishing() || isFinished()) {
					return;
				}
				// The size is re-read from TalkModel rather than set to zero, so after a failure
				// the display shows whatever remains.
				showTalkSize();
				if (msg.what != 0) {
					GmqTip.show(MineSettingActivity.this, "清除聊天信息失败");
				} else {
					GmqTip.show(MineSettingActivity.this, "清除聊天信息成功");
				}
			}
		};
		// Shown before the thread starts and cancelled only by the handler above, which both paths
		// of the worker reach.
		GmqLoadingDialog.create(this, "正在删除...");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TalkModel.instance().clearTalkMsg();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					// Any exception becomes message 1, so the dialog still closes and the failure
					// tip appears.
					handler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}
	
	private void showTalkSize() {
		long allMsgSize = TalkModel.instance().getAllMsgSize();
		if (allMsgSize < 0.1 * 1024 * 1024) {
			allMsgSize = 0;
		}
		// Sizes below 0.1 MB were zeroed above. allMsgSize is a long, so allMsgSize/1024 is
		// integer division and drops bytes under 1 KB before the float division: 1,572,864 bytes
		// gives 1536 / 1024F = 1.5, shown as "1.50MB". Float.toString hands BigDecimal the short
		// decimal form, and setScale rounds half up to two places.
		String sizeInMbStr = new BigDecimal(Float.toString(allMsgSize/1024/1024F)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		_talkSizeTxt.setText(sizeInMbStr + "MB");
	}
	
	private void onClearCache() {
		// Checked first because, until the measurement arrives, _allCacheSize holds 0 or an older
		// value and the threshold check below could not rely on it.
		if (_isCalculatingCacheSize) {
			Tip.show(this, "正在计算缓存大小~");
			return;
		}
		
		if (_isCleaningCache) {
			Tip.show(this, "正在清理缓存");
			return;
		}
		// Below 104857.6 bytes the cache counts as already empty, matching showCacheSize, which
		// displays such sizes as 0.00MB.
		if(_allCacheSize < 0.1 * 1024 * 1024){
			Tip.show(this, "已成功清除缓存，不需要再次清除啦");
			return;
		}
		new GmqAlertDialog(this, "是否清除所有缓存？", "确定", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				// This loading dialog is cancelled by _handler's message 0 once clearAllCache
				// returns.
				GmqLoadingDialog.create(MineSettingActivity.this, "正在清理缓存...");
				startClearCache();
				return true;
			}
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
	// 显示缓存大小
	private void showCacheSize(){
		// This changes _allCacheSize itself, not only the display, so onClearCache also treats a
		// tiny remainder as zero.
		if (_allCacheSize < 0.1 * 1024 * 1024) 
			_allCacheSize = 0;
		String sizeInMbStr = convertByteSizeInMBSize(_allCacheSize);
		_cacheSizeTxt.setText(sizeInMbStr + "MB");
	}
	
	private String convertByteSizeInMBSize(float byteSize) {
		// Divides by 1024 twice to get megabytes and rounds half up to two places; 2,621,440 bytes
		// gives 2.5, returned as "2.50".
		return new BigDecimal(Float.toString(byteSize/1024F/1024F)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
	
	private void startCalcCacheSize() {
		_isCalculatingCacheSize = true;
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Measured off the UI thread because it walks several directories; the float is
				// boxed into msg.obj and unboxed by the (Float) cast in _handler.
				float allCacheSize = getAllCacheSize();
				_handler.obtainMessage(1, allCacheSize).sendToTarget();
			}
		});
		t.start();
	}
	private float getAllCacheSize() {
		// This list matches the one in clearAllCache, so the measured web cache is the part a
		// clear removes; both must change together.
		List<String> filterCacheTypeList = new ArrayList<String> ();
		filterCacheTypeList.add("type_talk_audio");
		filterCacheTypeList.add("type_ad_icon");
		filterCacheTypeList.add("type_video");
		filterCacheTypeList.add("type_gif_or_big_img");
		filterCacheTypeList.add("type_cache_post_small_img");
		filterCacheTypeList.add("type_cache_user_head_img");
		
		float webCacheSize = WebCache.calcWebCacheSize(this, filterCacheTypeList);
		float imageCacheSize = StorageUtil.calcCacheSize(ImageCacheUtil.getImageCacheDir(this), null);
		float reserveImageCacheSize = StorageUtil.calcCacheSize(ImageCacheUtil.getReserveImageCacheDir(this), null);
		float gifCacheSize = StorageUtil.calcCacheSize(new File(ImageCacheUtil.getGifCacheDir(this)), null);
		float videoCacheSize = StorageUtil.calcCacheSize(new File(VideoDiskCache.CACHE_DIR), null);
		// The total covers the web cache, both image directories, the GIF directory and the video
		// directory. clearAllCache clears the web cache, BitmapLoader's disk cache, the GIF
		// loader and the contents of the video directory.
		float allCacheSize = webCacheSize + imageCacheSize + reserveImageCacheSize + gifCacheSize + videoCacheSize;
		
		return allCacheSize;
	}
	/**
	 * A field initializer runs on the thread constructing the activity, normally the UI thread, so
	 * this no-argument Handler binds to that looper and handleMessage may touch views. Message 0
	 * follows a clear, and message 1 carries a measured size.
	 */
	final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Cancelled before the finishing check, so the dialog is dismissed even if the
				// activity is closing.
				GmqLoadingDialog.cancel();
				if (isFinishing() == true || isFinished() == true) {
					return;
				}
				// _allCacheSize is zeroed only after this tip, so the tip reports the size
				// measured before the clear.
				Tip.show(MineSettingActivity.this, "成功清除 " + convertByteSizeInMBSize(_allCacheSize) + " MB缓存文件");
				_isCleaningCache = false;
				_allCacheSize = 0F;
				showCacheSize();
				break;
			case 1:
				if(isFinishing() == true || isFinished() == true)
					return;
				_isCalculatingCacheSize = false;
				_allCacheSize = (Float)msg.obj;
				showCacheSize();
			default:
				break;
			}
		}
	};
	private void startClearCache() {
		// Set on the UI thread before the worker starts, so a second click sees it at once.
		_isCleaningCache = true;
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The whole clear runs on the worker thread; _handler then resets the flag and the
				// display on the UI thread.
				clearAllCache();
				_handler.sendEmptyMessage(0);
			}
		});
		t.start();
	}
	private void clearAllCache() {
		List<String> filterCacheTypeList = new ArrayList<String> ();
		filterCacheTypeList.add("type_talk_audio");
		filterCacheTypeList.add("type_ad_icon");
		filterCacheTypeList.add("type_video");
		filterCacheTypeList.add("type_gif_or_big_img");
		filterCacheTypeList.add("type_cache_post_small_img");
		filterCacheTypeList.add("type_cache_user_head_img");
		WebCache.clearWebCache(this, filterCacheTypeList);
		BitmapLoader.clearDiskCache();
		GifImageLoader.getInstance(this).clear();
		deleteDirContents(new File(VideoDiskCache.CACHE_DIR));
	}
	
	private void deleteDirContents(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null when the path does not exist or is not a directory, which makes
		// the call a no-op.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// VideoDiskCache's .nomedia stays, so the media scanner keeps skipping the videos.
			if (".nomedia".equals(f.getName())) {
				continue;
			}
			// Subdirectories are emptied first because File.delete cannot remove a non-empty
			// directory.
			if (f.isDirectory()) {
				deleteDirContents(f);
			}
			f.delete();
		}
	}
	
	private void startAssitantIndex() {
		Intent intent = new Intent(this, AssistantIndexActivity.class);
		intent.putExtra("assistant_source_key", 1);
		startActivity(intent);
	}
	
	private void marketRanking() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Tip.show(this, "暂未安装相关市场应用，不支持评价");
		}
	}
	
	private void onLogout() {
		String msg = "退出登录将无法收到闺蜜给你发送的消息哦，确定退出？";
		new GmqAlertDialog(this, msg, "确 定", "取 消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				// Logs out, sets result code 4098 for the caller, notifies AccountHook, then
				// finishes; setResult has to precede finish for the caller to receive the code.
				_loginBusiness.logout();
				setResult(4098);
				AccountHook.onLogout();
				finish();
				return false;
			}
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
	
	private void goMsgRemindSetting() {
		Intent intent = new Intent(this, MMSActivity.class);
		startActivity(intent);
	}
	
	private void goNetworkSetting() {
		Intent intent = new Intent(this, NetworkSettingActivity.class);
		startActivity(intent);
	}
	
	private void goPrivacySetting() {
		Intent intent = new Intent(this, PrivacySettingActivity.class);
		startActivity(intent);
	}
	
	private void goMyBlackList() {
		Intent intent = new Intent();
		intent.setClass(this, MBLActivity.class);
		this.startActivity(intent);
	}
	
	private void goMineAbout() {
		Intent intent = new Intent(this, MineAboutActivity.class);
		startActivity(intent);
	}
	
	private void goRecommendAppWall() {
		Intent intent = new Intent(this, AppWallActivity.class);
		startActivity(intent);
	}
	
	private void goCustomHost() {
		Intent intent = new Intent(this, CustomHostActivity.class);
		startActivity(intent);
	}
	
	private void goDebug() {
		Intent intent = new Intent(this, DebugActivity.class);
		startActivity(intent);
		// Counted after startActivity returns, once the debug screen launch has been requested.
		MtaNewCfg.count(this, "v440_for_debug");	// 登录debug页面后，打点
	}

	/**
	 * Maps each registered view id to one action; an id without a case does nothing.
	 */
	private class OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mine_setting_back_btn:
				finish();
				break;
			case R.id.mine_setting_logout_btn:
				onLogout();
				break;
			case R.id.mine_setting_message_txt:
				goMsgRemindSetting();
				break;
			case R.id.mine_setting_blacklist_txt:
				goMyBlackList();
				break;
			case R.id.mine_setting_network_layout:
				goNetworkSetting();
				break;
			case R.id.mine_setting_pravicy_txt:
				goPrivacySetting();
				break;
			case R.id.mine_setting_market_ranking_txt:
				marketRanking();
				break;
			case R.id.mine_setting_check_upgrade_txt:
				checkUpgrade();
				break;
			case R.id.mine_setting_clear_talk_layout:
				onClearTalk();
				break;
			case R.id.mine_setting_clear_cache_layout:
				onClearCache();
				break;
			case R.id.mine_setting_about_txt:
				goMineAbout();
				break;
			case R.id.mine_setting_help_center_txt:
				startAssitantIndex();
				break;
			case R.id.mine_setting_recommend_layout:
				goRecommendAppWall();
				break;
			case R.id.mine_setting_custom_host_txt:
				goCustomHost();
				break;
			case R.id.mine_setting_debug_txt:
				goDebug();
				break;
			}
		}
	}
	
	/**
	 * Passes download and completion callbacks to the base class only while the activity is not
	 * finishing, so a closing screen drives no upgrade UI. onLatestVersion has no such guard and
	 * also shows the latest-version tip.
	 */
	private class GmsSettingUpgradeCallback extends GmqBaseUpgradeCallback {

		public GmsSettingUpgradeCallback(Context context) {
			super(context);
		}

		@Override
		public void onDownloadStarted() {
			if (isFinishing() == true) {
				return;
			}
			
			super.onDownloadStarted();
		}

		@Override
		public void onDownloadProgress(long current, long total) {
			if (isFinishing() == true) {
				return;
			}
			
			super.onDownloadProgress(current, total);
		}

		@Override
		public void onComplete(int errCode) {
			if (isFinishing() == true) {
				return;
			}
			
			super.onComplete(errCode);
		}
		
		@Override
		public void onLatestVersion() {
			super.onLatestVersion();
			Tip.show(MineSettingActivity.this, R.string.upgrade_is_latest);
		}
	}

}
