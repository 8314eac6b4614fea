/*
 * Chooses and opens the screen that follows the welcome screen, and creates the home-screen
 * shortcut once. jump() goes to GuideActivity when the stored guide version is empty or older than
 * the installed version name, and to MainActivity otherwise. It finishes the calling activity in
 * both cases. With gesture lock on, it also clears saved push data and sets go_guesture. A
 * package-specific preferences file records that the shortcut was made, so later launches skip it.
 */
package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.guide.GuideActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.GmqPushLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.Shortcut;
import com.obrabex.libs.common.util.SwitchLogger;

public class WelcomeLogic {
	private static final String LOG_TAG = "WelcomeLogic";
	private Activity _activity;
	
	public WelcomeLogic(Activity activity) {
		_activity = activity;
	}
	
	public void jump() {
		boolean showGuide = false;
		Class<?> toClsActivity = null;
		/* 手势密码 */
        GuestureCreateActivity.hasShowedCheck(_activity);

		Intent intent = new Intent();
		toClsActivity = MainActivity.class;

		showGuide = isShowGuide();
		if(showGuide) {
			toClsActivity = GuideActivity.class;
            AppState.put(_activity, 1);
		}
		
		intent.setClass(_activity, toClsActivity);
        // Both branches start the target with CLEAR_TOP and SINGLE_TOP and finish the welcome
        // activity; only the branch without gesture lock adds the fade transition.
        if(GuestureCreateActivity.isOpenGuesture(_activity)) {
            // 清除点击通知拉起主界面缓存
            GmqPushLogic pushLogic=new GmqPushLogic(_activity);
            pushLogic.cleanAllPushSave();
            if (showGuide) {
                intent.putExtra("go_guesture", true);
            } else {
                intent.putExtra("go_guesture", true);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            _activity.startActivity(intent);
            _activity.finish();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            _activity.startActivity(intent);
            _activity.finish();
            _activity.overridePendingTransition(R.anim.welcome_fade_in, R.anim.welcome_fade_out);
        }
	}
	/**
	 * Returns true when no guide version was saved, or when the current version compares greater.
	 * Equal versions and parse failures both give false.
	 */
	private boolean isShowGuide(){
		boolean ret = false;
		SharedPerferencesUtils perferencesUtils = SharedPerferencesUtils.initPerferencesUtils(_activity.getApplicationContext());
		String currentVersion = ActivityUtil.getCurrentVersionName(_activity);
		String lastVersion = perferencesUtils.getLastGuideVersion();
		if (lastVersion == null || lastVersion.length() <= 0 ){
			ret = true;
		}else{
			int compareResult = compareVersionName(currentVersion, lastVersion);
			if (1 == compareResult){
				ret = true;
			}else{
				ret = false;
			}
		}
		return ret;
	}

	/*更新版本号到本地*/
	public static void setLastVersion(Activity activity) {
        // After this write, isShowGuide returns false until the installed version name compares
        // greater than the saved one.
        SharedPerferencesUtils.initPerferencesUtils(activity.getApplicationContext())
                .setLastGuideVesion(ActivityUtil.getCurrentVersionName(activity));
    }
	/**
	 * 比较两个版本号得到结果： 仅限三位密版本号,如x.y.z
	 * 
	 * @param first x.y.z
	 * @param second a.b.c
	 * @return 0为相等、1:first>second、-1:first<second或解析失败
	 */
	private int compareVersionName(String first, String second) {
		if (first.equals(second)) {
			return 0;
		}
		int result = -1;
		try {
			// Dots become zeros and the digits are read as one integer. For example, 1.2.3 gives
			// 10203 and 1.2.4 gives 10204, so 1.2.4 compares greater. Text that is not digits
			// throws, and the result stays -1.
			int firstValue = Integer.parseInt(first.replace(".", "0"));
			int sencondValue = Integer.parseInt(second.replace(".", "0"));
			if (firstValue > sencondValue) {
				result = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    public void createShortCut() {
        // The 1002004 install channel returns before any shortcut work, so the saved flag is left
        // unset.
        if (GmqUtil.getInstallChannel(_activity).equals("1002004")) {
            SwitchLogger.e(LOG_TAG, "小米渠道      不创建快捷方式!");
            return;
        }

        String deviceModel = DeviceInfo.getDeviceModel();
        // A null model or the MI-ONE Plus model also skips creation without saving the flag.
        if (deviceModel != null && !"MI-ONE Plus".equals(deviceModel)) {
            if (!getIsCreatShortCut()) {
                SwitchLogger.e(LOG_TAG, "no shortcut creat it!");
                Shortcut.createShortCut(_activity, R.drawable.push_small_icon);
                saveIsCreatShortCut();
            }
        }
    }

    public void saveIsCreatShortCut() {
        // The flag lives in a private preferences file named after the package with a _shortcut
        // suffix, the same file getIsCreatShortCut reads.
        SharedPreferences sp = _activity.getSharedPreferences(_activity.getPackageName() + "_shortcut", Context.MODE_PRIVATE);
        SharedPreferences.Editor editer = sp.edit();
        editer.putBoolean("isCreatShortCut", true);
        editer.commit();
    }

    public boolean getIsCreatShortCut() {
        SharedPreferences sp = _activity.getSharedPreferences(_activity.getPackageName() + "_shortcut", Context.MODE_PRIVATE);
        return sp.getBoolean("isCreatShortCut", false);
    }
	
}
