/*
 * Shows the prenatal check reminder from the Bundle written by
 * PregnancyCheckAlarmCondition.getData, which holds the check date and check number.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.alarm;

import android.content.Context;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.alarm.AlarmNotifier;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckModel;
import com.obrabex.apps.guimiquan.push.PushUtil;

public class PregnancyCheckAlarmNotifier implements AlarmNotifier {
    private static final long serialVersionUID = 4166379095494916063L;

    @Override
    public void showNotification(Context context, Bundle data) {
        long date = data.getLong("pregnancy_check_alarm_date");
        int whichTime = data.getInt("key_which_time");

        long currentTime = System.currentTimeMillis();
        // Once the check date has passed, the reminder is dropped without a push.
        if (currentTime > date) {
            return;
        }

        PregnancyCheckModel checkModel = new PregnancyCheckModel(context);
        // The switch and alarm flag are checked again at delivery, since either may have changed
        // after the condition was built; the flag is set before pushing, so this path pushes each
        // check number at most once.
        if (checkModel.isAlarmSwitchOn() && !checkModel.hasAlarmed(whichTime)) {
            checkModel.setHasAlarmed(whichTime, true);
            PushUtil.pregnancyCheckPush(context, date, currentTime);
        }

    }
}
