/*
 * Checks the date arithmetic behind the period screen without any UI: VDate creation and round
 * trips, VPeriod's derived days, and the numeric refusal codes of PeriodRuler and UserStateRuler.
 * It also covers the JSON round trip of a day's symptoms through UserAllDataEntity. The expected
 * dates are worked out by hand from inclusive day counts and months numbered from 1.
 */
package com.obrabex.apps.guimiquan.period.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PeriodDateTest {

    /**
     * Compares all three fields as one string so a failure shows the whole date. Months are
     * 1-based, as VDate.create(2024, 2, 27) is in February.
     */
    private static void assertDay(VDate date, int year, int month, int day) {
        assertEquals(year + "-" + month + "-" + day, date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
    }

    @Test
    public void periodDatesCrossMonthAndLeapDay() {
        // 5 days from 2024-02-27 end on 03-02 (29 days in February 2024)
        VPeriod period = new VPeriod(VDate.create(2024, 2, 27), 5, 28);
        // The end day is counted inclusively: 02-27, 02-28, 02-29, 03-01, 03-02 are the five days.
        assertDay(period.getEndDate(), 2024, 3, 2);
        // Ovulation is 14 days before the start: 27 − 14 = 13 February.
        assertDay(period.getPeriodOvulation(), 2024, 2, 13);
        // The pregnant window runs from 5 days before ovulation to 4 days after it: 13 − 5 = 8 and
        // 13 + 4 = 17.
        assertDay(period.getPeriodPregnantStart(), 2024, 2, 8);
        assertDay(period.getPeriodPregnantEnd(), 2024, 2, 17);
        // Both ends are inclusive, so 03-01 lies inside the period and 03-03 lies just past the
        // end day 03-02.
        assertTrue(period.isInPeriod(VDate.create(2024, 3, 1)));
        assertFalse(period.isInPeriod(VDate.create(2024, 3, 3)));

        // moving the end keeps the start and recomputes the duration
        period.setEndDate(VDate.create(2024, 3, 4));
        // From 02-27 to 03-04 inclusive: 27, 28, 29, 1, 2, 3, 4 gives 7 days.
        assertEquals(7, period.getDuration());
    }

    @Test
    public void createRejectsDaysThatDoNotExist() {
        // 2023 is not a leap year and month 13 does not exist, so create returns null rather than
        // rolling the date over.
        assertNull(VDate.create(2023, 2, 29));
        assertNull(VDate.create(2023, 13, 1));
        assertDay(VDate.create(2024, 2, 29), 2024, 2, 29);
    }

    @Test
    public void storedSecondsGiveBackTheSameDay() {
        // the record JSON keeps a period start as getTime() seconds and reads it with new VDate(long)
        VDate start = VDate.create(2023, 12, 31);
        // getTime gives seconds, so new VDate(long) must read seconds back to the same day;
        // compare returns 0 for equal dates.
        assertEquals(0, new VDate(start.getTime()).compare(start));
        // DateUtil.getVDate takes milliseconds, so the seconds are multiplied by 1000L, which
        // keeps the product in long arithmetic.
        assertEquals(0, DateUtil.getVDate(start.getTime() * 1000L).compare(start));
        // getDuration counts across the year boundary and ignores argument order: it gives 1 both
        // ways.
        assertEquals(1, VDate.getDuration(start, VDate.create(2024, 1, 1)));
        assertEquals(1, VDate.getDuration(VDate.create(2024, 1, 1), start));
    }

    @Test
    public void rulerCodesFollowDayDistances() {
        // The former period is 01-01 to 01-05 inclusive.
        VPeriod former = new VPeriod(VDate.create(2024, 1, 1), 5, 28);
        // starts 5 days after the former end: gap too short
        assertEquals(10, PeriodRuler.checkPeriod(new VPeriod(VDate.create(2024, 1, 10), 5, 28), former, null, 5));
        // starts on the former end: overlap
        assertEquals(16, PeriodRuler.checkPeriod(new VPeriod(VDate.create(2024, 1, 5), 5, 28), former, null, 5));
        // 01-29 is exactly one 28-day cycle after 01-01 and gives 0, the accepted code.
        assertEquals(0, PeriodRuler.checkPeriod(new VPeriod(VDate.create(2024, 1, 29), 5, 28), former, null, 5));
        // Moving the end of the 01-01 period to 01-20 is refused with 13.
        assertEquals(13, PeriodRuler.checkSetEndDate(former, VDate.create(2024, 1, 20)));
    }

    @Test
    public void expectedBirthMustLieWithin352DaysFromToday() {
        VDate today = new VDate(new Date());
        // Today itself is accepted.
        assertEquals(0, UserStateRuler.checkExpectedBirth(today));
        // One day before today gives 18, and 353 days ahead, one past the limit, gives 19.
        assertEquals(18, UserStateRuler.checkExpectedBirth(DateUtil.getVDate(DateUtil.getDateBefore(new Date().getTime(), 1))));
        assertEquals(19, UserStateRuler.checkExpectedBirth(DateUtil.getVDate(DateUtil.getDateLast(new Date().getTime(), 353))));
    }

    @Test
    public void daySymptomsSurviveTheStoredJson() throws Exception {
        ItemSymptomEntity cramps = new ItemSymptomEntity();
        cramps.setId(3);
        cramps.setName("腹痛");
        List<ItemSymptomEntity> list = new ArrayList<ItemSymptomEntity>();
        list.add(cramps);
        UserAllDataEntity all = new UserAllDataEntity();
        all.addSymptom(new UserOneDayDataEntity(2024, 3, 8, list));

        // Serialises through toJson and a plain string, then parses back, as the stored form would
        // be.
        UserAllDataEntity back = new UserAllDataEntity(new JSONObject(all.toJson().toString()));
        ItemSymptomEntity symptom = back.getOneDayData(VDate.create(2024, 3, 8)).getSymptomList().get(0);
        assertEquals(3, symptom.getId());
        assertEquals("腹痛", symptom.getName());
        // A day with no entry gives null rather than an empty entity.
        assertNull(back.getOneDayData(VDate.create(2024, 3, 9)));
    }
}
