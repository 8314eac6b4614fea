/*
 * Drives PregnancyDueDateActivity in Robolectric with the StandIn rule's signed-in user and its
 * server Store. Each test either fills in the calculator through the ToolsScreens popups, or seeds
 * a due date (in the Store, or locally through PregnancyDueDateModel) before the activity opens.
 * It then waits for the next started activity and opens it with StandIn.next. The Store keeps
 * "edc" in seconds while Calendar works in milliseconds, so every comparison converts by 1000.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.dueDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.find.ToolsScreens;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * The pregnancy helper's due date (Find → 孕期助手): the last period and the cycle give the due
 * date, which goes to the stand-in, and the pregnancy's day opens with its info; a due date the
 * stand-in holds opens the info at once; an unfinished page is not submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class PregnancyDueDateActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set by each test's sign-in and read inside lambdas that run after the activity has called
     * the server.
     */
    private JSONObject user;

    @Test
    public void theLastPeriodGivesTheDueDateAndTheDaysInfo() throws Exception {
        user = standIn.signIn();
        Activity due = Robolectric.buildActivity(PregnancyDueDateActivity.class).setup().get();
        // The page fills in after setup, so the test waits for the calculator button's text before
        // clicking it.
        StandIn.waitFor(() -> StandIn.texts(due.getWindow().getDecorView()).contains("计算预产期"));
        due.findViewById(R.id.pregnancy_input_pdd_calc).performClick();
        ToolsScreens.later();
        // the picker offers 15 days ago; the cycle 28 days
        due.findViewById(R.id.pregnancy_due_date_last_menstruation_set).performClick();
        ToolsScreens.popup().getContentView().findViewById(R.id.pregnancy_date_picker_confirm_btn_id).performClick();
        due.findViewById(R.id.pregnancy_due_date_menstruation_period_set).performClick();
        ToolsScreens.popup().getContentView().findViewById(R.id.pregnancy_period_picker_confirm_btn_id).performClick();

        Calendar dueDay = Calendar.getInstance();
        // The due date is 280 days after the last period. With the period 15 days ago, that is
        // today plus 265 days.
        dueDay.add(Calendar.DAY_OF_MONTH, 280 - 15);
        String dueText = dueDay.get(Calendar.YEAR) + "年" + (dueDay.get(Calendar.MONTH) + 1) + "月"
                + dueDay.get(Calendar.DAY_OF_MONTH) + "日";
        assertTrue(StandIn.texts(due.getWindow().getDecorView()).contains("经过计算，蜜的预产期是 " + dueText));

        due.findViewById(R.id.pregnancy_due_date_submit).performClick();
        StandIn.waitFor(() -> shadowOf(due).peekNextStartedActivity() != null);
        JSONObject saved = standIn.server().store().get("pregnancy_data", user.getString("userid"));
        Calendar savedDay = Calendar.getInstance();
        // "edc" is in seconds, so it is multiplied by 1000 for Calendar. Only the day of the year
        // is compared, so the saved time of day does not matter.
        savedDay.setTimeInMillis(saved.getLong("edc") * 1000);
        assertEquals(dueDay.get(Calendar.DAY_OF_YEAR), savedDay.get(Calendar.DAY_OF_YEAR));

        // day 15 of the pregnancy: 2 weeks and a day, with the info of its stage
        Activity info = StandIn.next(due);
        assertEquals(PregnancyInfoActivity.class, info.getClass());
        StandIn.waitFor(() -> StandIn.texts(info.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("孕早期饮食要点", "孕1-12周的妈妈们，大家来聊聊吧")));
        List<String> texts = StandIn.texts(info.getWindow().getDecorView());
        // Fifteen days since the period gives "2周+1天", and 280 - 15 = 265 days remain.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("2周+1天", "265天",
                "还只是一个小小的受精卵", "孕早期饮食要点", "孕1-12周的妈妈们，大家来聊聊吧")));
    }

    @Test
    public void aDueDateHeldByTheStandInOpensTheInfo() throws Exception {
        user = standIn.signIn();
        Calendar dueDay = Calendar.getInstance();
        // Due in 100 days means 280 - 100 = 180 days along, which is 25 weeks and 5 days, the
        // "25周+5天" checked below.
        dueDay.add(Calendar.DAY_OF_MONTH, 100);
        standIn.server().store().insert("pregnancy_data", new JSONObject().put("id", user.getString("userid"))
                .put("edc", dueDay.getTimeInMillis() / 1000).put("check", new JSONObject()));

        Activity due = Robolectric.buildActivity(PregnancyDueDateActivity.class).setup().get();
        // Nothing is clicked: a due date already in the Store is enough for the activity to start
        // the info page on its own.
        StandIn.waitFor(() -> shadowOf(due).peekNextStartedActivity() != null);
        Activity info = StandIn.next(due);
        StandIn.waitFor(() -> StandIn.texts(info.getWindow().getDecorView()).contains("100天"));
        assertTrue(StandIn.texts(info.getWindow().getDecorView()).contains("25周+5天"));
    }

    @Test
    public void aDueDateSetWhileSignedOutIsKeptAfterSigningIn() throws Exception {
        Calendar dueDay = Calendar.getInstance();
        dueDay.add(Calendar.DAY_OF_MONTH, 100);
        // Saved locally before anyone signs in, so the Store has no pregnancy_data record for the
        // user yet.
        PregnancyDueDateModel.savePregnancyDueDate(RuntimeEnvironment.getApplication(), dueDay.getTimeInMillis());
        user = standIn.signIn();

        Activity due = Robolectric.buildActivity(PregnancyDueDateActivity.class).setup().get();
        StandIn.waitFor(() -> shadowOf(due).peekNextStartedActivity() != null);
        Activity info = StandIn.next(due);
        StandIn.waitFor(() -> StandIn.texts(info.getWindow().getDecorView()).contains("100天"));
        // and the stand-in gets it
        StandIn.waitFor(() -> standIn.server().store().get("pregnancy_data", user.getString("userid")) != null
                && standIn.server().store().get("pregnancy_data", user.getString("userid")).has("edc"));
        // The local milliseconds divided by 1000 must equal the stored seconds exactly.
        assertEquals(dueDay.getTimeInMillis() / 1000,
                standIn.server().store().get("pregnancy_data", user.getString("userid")).getLong("edc"));
    }

    @Test
    public void anUnfinishedPageIsNotSubmitted() throws Exception {
        user = standIn.signIn();
        Activity due = Robolectric.buildActivity(PregnancyDueDateActivity.class).setup().get();
        StandIn.waitFor(() -> StandIn.texts(due.getWindow().getDecorView()).contains("计算预产期"));
        due.findViewById(R.id.pregnancy_input_pdd_calc).performClick();
        ToolsScreens.later();
        // Submitting straight after opening the calculator, with no date or cycle picked, only
        // shows a toast and starts nothing.
        due.findViewById(R.id.pregnancy_due_date_submit).performClick();
        assertEquals("还没有填完当前页面信息哦", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(due).peekNextStartedActivity());
    }

}
