/*
 * Drives the period home screen end to end under Robolectric, with the StandIn rule's server store
 * as the place where synced records land and from which they are seeded. Each test signs in first,
 * builds PeriodIndexActivity, and, when no period is set, takes the settings screen the index
 * starts on its own through settingsOf. The first test picks dates through ToolsScreens popups and
 * hands the settings result back by hand. It then closes the index and polls the store for the
 * upload. The second test seeds the store before the index exists, and the third checks that a
 * future date is refused.
 */
package com.obrabex.apps.guimiquan.period.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.PopupWindow;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.ToolsScreens;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * The period tracker's home (Find → 亲子档案) against the stand-in: a first visit leads to the
 * settings, where the last period and the cycle are picked; the header then counts down to the
 * next period, and the records go to the stand-in when the screen closes. Records the stand-in
 * holds come back on a device that has none.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodIndexActivityTest {

    /**
     * JUnit applies this rule around every test; server().store() is the table store read and
     * written under the "period_data" name.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Signed-in user; its "userid" is the key of the period_data row in both directions.
     */
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // Sign-in happens before any activity is built, so every screen here runs for this user.
        user = standIn.signIn();
    }

    @Test
    public void firstVisitSetsThePeriodAndTheNextOneIsPredicted() throws Exception {
        // setup() runs create, start and resume; the controller is kept so the same activity can
        // be paused, stopped and destroyed at the end to trigger the upload.
        ActivityController<PeriodIndexActivity> controller = Robolectric.buildActivity(PeriodIndexActivity.class).setup();
        PeriodIndexActivity index = controller.get();
        // settingsOf blocks until the index, finding no period set, has launched the settings
        // screen itself.
        Activity setting = settingsOf(index);
        assertTrue(StandIn.texts(index.getWindow().getDecorView()).contains("还没有设置经期"));

        // the last period: the picker offers 15 days ago; then 5 days every 28
        setting.findViewById(R.id.period_user_state_setting_last_month_period_date_layout).performClick();
        // Confirms the date picker without touching its wheels, so the offered default date is
        // taken.
        ToolsScreens.popup().getContentView().findViewById(R.id.period_date_picker_confirm_btn).performClick();
        // ToolsScreens.later() runs between the two confirmations so that popup() on the next line
        // finds the second picker rather than the date picker.
        ToolsScreens.later();
        // The second picker is confirmed on its defaults, which the next assertion shows as a
        // 5-day period in a 28-day cycle.
        ToolsScreens.popup().getContentView().findViewById(R.id.period_picker_confirm_btn).performClick();
        assertTrue(StandIn.texts(setting.getWindow().getDecorView()).contains("经期5天、周期28天"));
        setting.findViewById(R.id.period_user_state_setting_return_btn).performClick();
        assertTrue(setting.isFinishing());

        // Robolectric does not route a finished activity's result back to its caller, so RESULT_OK
        // is delivered by hand for the intent the index started for a result. This is what makes
        // the index redraw its header. With the last period 15 days ago and a 28-day cycle, the
        // next one is 28 − 15 = 13 days away, hence "13 天".
        shadowOf(index).receiveResult(shadowOf(index).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        List<String> texts = StandIn.texts(index.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("距下次经期还有") && texts.contains("13 天"));

        // The upload happens only after the index is torn down. waitFor keeps polling because the
        // row reaches the store asynchronously.
        controller.pause().stop().destroy();
        StandIn.waitFor(() -> standIn.server().store().get("period_data", user.getString("userid")) != null);
        // The row's "data" field holds the records as a JSON string, so it is parsed a second
        // time. "param.cycle" carries the cycle and each record's "d" carries the period length.
        JSONObject synced = new JSONObject(standIn.server().store().get("period_data", user.getString("userid")).getString("data"));
        assertEquals(28, synced.getJSONObject("param").getInt("cycle"));
        assertEquals(5, synced.getJSONArray("record").getJSONObject(0).getInt("d"));
    }

    @Test
    public void recordsHeldByTheStandInShowOnADeviceWithNone() throws Exception {
        // The start lies two days back, so today falls inside a 5-day period.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -2);
        // Records store dates as whole seconds, so the milliseconds are divided by 1000 and also
        // used for "param.start".
        long seconds = start.getTimeInMillis() / 1000;
        // One record with start s, length d and cycle p, plus the param block the settings screen
        // would otherwise produce; userState 0 is the state the test assumes.
        String data = new JSONObject().put("record", new org.json.JSONArray().put(new JSONObject().put("s", seconds)
                .put("d", 5).put("p", 28))).put("param", new JSONObject().put("start", seconds).put("last", 5)
                .put("cycle", 28).put("userState", 0)).toString();
        // Inserted before the activity is built, so the device starts empty and anything shown
        // must come from the store.
        standIn.server().store().insert("period_data", new JSONObject().put("id", user.getString("userid")).put("data", data));

        PeriodIndexActivity index = Robolectric.buildActivity(PeriodIndexActivity.class).setup().get();
        // waitFor is needed because the records are fetched after the screen is already up; "3 天"
        // is the count derived from the seeded record that began two days ago.
        StandIn.waitFor(() -> StandIn.texts(index.getWindow().getDecorView()).contains("3 天"));
        List<String> texts = StandIn.texts(index.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("3 天") && texts.contains("经期日历"));
        // the recommended topics of the period scene follow the header
        assertTrue(texts.toString(), texts.contains("经期小贴士"));
    }

    @Test
    public void aFutureLastPeriodIsRefusedWithItsTip() throws Exception {
        // The settings screen opens on its own, as no period is set yet.
        Activity setting = settingsOf(Robolectric.buildActivity(PeriodIndexActivity.class).setup().get());
        setting.findViewById(R.id.period_user_state_setting_last_month_period_date_layout).performClick();
        PopupWindow picker = ToolsScreens.popup();
        WheelView year = (WheelView) picker.getContentView().findViewById(R.id.period_add_date_year_wl);
        // One step up the year wheel moves the offered date a year ahead, into the future.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.getContentView().findViewById(R.id.period_date_picker_confirm_btn).performClick();

        // The refusal is a toast, not a dialog.
        assertEquals("不能选择未来日期哦~", ShadowToast.getTextOfLatestToast());
        // After the refusal the same date picker is still up, so the user can choose again.
        ToolsScreens.later();
        assertNotSame(null, ToolsScreens.popup());
        assertTrue(ToolsScreens.popup().isShowing());
        // The field still reads "请选择", so no date was stored.
        assertTrue(StandIn.texts(setting.getWindow().getDecorView()).contains("请选择"));
    }

    /** The settings screen that the index opens by itself while no period is set. */
    private static Activity settingsOf(PeriodIndexActivity index) throws Exception {
        // peekNextStartedActivity does not consume the intent, which leaves it for StandIn.next to
        // turn into the running activity.
        StandIn.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        Activity setting = StandIn.next(index);
        assertEquals(UserStateSettingActivity.class, setting.getClass());
        return setting;
    }

}
