package com.obrabex.apps.guimiquan.period.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The daily period reminder: with a period due tomorrow the service posts the reminder, and only
 * while the user's reminder switch is on.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodPushSeviceTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the model is a process-wide singleton; start each test from a fresh one
        Field instance = PeriodModel.class.getDeclaredField("_periodModel");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginBusiness.getInstance().init(context);
        PeriodModel model = PeriodModel.getInstance();
        model.init(context);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -27);
        model.initPeriodState(new VDate(c.getTime()), 5, 28, new PeriodModel.Callback() {
            @Override
            public void onSucc(VPeriod vperiod) {
            }

            @Override
            public void onFail(int code) {
                throw new AssertionError("init failed " + code);
            }
        });
    }

    @Test
    public void periodDueTomorrowIsReminded() {
        PeriodPushSettingsLogic.setPeriodAlarm(context, true);
        Robolectric.buildService(PeriodPushSevice.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("经期提醒", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void switchedOffReminderPostsNothing() {
        PeriodPushSettingsLogic.setPeriodAlarm(context, false);
        Robolectric.buildService(PeriodPushSevice.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
