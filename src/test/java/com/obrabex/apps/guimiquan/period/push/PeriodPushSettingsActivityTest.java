/*
 * Covers the period reminder from its settings switch to the posted notification. Setup signs in,
 * records a period 27 days back, opens the tracker, waits for it to load, and reaches
 * PeriodPushSettingsActivity through the popup menu. The tests then read the alarm the tracker
 * registered from Robolectric's shadow AlarmManager. fire runs the service that alarm targets by
 * hand and returns whatever notification it posts, so the outcome depends on the switch state
 * saved through PeriodPushSettingsLogic.
 */
package com.obrabex.apps.guimiquan.period.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.ToolsScreens;
import com.obrabex.apps.guimiquan.period.index.PeriodIndexActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The period reminders, set from the tracker's menu (提醒管理): the tracker registers the daily
 * 10:00 alarm, which runs the reminder service; with a period due tomorrow it posts the reminder,
 * and nothing while the user has switched it off.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodPushSettingsActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private Context context;
    private PeriodPushSettingsActivity settings;

    @Before
    public void openReminders() throws Exception {
        // Sign-in comes before the period is recorded and before the tracker is built.
        standIn.signIn();
        context = RuntimeEnvironment.getApplication();
        // the last period began 27 days ago: with a 28-day cycle the next is due tomorrow
        ToolsScreens.recordPeriod(27);

        PeriodIndexActivity index = Robolectric.buildActivity(PeriodIndexActivity.class).setup().get();
        // The "经期日历" text shows the tracker has finished loading, so its menu and alarm are in
        // place.
        StandIn.waitFor(() -> StandIn.texts(index.getWindow().getDecorView()).contains("经期日历"));
        index.findViewById(R.id.activity_period_index_moreBtn).performClick();
        ListView menu = ToolsScreens.list(ToolsScreens.popup().getContentView());
        // Under Robolectric a ListView does not lay out its rows by itself; populateItems creates
        // them so their texts can be read and clicked.
        shadowOf(menu).populateItems();
        assertTrue(StandIn.texts(menu).toString(), StandIn.texts(menu).contains("提醒管理"));
        // Position 1 with id 1 is the "提醒管理" entry; the view argument may be null for this call.
        menu.performItemClick(null, 1, 1);
        // StandIn.next turns the intent the tracker started into the running settings activity.
        settings = (PeriodPushSettingsActivity) StandIn.next(index);
    }

    @Test
    public void theDailyAlarmPostsTheReminderOfAPeriodDueTomorrow() {
        ToggleButton period = (ToggleButton) settings.findViewById(R.id.period_push_settings_period_btn);
        // The reminder switch starts out on.
        assertTrue(period.isChecked());
        // Two taps turn it off and back on, so the final state is saved again rather than left
        // untouched.
        StandIn.tap(period);
        StandIn.tap(period);
        assertTrue(PeriodPushSettingsLogic.isPeriodAlarmSwitchOn(context));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm registered while the tracker was open; it is not taken from the settings
        // screen.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time in the local calendar is at hour 10, and the alarm repeats every
        // AlarmManager.INTERVAL_DAY.
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // With the next period due tomorrow, the service posts a notification titled "经期提醒".
        Notification notification = fire(alarm);
        assertEquals("经期提醒", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void aReminderSwitchedOffPostsNothing() {
        ToggleButton period = (ToggleButton) settings.findViewById(R.id.period_push_settings_period_btn);
        // A single tap turns the switch off.
        StandIn.tap(period);
        assertFalse(PeriodPushSettingsLogic.isPeriodAlarmSwitchOn(context));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is still scheduled, since fire is given it without a null check; only the
        // service's output reflects the switch, and nothing is posted.
        assertEquals(null, fire(shadowOf(alarms).getNextScheduledAlarm()));
    }

    /** Runs the service the alarm starts; returns the notification it posted, or null. */
    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The PendingIntent's saved intent tells which component the alarm would start.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The class name is checked as spelled, PeriodPushSevice.
        assertEquals(PeriodPushSevice.class.getName(), intent.getComponent().getClassName());
        // create() then startCommand(flags 0, startId 1) runs the service's start path
        // synchronously.
        Robolectric.buildService(PeriodPushSevice.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty notification list maps to null; otherwise the first notification is returned.
        return shadowOf(manager).size() == 0 ? null : shadowOf(manager).getAllNotifications().get(0);
    }
}
