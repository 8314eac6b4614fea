/*
 * Sends the baby-growth push for the current pregnancy week, taking its text from the
 * PregnancyBabyGrowthInfos string array and marking the week in BabyGrowthAlarmTriggerStorage so
 * the trigger condition will not fire for it again.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.alarm;

import android.content.Context;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.alarm.AlarmNotifier;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyDailyInfoModel;
import com.obrabex.apps.guimiquan.push.PushUtil;

public class BabyGrowthNotifier implements AlarmNotifier {
    private static final long serialVersionUID = 7652222335304246297L;

    @Override
    public void showNotification(Context context, Bundle data) {
        int pregnantDaysCnt = PregnancyDailyInfoModel.getPregnantDaysCnt(context);
        String[] babyGrowthInfoArr = context.getResources().getStringArray(R.array.PregnancyBabyGrowthInfos);
        int pregnantWeeksCount = pregnantDaysCnt / 7;

        // Week n uses entry n - 1, so day 84 gives week 12 and entry 11. An index of 0 or less, or
        // past the array's end, sends nothing and marks nothing.
        int arrIndex = pregnantWeeksCount - 1;
        if (arrIndex > 0 && arrIndex < babyGrowthInfoArr.length) {
            BabyGrowthAlarmTriggerStorage triggerStorage = new BabyGrowthAlarmTriggerStorage(context);
            triggerStorage.setHasPush(pregnantWeeksCount);
            PushUtil.pregnancyBabyGrowthPush(context, babyGrowthInfoArr[arrIndex]);
        }
    }
}
