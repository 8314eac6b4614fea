/*
 * Works the period calendar through its views and checks PeriodModel's records. Setup signs in,
 * records one earlier period, opens the calendar from the tracker and pages back one month.
 * Helpers then find the shown month's data through the ViewPager adapter and tap the grid cell
 * whose adapter matches it. Each tap is followed by ToolsScreens.later before any result is read.
 * The third test builds a fresh calendar opened on today instead of using the one from setup.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.ToolsScreens;
import com.obrabex.apps.guimiquan.period.analyze.PeriodAnalyzeIndexActivity;
import com.obrabex.apps.guimiquan.period.index.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.symptom.ItemSymptomEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * The period calendar, opened from the tracker's header: a day of last month is marked as a
 * period's start, a later day as its end, and the day's symptoms are picked; the analysis then
 * lists the new period. Ending a period that has no start shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodDetailActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by openCalendar, and showing last month when each test starts.
     */
    private PeriodDetailActivity detail;

    @Before
    public void openCalendar() throws Exception {
        standIn.signIn();
        // a period recorded three months ago, 5 days every 28
        ToolsScreens.recordPeriod(90);

        PeriodIndexActivity index = Robolectric.buildActivity(PeriodIndexActivity.class).setup().get();
        // The index must show its 经期日历 entry before that entry is tapped.
        StandIn.waitFor(() -> StandIn.texts(index.getWindow().getDecorView()).contains("经期日历"));
        index.findViewById(R.id.view_period_index_calendar_txt).performClick();
        detail = (PeriodDetailActivity) StandIn.next(index);
        ToolsScreens.later();
        // last month: every day of it is past
        detail.findViewById(R.id.period_detail_viewpager_img_left).performClick();
        ToolsScreens.later();
    }

    @Test
    public void marksAPeriodsStartEndAndSymptoms() throws Exception {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Calendar months are 0-based, hence the + 1 in the expected 年…月 title.
        assertTrue(StandIn.texts(detail.getWindow().getDecorView())
                .contains(lastMonth.get(Calendar.YEAR) + "年" + (lastMonth.get(Calendar.MONTH) + 1) + "月"));

        clickDay(10);
        detail.findViewById(R.id.period_detail_sub_layout_period_begin_img).performClick();
        clickDay(12);
        detail.findViewById(R.id.period_detail_sub_layout_period_stop_img).performClick();
        // A start on day 10 and an end on day 12 give a second record after the one from setup.
        // Its duration is 3 because both ends count: 10, 11 and 12.
        assertTrue(day(10).isPeriodStart());
        assertTrue(day(12).isPeriodEnd());
        List<VPeriod> records = PeriodModel.getInstance().getAllRecordPeriod();
        assertEquals(2, records.size());
        assertEquals(10, records.get(1).getStartDate().getDay());
        assertEquals(3, records.get(1).getDuration());

        // the day's symptoms: 腹痛 picked and saved
        StandIn.tap(detail.findViewById(R.id.period_detail_sub_layout_symptom_img_txt));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView symptoms = (ListView) dialog.findViewById(R.id.periodSymptomList);
        // Filling the list makes child 0 exist for the click.
        shadowOf(symptoms).populateItems();
        symptoms.performItemClick(symptoms.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.submitBtn).performClick();
        // After saving, the symptom entry reads 修改症状 and day 12 is marked as having a record.
        assertTrue(StandIn.texts(detail.getWindow().getDecorView()).contains("修改症状"));
        assertTrue(day(12).isHasRecord());
        // Reads the symptoms back from storage, through a new PeriodDetailLogic for day 12 of last
        // month, rather than from the screen.
        List<ItemSymptomEntity> saved = new PeriodDetailLogic(detail, null).getSymptom(
                VDate.create(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH) + 1, 12));
        assertEquals("腹痛", saved.get(0).getName());

        // the analysis lists both periods and their average
        detail.findViewById(R.id.period_detail_title_layout_analyze_layout).performClick();
        Activity analyze = StandIn.next(detail);
        assertEquals(PeriodAnalyzeIndexActivity.class, analyze.getClass());
        ListView list = (ListView) analyze.findViewById(R.id.period_analyze_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(StandIn.texts(list).contains("平均"));
    }

    @Test
    public void endingADayWithNoStartShowsItsMessage() {
        clickDay(20);
        // Day 20 has no start before it, so ending is refused with a dialog and the record count
        // stays at setup's one.
        detail.findViewById(R.id.period_detail_sub_layout_period_stop_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StandIn.texts(dialog.getWindow().getDecorView()).contains("请先记录经期开始日"));
        assertEquals(1, PeriodModel.getInstance().getAllRecordPeriod().size());
    }

    @Test
    public void tappingTodaysRecordedStartCancelsIt() throws Exception {
        Calendar now = Calendar.getInstance();
        // onFail throws, so a failed add fails the test.
        PeriodModel.getInstance().addPeriod(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), new PeriodModel.Callback() {
            @Override
            public void onSucc(VPeriod period) {
            }

            @Override
            public void onFail(int code) {
                throw new AssertionError(code);
            }
        });
        // Setup's period plus today's.
        assertEquals(2, PeriodModel.getInstance().getAllRecordPeriod().size());
        // today starts a period; the calendar opens on it and a tap on 开始 cancels that start
        PeriodDetailActivity today = Robolectric.buildActivity(PeriodDetailActivity.class).setup().get();
        ToolsScreens.later();
        today.findViewById(R.id.period_detail_sub_layout_period_begin_img).performClick();
        // The tap on the start button removes today's record, leaving only setup's.
        assertEquals(1, PeriodModel.getInstance().getAllRecordPeriod().size());
    }

    /** Taps the cell of a day of the shown month. */
    private void clickDay(int dayOfMonth) {
        // The pager keeps more than the current page as children, so the grid to tap is the one
        // whose adapter is the current page's.
        CalendarData page = page();
        for (View child : children()) {
            GridView grid = (GridView) child.findViewById(R.id.period_detail_calendar_grid);
            if (grid.getAdapter() == page.getAdapter()) {
                // The index into the page data is also the grid position, leading cells included,
                // so the day is found by its data object.
                int position = page.getData().indexOf(day(dayOfMonth));
                grid.performItemClick(grid.getChildAt(position), position, position);
            }
        }
        ToolsScreens.later();
    }

    private PeriodDetailData day(int dayOfMonth) {
        for (PeriodDetailData data : page().getData()) {
            // Cells not in use are skipped even if their day number matches; a day that is never
            // found fails the test.
            if (data.isUsed() && data.getDay() == dayOfMonth) {
                return data;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    private CalendarData page() {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.period_detail_viewpager);
        // CalendarData is kept in a map keyed by the page index as a string.
        return ((PeriodDetailViewPagerAdapter) pager.getAdapter()).getCalendarData()
                .get(String.valueOf(pager.getCurrentItem()));
    }

    private List<View> children() {
        ViewPager pager = (ViewPager) detail.findViewById(R.id.period_detail_viewpager);
        List<View> children = new java.util.ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            children.add(pager.getChildAt(i));
        }
        return children;
    }
}
