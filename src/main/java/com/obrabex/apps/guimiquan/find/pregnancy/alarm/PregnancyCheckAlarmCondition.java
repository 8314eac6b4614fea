/*
 * Picks the next prenatal check to remind about, once at construction. It walks the check list
 * from PregnancyCheckModel, takes the first check whose date is still ahead, and schedules the
 * reminder one calendar day before that date; getData passes the check date and number on to
 * PregnancyCheckAlarmNotifier.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.alarm;

import android.content.Context;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.alarm.AlarmTriggerCondition;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckModel;

import java.util.List;

public class PregnancyCheckAlarmCondition implements AlarmTriggerCondition {
    private long triggerTime;
    private boolean isTrigger = false;

    private int whichTime;

    public PregnancyCheckAlarmCondition(Context context) {
        obtainConditions(context);
    }

    private void obtainConditions(Context context) {
        PregnancyCheckModel checkModel = new PregnancyCheckModel(context);
        List<PregnancyCheckEntity> checkEntities = checkModel.getList();
        long todayTime = System.currentTimeMillis();

        // The first entry in list order whose date is still ahead is chosen. If none is,
        // triggerTime and whichTime stay 0 and isTrigger stays false.
        for (PregnancyCheckEntity check : checkEntities) {
            // check.date : 检查时间（到期时间）
            long transDate = PregnancyTimeUtil.calcDate(check.getDate(), -1); // 得到提醒时间
            if (todayTime < check.getDate()) {
                whichTime = check.getTimes();
                // Firing also needs the check switch on and no earlier alarm recorded for this
                // check number.
                isTrigger = checkModel.isAlarmSwitchOn() && !checkModel.hasAlarmed(check.getTimes());
                triggerTime = transDate;
                break;
            }
        }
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
        Bundle bundle = new Bundle();
        // Adding the day back restores the check date, so a reminder on the 9th carries a check on
        // the 10th, which the notifier compares with the time it runs.
        bundle.putLong("pregnancy_check_alarm_date", PregnancyTimeUtil.calcDate(triggerTime, 1));
        bundle.putInt("key_which_time", whichTime);
        return bundle;
    }
}
