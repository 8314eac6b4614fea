/*
 * Reads and writes three reminder switches in SharedPerferencesUtils, each keyed by the current
 * account's uid. Each getter and setter pair resolves the uid through getUid at call time, so a
 * switch follows whichever account is logged on.
 */
package com.obrabex.apps.guimiquan.period.push;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

public class PeriodPushSettingsLogic {

    public static boolean isPeriodAlarmSwitchOn(Context context){
		return SharedPerferencesUtils.initPerferencesUtils(context).isPeriodAlarmSwitchOn(getUid());
	}
	public static void setPeriodAlarm(Context context,boolean isOn){
		SharedPerferencesUtils.initPerferencesUtils(context).setPeriodAlarmSwitch(getUid(), isOn);
	}
	
	public static boolean isAvoidPregnancyOn(Context context){
		return SharedPerferencesUtils.initPerferencesUtils(context).isAvoidPregnancyAlarmSwitchOn(getUid());
	}
	public static void setAvoidPregnancyAlarm(Context context,boolean isOn){
		SharedPerferencesUtils.initPerferencesUtils(context).setAvoidPregnancyAlarmSwitch(getUid(), isOn);
	}
	
	public static boolean isPreparePregnancyAlarmSwitchOn(Context context){
		return SharedPerferencesUtils.initPerferencesUtils(context).isPreparePregnancyAlarmSwitchOn(getUid());
	}
	public static void setPreparePregnancyAlarm(Context context,boolean isOn){
		SharedPerferencesUtils.initPerferencesUtils(context).setPreparePregnancyAlarmSwitch(getUid(), isOn);
	}
	
    /**
     * Falls back to an empty uid when nobody is logged on, so all logged-out reads and writes
     * share a single slot rather than a per-account one.
     */
    private static String getUid(){
        return LoginBusiness.getInstance().isLogon()?LoginBusiness.getInstance().getAccount().getUid():"";
    }
}
