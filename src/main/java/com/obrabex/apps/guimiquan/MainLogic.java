/*
 * Holds the main screen's decision logic, bound to one activity. It decides when to offer an
 * upgrade, a share prompt or a backend-configured home dialog, whether the mine tab shows a red
 * dot, and which label selection screen to open, and it reports notification clicks. Dialogs that
 * arrive from asynchronous callbacks while the activity is paused are parked as runnables, and
 * they run only after setActivityPause(false), so the activity must report its pause state. The
 * upgrade check leads into the home-dialog check on its same-day path and its success path. Most
 * of the remembered state lives in shared preferences, so decisions persist across launches.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.appEnterRequester.BgAndStickerNewRemindRequester;
import com.obrabex.apps.guimiquan.common.appEnterRequester.MedalNewRemindRequester;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqHomeDialog;
import com.obrabex.apps.guimiquan.dialog.GmqTipDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoRedFlagLogic;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.SelectIdentityLabelActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeIdentityLabelStrategy;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.SelectLocalIdentityLabelStrategy;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.PushMsg;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.upgrade.GmqBaseUpgradeCallback;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeManager;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.upgrade.UpgradeParam;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainLogic {

    private static final String LOG_TAG = "MainLogic";
    
    /**
     * Every preference access, dialog and activity start goes through this activity. The deferred
     * runnables check isFinishing again before using it.
     */
    private Activity _activity;
    
    /**
     * Starts false, so dialogs run immediately until the activity reports a pause.
     */
    private boolean _isActivityPause = false;
    /**
     * Each slot holds at most one deferred dialog, and a later deferral replaces an earlier one
     * that has not run yet.
     */
    private Runnable _upGradeRunnable;
    private Runnable _showHomeDialogRunnable;
    
    public MainLogic(Activity activity){
        this._activity=activity;
    }
    
    /**
     * Limits the upgrade prompt to one per calendar day, judged by the date of the last skip saved
     * by GmsEnterUpgradeCallback.
     */
    public void checkUpgrade(){
        long lastUpdateTime = SharedPerferencesUtils.initPerferencesUtils(_activity).getLastShowUpgradeTime();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
        String last_date = dateformat1.format(new Date(lastUpdateTime));
        String current_date = dateformat1.format(new Date(System.currentTimeMillis()));
        SwitchLogger.d("upgrade", "last_date = "+last_date + ";today = "+current_date);
        // yyyy-MM-dd strings sort in the same order as the dates they stand for, so a result of 0
        // means the user skipped today. In that case the remote check is left out, but the
        // home-dialog check still runs.
        if ( current_date.compareTo(last_date) <= 0 ) {
            SwitchLogger.e("upgrade", "今天不再弹出升级弹层");
            checkToShowHomeDialog();
            return;
        }
        // On success the prompt is shown or deferred and the home-dialog check follows. On failure
        // only a log line is written, and the home-dialog check is not started from here.
        UpgradeBusiness.GetCfgCallback callback = new UpgradeBusiness.GetCfgCallback(){
            
            @Override
            public void onSucc(UpgradeBusiness.UpgradeCfg upgradeCfg) {
                
                SwitchLogger.d(LOG_TAG, "UpgradeBusiness.getUpgradeCfg onSucc");
                
                UpgradeBusiness.Version version = upgradeCfg.version;
                SwitchLogger.d(LOG_TAG, "version cfg,lowest=" + version.lowest 
                        + ",highest=" + version.highest + ",detail=" + version.detail + ",apkUrl=" + version.apkUrl);
                
                // Combines the installed version name with the server's lowest and highest
                // versions, download URL and detail text, for GmqUpgradeManager.check().
                final UpgradeParam param = new UpgradeParam(ActivityUtil.getCurrentVersionName(_activity), 
                        version.lowest, version.highest, version.apkUrl, version.detail);
                
                showUpGrade(new Runnable(){
                    @Override
                    public void run() {
                        // This may run later, after a resume, so the activity is checked again
                        // before a dialog is attached to it.
                        if(_activity != null && !_activity.isFinishing()) {
                            new GmqUpgradeManager(_activity, param, new GmsEnterUpgradeCallback(_activity)).check();   
                        }
                    }});
                checkToShowHomeDialog();
            }
            
            @Override
            public void onFail(int ret) {
                SwitchLogger.e(LOG_TAG, "UpgradeBusiness.getUpgradeCfg fail, ret=" + ret);
            }
        };
        UpgradeBusiness upgradeBusiness = new UpgradeBusiness(_activity);
        upgradeBusiness.getUpgradeCfg(callback);
    }
 
    /**
     * Upgrade callback whose skip handler saves the current time, which is what keeps checkUpgrade
     * quiet for the rest of that day, and counts a statistics event.
     */
    private class GmsEnterUpgradeCallback extends GmqBaseUpgradeCallback {
        
        public GmsEnterUpgradeCallback(Context mContext) {
            super(mContext);
        }
        
        @Override
        public void onComplete(int state) {
            super.onComplete(state);
        }
        
        @Override
        public void onSkipUpgrade() {
            super.onSkipUpgrade();
            SharedPerferencesUtils.initPerferencesUtils(_activity).saveLastShowUpgradeTime(System.currentTimeMillis());
            MtaNewCfg.count(_activity, "v190_versionUd_no_click");
        }
    }

    /**
     * Reads the "onlineTime" value from the package name + "_onlinetime" preferences file, or 0
     * when nothing was saved. The same file holds the share prompt's counters.
     */
    public long checkOnlineTime(Context context){
        
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName()+"_onlinetime",
                Context.MODE_PRIVATE);
        
        return sharedPreferences.getLong("onlineTime", 0);
    }

    /**
     * Overwrites the stored value. commit() writes synchronously.
     */
    public void saveOnlineTime(Context context,long onlineTime){
        SwitchLogger.d(LOG_TAG, "saveOnlineTime:" + onlineTime);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName()+"_onlinetime",
                Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor=sharedPreferences.edit();
        
        editor.putLong("onlineTime", onlineTime);
        
        editor.commit();
    }
    
    /**
     * Shows the share prompt at most once. show_time counts displays and is raised right after
     * show(), and pressing share sets clicked, which also suppresses the prompt.
     */
    public void showShareDialogIfNeed(final Activity context, final ShareController shareController){
        
        final String onLineTimePir = context.getPackageName()+"_onlinetime";
        
        SharedPreferences sharedPreferences = context.getSharedPreferences(onLineTimePir,
                    Context.MODE_PRIVATE);
        int show_time = sharedPreferences.getInt("show_time", 0);
        boolean clicked = sharedPreferences.getBoolean("clicked", false);
        
        SwitchLogger.d(LOG_TAG, "showShareDialogIfNeed:" + show_time);
        
        // Example: on the first call show_time is 0 and clicked is false, so the dialog appears
        // and show_time becomes 1. On any later call 1 < 1 fails and nothing is shown.
        if(show_time < 1 && !clicked){
            
            GmqTipDialog shareDialog = new GmqTipDialog(context, R.drawable.gmq_0_00, 
            		"姐妹们一起玩~更有意思哦\n快分享给好友吧", "分 享", true, 
                        new GmqTipDialog.Callback(){

                            @Override
                            public boolean onOk(){
                                SharedPreferences sharedPreferences = context.getSharedPreferences(onLineTimePir,
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("clicked", true);
            
                                editor.commit();
                                
                                shareController.showShareBoard();
                                return true;
                            }

                            @Override
                            public void onCancel() {
                                // Dismissing stores the current time through saveOnlineTime, in
                                // the same preferences file.
                                saveOnlineTime(context, System.currentTimeMillis());
                            }
                    
                });
         
            shareDialog.show();
            
            SharedPreferences sharedPreferences_increase = context.getSharedPreferences(onLineTimePir,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences_increase.edit();
            editor.putInt("show_time", show_time + 1);
            editor.commit();
        }
    }
    
    /**
     * 保存推送信息
     * @param key
     * @param value
     */
    public void saveJumpBoolInfo(String key, boolean value) {
        // Booleans go to a separate package name + "_pushInfo" preferences file, under the
        // caller's key.
        SharedPreferences sp = _activity.getSharedPreferences(_activity.getPackageName() + "_pushInfo", Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * On resume, deferred dialogs are replayed in a fixed order, upgrade first and home dialog
     * second, and each slot is cleared so it runs only once. Pausing only sets the flag.
     */
    public void setActivityPause(boolean isPause) {
        this._isActivityPause = isPause;
        if(!isPause && this._upGradeRunnable != null) {
            this._upGradeRunnable.run();
            this._upGradeRunnable = null;
        }
        
        if(!isPause && this._showHomeDialogRunnable != null) {
            this._showHomeDialogRunnable.run();
            this._showHomeDialogRunnable = null;
        }
    }
    
    /**
     * Runs the upgrade prompt now, or parks it until setActivityPause(false) if the activity is
     * paused.
     */
    private void showUpGrade(Runnable runnable) {
        if(!_isActivityPause) {
            runnable.run();
        } else {
            this._upGradeRunnable = runnable;
        }
    }

	//显示手势密码引导
	public void showGuesture() {
		Intent intent = new Intent();
		intent.setClass(_activity, GuestureCreateActivity.class);
		intent.putExtra("type", 4);
		_activity.startActivity(intent);
	}
    
    public void gotoGroupTalkActivity(String groupId) {
    	Intent intent = new Intent(_activity, GroupTalkActivity.class);
    	intent.putExtra("group_id", groupId);
    	intent.putExtra("group_type_init", 1);
    	_activity.startActivity(intent);
    }
    
    /**
     * A notice that cannot be cancelled and has one confirm button. Neither callback takes any
     * action of its own.
     */
    public void showLogoutDialog() {
        GmqAlertDialog dialog = new GmqAlertDialog(
        	_activity,
        	"亲，你的帐号已在另一台设备登录。如非本人操作，则密码可能已泄露，可退出到登录页-点击[忘记密码]进行修改。",
        	"确定",
            null,
            new GmqAlertDialog.Callback() {
        		
        		@Override
        		public void onCancel() {
        		}
        		
        		@Override
        		public boolean onOk() {
        			return true;
        		}
        	});
        dialog.setCancelble(false);
        dialog.show();
    }
    /**
     * 判断是否需要显示帖子红点
     * @return
     */
    public boolean hideMineTipWhenThreadsFailed() {
    	// 如果有背景、表情、勋章的新功能的红点则不隐藏
    	BgAndStickerNewRemindRequester stickerRequester = new BgAndStickerNewRemindRequester(_activity.getApplicationContext());
		MedalNewRemindRequester medalRequester = new MedalNewRemindRequester(_activity.getApplicationContext());
		boolean isBgAndStickerShow = stickerRequester.isBgShowFlag();
		boolean isMedalShow =  medalRequester.getIsMedalNewShow();
		if (isBgAndStickerShow || isMedalShow) {
			return false;
		}
        // Reached only when neither requester reports a new-item flag. It returns true only when
        // no PublishCenter entry has status 0, and in that case the stored threads-failed flag is
        // cleared too. An empty list counts as no such entry, so it returns true.
        List<ThreadsEntity> list = PublishCenter.getInstance().getList();
        boolean flag = false;
        for (int i = 0; i < list.size() ; i++) {
            int status = list.get(i).getStatus();
            // Example: for statuses [1, 0] the loop stops at the second entry, flag becomes true,
            // and false is returned without touching the stored flag.
            if(status == 0){
               flag = true;
               break;
            }
        }
        if(!flag){
        	SharedPerferencesUtils.initPerferencesUtils(_activity.getApplicationContext()).setThreadsFailed(false);
        	return true;
        }
        return false;
    }
    
    public void initLocalLabel() {
    	// Opens identity label selection in local mode only when no local label is stored yet. The
    	// strategy travels as a Serializable under BUNDLE_KEY_IDENTITY_STRATEGY.
    	LocalLabelModel localLabelModel = new LocalLabelModel(_activity);
    	if(localLabelModel.hasLocalLabel()){
    		return ;
    	}
    	Intent intent = new Intent(_activity, SelectIdentityLabelActivity.class);
        SelectLocalIdentityLabelStrategy strategy   = new SelectLocalIdentityLabelStrategy();
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_IDENTITY_STRATEGY", strategy);
        intent.putExtras(bundle);
        _activity.startActivity(intent);
    }
    
    public void initUserLabel() {
    	// Does nothing when the account already has individual labels. Otherwise it opens the same
    	// selection screen with a change strategy seeded from the locally stored labels.
    	List<LabelEntity> labelList = MineInfoModel.instance().getIndividualLabels();
		if(null != labelList && labelList.size() > 0){
			return ;
		}
		LocalLabelModel localLabelModel = new LocalLabelModel(_activity);
		List<LabelEntity> list = localLabelModel.getLocalList();
		Intent intent = new Intent(_activity, SelectIdentityLabelActivity.class);
        ChangeIdentityLabelStrategy strategy   = new ChangeIdentityLabelStrategy(list);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_IDENTITY_STRATEGY", strategy);
        intent.putExtras(bundle);
        _activity.startActivity(intent);
        SwitchLogger.i("Mtw", "goTo identity");
    }
    
    public boolean isNeedMineTipsView() {
		// The dot shows when InfoRedFlagLogic reports a flag, or when either requester has a new
		// item and the mine tab is not marked clicked in both requesters.
		if(InfoRedFlagLogic.getMineHasRedFlag(_activity.getApplicationContext())){// 个人资料完成度
			return true;
		} else {
			BgAndStickerNewRemindRequester stickerRequester = new BgAndStickerNewRemindRequester(_activity.getApplicationContext());
			MedalNewRemindRequester medalRequester = new MedalNewRemindRequester(_activity.getApplicationContext());
			boolean isBgAndStickerShow = stickerRequester.isBgShowFlag();
			// Both clicked flags must be true for the tab to count as clicked. Example: sticker
			// clicked true, medal clicked false, with a new medal item, gives isTabClick false, so
			// the dot shows.
			boolean isTabClick = stickerRequester.getClickTabMine() && medalRequester.getClickTabMine();
			boolean isMedalShow =  medalRequester.getIsMedalNewShow();
			if((isBgAndStickerShow || isMedalShow) && !isTabClick) {
				return true;
			} 
		}
		return false;
	}
    
	/**
	 * Marks the mine tab clicked in both requesters, clears threads-failed and records the profile
	 * flag click. This turns off the requester branch of isNeedMineTipsView.
	 */
	public void resetMineTipsStatus() {
		BgAndStickerNewRemindRequester stickerRequester = new BgAndStickerNewRemindRequester(_activity.getApplicationContext());
		MedalNewRemindRequester medalRequester = new MedalNewRemindRequester(_activity.getApplicationContext());
		stickerRequester.setClickTabMine(true);
		medalRequester.setClickTabMine(true);
		SharedPerferencesUtils.initPerferencesUtils(_activity.getApplicationContext()).setThreadsFailed(false);
		InfoRedFlagLogic.setMineFlagClick(_activity.getApplicationContext());
	}

	public void checkToShowHomeDialog() {
		// Fetches backend config type 1 and casts it to BackendCfgMix. Its maintenance dialog is
		// shown once per dialogId to the configured user range, and a failed fetch is ignored.
		BackendCfgCenter backendCfgCenter = BackendCfgCenter.getInstance(_activity);
		backendCfgCenter.get(1, new BackendCfgCenter.Callback() {
			
			@Override
			public void onSucc(int cfgType, IBackendCfg cfg) {
				BackendCfgMix mix = (BackendCfgMix)cfg;
				final BackendCfgMix.Maintence maintence = mix.getMaintence();
				// The audience check runs before the shown-before check, so the new-install flag
				// is used up even when this dialogId was already shown.
				if(!isNeedToShowDialog(maintence.userRange)) {
					return ;
				}
				if(hasShowDialog(maintence.dialogId)) {
					return ;
				}
				
				showHomeDialog(new Runnable(){
					@Override
					public void run() {
						if(_activity != null && !_activity.isFinishing()) {
							GmqHomeDialog homeDialog = new GmqHomeDialog();
							GmqHomeDialog.GmqHomeDialogEntity dialogEntity = homeDialog.new GmqHomeDialogEntity(
									maintence.dialogId, maintence.dialogImg, maintence.dialogDesc,
									maintence.dialogBtnDesc, maintence.dialogBtnLink);
							new GmqHomeDialog(_activity, dialogEntity).show();
							// The id is recorded only after show(), so a dialog skipped because
							// the activity was finishing can be offered again on a later call.
							recordDialogId(maintence.dialogId);
						}
					}});
			}
			
			@Override
			public void onFail(int ret) {
				
			}
		});
	}

	private boolean isNeedToShowDialog(String user) {
		SharedPerferencesUtils sp = SharedPerferencesUtils.initPerferencesUtils(_activity);
		// Reading a true new-install flag also resets it to false, so only the first call
		// afterwards sees true. Range "1" can match only on that call, while range "2" matches
		// from the next call on.
		boolean isNewInstall = sp.isNewInstallForHomeDialog();
		if(isNewInstall) {
			sp.setIsNewInstallForHomeDialog(false);
		}
		// 新安装用户
		if("1".equals(user) && isNewInstall) {
			return true;
		}
		// 老用户
		if("2".equals(user) && !isNewInstall) {
			return true;
		}
		// 所有用户
		if("3".equals(user)) {
			return true;
		}
		return false;
	}

	private boolean hasShowDialog(String dialogId) {
		return SharedPerferencesUtils.initPerferencesUtils(_activity).isHomeDialogShown(dialogId);
	}

	private void recordDialogId(String dialogId) {
		SharedPerferencesUtils.initPerferencesUtils(_activity).setIsHomeDialogShown(dialogId);
	}
	
	/**
	 * Same deferral rule as showUpGrade, with its own slot.
	 */
	private void showHomeDialog(Runnable runnable) {
        if(!_isActivityPause) {
            runnable.run();
        } else {
            this._showHomeDialogRunnable = runnable;
        }
    }
	
	// 上报通知栏点击
	public void reportPushClick(int pushType) {
		// Maps a notification type to the label sent as "type" with the notification_click event.
		// 103 and 104 both report pregnancy, and four types share circle_msg. Any type not listed
		// returns without reporting.
		String type = "";
		switch (pushType) {
		case PushMsg.REPLY:
			type = "article_reply";
			break;
		case 2:
			type = "period";
			break;
			
		case PushMsg.CHAT:
			type = "single_talk";
			break;
		case PushMsg.HOT_POST:
			type = "article_hot";
			break;
		case PushMsg.LOVE:
			type = "article_love";
			break;
		case PushMsg.GIRLS_REQ:
			type = "friend_request";
			break;
		case PushMsg.VERSION:
			type = "upgrade";
			break;
		case 19:
			type = "article_vote";
			break;
			
		case PushMsg.GROUP_STATUS:
			type = "group_notification";
			break;
		case PushMsg.GROUP_CHAT:
			type = "group_talk";
			break;
			
		case 103:
		case 104:
			type = "pregnancy";
			break;
		case PushMsg.BACK_LOC:
			type = "wake_up";
			break;
		case PushMsg.TOPIC_STATUS:
		case PushMsg.RECOMMEND:
		case PushMsg.HOT_TOPIC:
		case 20:
			type = "circle_msg";
			break;
		default:
			return;
		}
		ReportClient.report(_activity, "notification_click", "type", type);
	}
}
