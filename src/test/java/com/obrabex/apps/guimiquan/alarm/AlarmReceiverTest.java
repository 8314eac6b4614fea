/*
 * Checks that AlarmReceiver, given the alarm-notify action, finds the AlarmNotifier carried as the
 * intent extra KEY_ALARM_NOTIFIER and calls its showNotification once, with the intent's extras as
 * the bundle.
 */
package com.obrabex.apps.guimiquan.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm broadcast hands its extras to the notifier that travels in the intent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmReceiverTest {

    /**
     * Static, so every RecordingNotifier instance writes to the one list, which outlives a test
     * and must be cleared first.
     */
    static final List<Bundle> shown = new ArrayList<Bundle>();

    static class RecordingNotifier implements AlarmNotifier {
        @Override
        public void showNotification(Context context, Bundle data) {
            shown.add(data);
        }
    }

    @Test
    public void alarmNotifyShowsTheNotifierOfTheIntent() {
        shown.clear();
        Intent intent = new Intent("guimiquan.intent.action.alarm.notify");
        intent.putExtra("KEY_ALARM_NOTIFIER", new RecordingNotifier());
        // The value 3 is read back from the bundle the notifier got, which shows the extras were
        // passed through.
        intent.putExtra("key_which_time", 3);

        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);

        assertEquals(1, shown.size());
        assertEquals(3, shown.get(0).getInt("key_which_time"));
    }
}
