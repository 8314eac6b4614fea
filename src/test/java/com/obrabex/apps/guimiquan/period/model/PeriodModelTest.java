/*
 * Exercises the PeriodModel singleton directly. Each test starts from a fresh instance, records
 * one first period 90 days back with a 5-day length and a 28-day cycle, then reads the calendar
 * states derived from it or adds records against it. Outcomes come through PeriodModel.Callback:
 * onFail writes the refusal code into failCode and onSucc does nothing. The 90-day offset keeps
 * every date used here in the past, so only the deliberate future date trips the future check.
 */
package com.obrabex.apps.guimiquan.period.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * The period screen's model: a first period recorded through initPeriodState, then the calendar
 * states it derives (recorded and predicted periods, ovulation, the pregnant window) and the
 * rules that refuse a new record.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodModelTest {

    private PeriodModel model;
    private VDate start;
    /**
     * Last code passed to onFail; success leaves it untouched, so it must be reset to 0 before a
     * success is checked.
     */
    private int failCode;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the model is a process-wide singleton; start each test from a fresh one
        Field instance = PeriodModel.class.getDeclaredField("_periodModel");
        // setAccessible lets the static field be cleared whatever its access, so the next
        // getInstance builds a new model.
        instance.setAccessible(true);
        instance.set(null, null);
        // LoginBusiness is initialised before the model's own init, in this order.
        LoginBusiness.getInstance().init(context);
        model = PeriodModel.getInstance();
        model.init(context);
        start = daysAgo(90);
        // The first period is 5 days from 90 days ago with a 28-day cycle; every date used below
        // is an offset from this start.
        model.initPeriodState(start, 5, 28, callback());
    }

    @Test
    public void recordedPeriodGivesCalendarStates() {
        assertEquals(true, model.isInitialize());
        // getPeriodTime is 1-based: start + 2 is day 3 of the period.
        assertEquals(3, model.getPeriodTime(plus(start, 2)));
        assertEquals(7, model.getPeriodState(plus(start, 2)));
        // next period predicted one cycle later; its ovulation 14 days before, window around it
        assertEquals(7, model.getPeriodState(plus(start, 28)));
        // The next start is predicted at start + 28, and ovulation 14 days before it falls on
        // start + 14, giving state 20.
        assertEquals(20, model.getPeriodState(plus(start, 14)));
        // Using VPeriod's window of ovulation − 5 to + 4, that is days 9 to 18: start + 11 lies
        // inside it and gives 9, while start + 22 lies after it and gives 8.
        assertEquals(9, model.getPeriodState(plus(start, 11)));
        assertEquals(8, model.getPeriodState(plus(start, 22)));
    }

    @Test
    public void addPeriodRefusesTooCloseAndFutureDates() {
        // start + 8 is only 4 days after the first period ends on start + 4, so the record is
        // refused with 10.
        model.addPeriod(plus(start, 8), callback());
        assertEquals(10, failCode);
        // A negative count makes daysAgo return a date three days ahead, which is refused with 14.
        model.addPeriod(daysAgo(-3), callback());
        assertEquals(14, failCode);
        failCode = 0;
        // start + 30 is still 60 days in the past and a full gap away, so it is accepted.
        model.addPeriod(plus(start, 30), callback());
        assertEquals(0, failCode);
        assertEquals(2, model.getAllRecordPeriod().size());
        // The 30 days between the two starts become the cycle length read from record 1.
        assertEquals(30, model.getAllRecordPeriod().get(1).getCyclePeriod());
    }

    @Test
    public void changedEndDateIsKeptForTheNextStart() throws Exception {
        // An end on start + 6 covers start through start + 6 inclusive, which is 7 days.
        model.setEndDate(plus(start, 6), model.getAllRecordPeriod().get(0), callback());
        assertEquals(0, failCode);
        Field instance = PeriodModel.class.getDeclaredField("_periodModel");
        instance.setAccessible(true);
        // Dropping the singleton and building a new one from the same context shows the new
        // duration was saved, not just held in memory.
        instance.set(null, null);
        PeriodModel later = PeriodModel.getInstance();
        later.init(RuntimeEnvironment.getApplication());
        assertEquals(7, later.getAllRecordPeriod().get(0).getDuration());
    }

    private PeriodModel.Callback callback() {
        // A new callback per call, all sharing the one failCode field.
        return new PeriodModel.Callback() {
            @Override
            public void onSucc(VPeriod period) {
            }

            @Override
            public void onFail(int code) {
                failCode = code;
            }
        };
    }

    /**
     * Keeps the current time of day; a negative argument moves the date forward.
     */
    private static VDate daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new VDate(c.getTime());
    }

    private static VDate plus(VDate date, int days) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field so the result is midnight. Calendar months are 0-based, hence
        // getMonth() − 1.
        c.clear();
        // An overflowing day is normalised by Calendar, e.g. January 31 plus 2 becomes February 2.
        c.set(date.getYear(), date.getMonth() - 1, date.getDay() + days);
        return new VDate(c.getTime());
    }
}
