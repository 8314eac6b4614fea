/*
 * Decides once, at construction, whether the baby-growth push should fire and at what time. It
 * fires only on a day whose pregnancy day count is a multiple of seven, when that week is not yet
 * marked as pushed in BabyGrowthAlarmTriggerStorage and the user's switch is on.
 * BabyGrowthNotifier marks the week after pushing, which stops a second push for it.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.alarm;

import android.content.Context;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.alarm.AlarmTriggerCondition;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyDailyInfoModel;

import java.util.Calendar;

public class BabyGrowthAlarmTriggerCondition implements AlarmTriggerCondition {
    private long triggerTime;
    private boolean isTrigger;

    public BabyGrowthAlarmTriggerCondition(Context context) {
        calcConditions(context);
    }

    private void calcConditions(Context context) {
        int pregnantDaysCnt = PregnancyDailyInfoModel.getPregnantDaysCnt(context);
        BabyGrowthAlarmTriggerStorage triggerStorage = new BabyGrowthAlarmTriggerStorage(context);
        // On any other day isTrigger keeps its default false. Day 84 gives week 12, which is
        // checked against the push flag for week 12.
        if (pregnantDaysCnt % 7 == 0) {
            int pregnantWeeksCount = pregnantDaysCnt / 7;
            // 1. hasPush 是否已经推过该周的，一周只推一次
            boolean hasPush = triggerStorage.hasPush(pregnantWeeksCount);
            // 2. 宝宝成长推送开关是否打开
            isTrigger = !hasPush && isAlarmSwitchOn(context);
        }
        // Set on every day, triggered or not: today at hour 12 with the current minute and second
        // kept.
        triggerTime = PregnancyTimeUtil.changeDateTime(System.currentTimeMillis(), Calendar.HOUR_OF_DAY, 12);
    }

    private boolean isAlarmSwitchOn(Context context) {
        String uid = PregnancyLoginBussiness.isLogon() ? PregnancyLoginBussiness.getUid() : "";
        return SharedPerferencesUtils.initPerferencesUtils(context).isBabyGrowthAlarmSwitchOn(uid);
    }

    @Override
    public long getTime() {
        return triggerTime;
    }

    @Override
    public boolean isTrigger() {
        return isTrigger;
    }

    @Override
    public Bundle getData() {
        // No extras are passed; the notifier reads the day count itself.
        return null;
    }
}
