/*
 * Saves a due date through PregnancyDueDateModel, which also resets the check schedule, then
 * builds a new PregnancyCheckModel and reads its 13 checks. LoginBusiness has to be initialised
 * with the application context before the models are used. The second save shows that every check
 * date is worked out again from the new due date.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.check;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/**
 * The antenatal check schedule: the bundled checks get their default dates from the due date
 * (check week 40 is the due date), and a new due date moves them all.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyCheckModelTest {

    @Test
    public void checkDatesFollowTheDueDate() {
        Context context = RuntimeEnvironment.getApplication();
        LoginBusiness.getInstance().init(context);

        PregnancyDueDateModel.savePregnancyDueDateAndResetCheckModel(context, millis(2027, 3, 1));
        List<PregnancyCheckEntity> checks = new PregnancyCheckModel(context).getList();
        // The first check falls 196 days (28 weeks) before the due date: 2027-3-1 minus 196 days
        // is 2026-8-17, and a due date one week later moves it to 2026-8-24. The check dates are
        // at 8:00, although millis gives midnight.
        assertEquals(13, checks.size());
        assertEquals(1, checks.get(0).getTimes());
        assertDay("2026-8-17 8:00", checks.get(0).getDate());
        assertEquals(13, checks.get(12).getTimes());
        assertDay("2027-3-1 8:00", checks.get(12).getDate());

        PregnancyDueDateModel.savePregnancyDueDateAndResetCheckModel(context, millis(2027, 3, 8));
        assertDay("2026-8-24 8:00", new PregnancyCheckModel(context).getList().get(0).getDate());
    }

    /**
     * clear zeroes every field first, so the result is local midnight. month is 1-based here and
     * is shifted to Calendar's 0-based month.
     */
    private static long millis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /**
     * Formats in local time as year-month-day hour:minute, padding only the minute, e.g.
     * "2026-8-17 8:00".
     */
    private static void assertDay(String expected, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        assertEquals(expected, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
                + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(Calendar.MINUTE)));
    }
}
