/*
 * Handles two broadcasts. The app's notify action carries a serialized AlarmNotifier, which is
 * given the full extras Bundle as its data. ACTION_USER_PRESENT makes the receiver check the
 * pregnancy-check and baby-growth conditions in turn, and show each notification at once when its
 * condition holds and its time has passed.
 */
package com.obrabex.apps.guimiquan.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.find.pregnancy.alarm.BabyGrowthAlarmTriggerCondition;
import com.obrabex.apps.guimiquan.find.pregnancy.alarm.BabyGrowthNotifier;
import com.obrabex.apps.guimiquan.find.pregnancy.alarm.PregnancyCheckAlarmCondition;
import com.obrabex.apps.guimiquan.find.pregnancy.alarm.PregnancyCheckAlarmNotifier;
import com.obrabex.libs.common.util.SwitchLogger;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals("guimiquan.intent.action.alarm.notify")) {
			// Senders of this action must put an AlarmNotifier under KEY_ALARM_NOTIFIER; the same
			// extras also serve as the notifier's data.
			AlarmNotifier notifier = (AlarmNotifier) intent.getSerializableExtra("KEY_ALARM_NOTIFIER");
			notifier.showNotification(context, intent.getExtras());
		}
		
		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			SwitchLogger.d("Mtw", "listen user present");
			registerAlarm(context, new PregnancyCheckAlarmCondition(context), new PregnancyCheckAlarmNotifier());
			registerAlarm(context, new BabyGrowthAlarmTriggerCondition(context), new BabyGrowthNotifier());
		}
	}

	private void registerAlarm(Context context, AlarmTriggerCondition triggerCondition, AlarmNotifier notifier) {
		boolean isTrigger = triggerCondition.isTrigger();
		if(isTrigger) {
			SwitchLogger.d("Mtw", "triggerCondition.getTime():" + triggerCondition.getTime());
			// A time still in the future is skipped, not scheduled; it is checked again on the
			// next unlock.
			if(System.currentTimeMillis() >= triggerCondition.getTime()) {
				notifier.showNotification(context, triggerCondition.getData());
			}
		}
	}
}
