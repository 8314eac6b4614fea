/*
 * Tests WheelDate on three WheelView wheels built in code, given the ids WheelDate looks up and
 * held in one LinearLayout passed to its constructor. setPicker takes a 0-based month. getDate
 * returns year-month-day with a 1-based month and no zero padding. The tests turn single wheels
 * with setCurrentItem and expect WheelDate itself to bring the day back into range.
 */
package com.obrabex.apps.guimiquan.lib.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The date picker's three wheels: turning the month or year keeps the day within that month,
 * with February 29 only in leap years.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelDateTest {

    private WheelView year, month, day;
    private WheelDate wheelDate;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout view = new LinearLayout(activity);
        year = wheel(activity, view, R.id.period_add_date_year_wl);
        month = wheel(activity, view, R.id.period_add_date_month_wl);
        day = wheel(activity, view, R.id.period_add_date_day_wl);
        // Built after the wheels are added, because it finds them by id inside the view.
        wheelDate = new WheelDate(view);
    }

    private static WheelView wheel(Activity activity, LinearLayout parent, int id) {
        WheelView wheel = new WheelView(activity);
        wheel.setId(id);
        parent.addView(wheel);
        return wheel;
    }

    @Test
    public void pickerStartsAtTheGivenDate() {
        wheelDate.setPicker(2015, 6, 14);
        // Month 6 goes in and 7 comes out: setPicker's month is 0-based, getDate's is 1-based.
        assertEquals("2015-7-14", wheelDate.getDate());
    }

    @Test
    public void shorterMonthClampsTheDay() {
        wheelDate.setPicker(2001, 0, 31);
        // Item 1 is February; 2001 is not a leap year, so day 31 drops to 28.
        month.setCurrentItem(1);
        assertEquals("2001-2-28", wheelDate.getDate());

        // Day items are 0-based, so item 27 is day 28. Moving to April (item 3, 30 days) keeps it
        // at 28.
        day.setCurrentItem(27);
        month.setCurrentItem(3);
        assertEquals("2001-4-28", wheelDate.getDate());
    }

    @Test
    public void februaryFollowsLeapYears() {
        wheelDate.setPicker(2000, 1, 29);
        assertEquals("2000-2-29", wheelDate.getDate());

        // Index 110 gives 2100, so the year wheel's item 0 is 1990. The day 29 then clamps to 28.
        year.setCurrentItem(2100 - 1990); // divisible by 100, not by 400
        assertEquals("2100-2-28", wheelDate.getDate());
    }
}
