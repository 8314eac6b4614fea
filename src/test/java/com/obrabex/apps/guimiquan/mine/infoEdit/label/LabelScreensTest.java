/*
 * Drives the label screens end to end against the server of the StandIn rule. After signing in,
 * each test opens a screen, finds label views by their text, taps them and submits. It then checks
 * both the user's row in the server's store and what the calling screen shows. Screens started by
 * a tap are fetched with StandIn.next, and results are passed back with MineScreens.deliver, so
 * each test runs in the order open, pick, submit, deliver, assert.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.login.recommendTopic.RecommendTopicActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.MineScreens;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeIdentityLabelStrategy;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The label screens: identity labels after sign-in, and identity, interest and state labels from the profile. */
@RunWith(RobolectricTestRunner.class)
public class LabelScreensTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own StandIn rule.
     */
    @Rule public StandIn standIn = new StandIn();

    /**
     * Searches depth-first from the given view for a TextView with id label_txt whose text equals
     * name. The first match in child order wins, and null means there is none. contentEquals
     * compares against the CharSequence from getText, which need not be a String.
     */
    static TextView label(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.label_txt && name.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = label(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView waitForLabel(final Activity activity, final String name) throws Exception {
        // Polls until the label can be found, then searches once more to get the view, because the
        // wait condition only yields a boolean.
        StandIn.waitFor(() -> label(activity.getWindow().getDecorView(), name) != null);
        TextView found = label(activity.getWindow().getDecorView(), name);
        // On failure, the message lists every text on the screen to show what was there instead.
        assertNotNull(name + " in " + StandIn.texts(activity.getWindow().getDecorView()), found);
        return found;
    }

    private JSONObject row() {
        // The signed-in user's row, looked up by the phone number that the sign-in uses.
        return standIn.server().store().first("users", "phone", StandIn.PHONE);
    }

    @Test
    public void identityLabelsChosenAfterSignInAreSavedAndConflictsRefused() throws Exception {
        MineScreens.signIn(standIn);
        // as MainLogic opens it for a user without identity labels
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectIdentityLabelActivity.class);
        Bundle bundle = new Bundle();
        // The strategy is built with an empty label list and passed under the key the activity
        // reads from its bundle.
        bundle.putSerializable("BUNDLE_KEY_IDENTITY_STRATEGY", new ChangeIdentityLabelStrategy(new ArrayList<LabelEntity>()));
        intent.putExtras(bundle);
        SelectIdentityLabelActivity activity = Robolectric.buildActivity(SelectIdentityLabelActivity.class, intent).setup().get();

        TextView student = waitForLabel(activity, "学生党");
        System.out.println("SCREEN SelectIdentityLabelActivity " + StandIn.texts(activity.getWindow().getDecorView()));
        student.performClick();
        assertTrue(student.isSelected());
        TextView mother = label(activity.getWindow().getDecorView(), "辣妈");
        // 辣妈 conflicts with the already chosen 学生党, so the tap is refused: it stays unselected and
        // a toast names the conflict.
        mother.performClick();
        assertFalse(mother.isSelected());
        assertEquals("与学生党身份矛盾了喔~", ShadowToast.getTextOfLatestToast());

        // Submitting saves the choice and moves on to the topic recommendation screen.
        activity.findViewById(R.id.mb_function_btn).performClick();
        Activity next = MineScreens.next(activity);
        assertTrue(String.valueOf(next), next instanceof RecommendTopicActivity);
        // The server keeps the chosen identity as "7", and MineInfoModel's cached profile is
        // updated to the same label.
        assertEquals("7", row().getString("labels"));
        assertEquals("学生党", MineInfoModel.instance().getIndividualLabels().get(0).getName());
    }

    @Test
    public void stateLabelsWithAnOwnOneAreSavedFromTheProfile() throws Exception {
        MineScreens.signIn(standIn);
        MineInfoActivity info = MineScreens.info();
        // The tag row opens the state label screen.
        info.findViewById(R.id.mine_info_tag_tableLayout).performClick();
        Activity states = StandIn.next(info);
        assertTrue(String.valueOf(states), states instanceof SelectStateLabelActivity);
        waitForLabel(states, "减肥中").performClick();

        // The custom label screen returns its text to the state screen, where the new label
        // arrives already selected.
        states.findViewById(R.id.add_custom_label).performClick();
        Activity custom = StandIn.next(states);
        ((EditText) custom.findViewById(R.id.custom_topic_edit)).setText("学画画");
        custom.findViewById(R.id.header_other_button).performClick();
        MineScreens.deliver(states, custom);
        assertTrue(label(states.getWindow().getDecorView(), "学画画").isSelected());

        // Submitting hands the states back to the profile, which lists them. The server stores
        // them by name, joined with "|", with the own label before the preset one even though the
        // preset was tapped first.
        states.findViewById(R.id.mb_function_btn).performClick();
        MineScreens.deliver(info, states);
        List<String> texts = StandIn.texts(info.getWindow().getDecorView());
        System.out.println("SCREEN MineInfoActivity " + texts);
        assertTrue(texts.toString(), texts.contains("学画画") && texts.contains("减肥中"));
        assertEquals("学画画|减肥中", row().getString("status"));
    }

    @Test
    public void identityAndInterestLabelsAreEditedTogether() throws Exception {
        MineScreens.signIn(standIn);
        MineInfoActivity info = MineScreens.info();
        // One screen edits identity and interest labels together and submits both through
        // bar_submit_btn.
        info.findViewById(R.id.mine_info_assistant_label_tableLayout).performClick();
        Activity edit = StandIn.next(info);
        assertTrue(String.valueOf(edit), edit instanceof EditMyLabelActivity);
        waitForLabel(edit, "上班族").performClick();
        waitForLabel(edit, "旅行").performClick();
        edit.findViewById(R.id.bar_submit_btn).performClick();
        MineScreens.deliver(info, edit);

        List<String> texts = StandIn.texts(info.getWindow().getDecorView());
        System.out.println("SCREEN MineInfoActivity " + texts);
        assertTrue(texts.toString(), texts.contains("上班族") && texts.contains("旅行"));
        // The identity goes to labels as an id. Interests hold the store's id for 旅行, which is
        // read from interest_labels so the test need not know it.
        assertEquals("1", row().getString("labels"));
        assertEquals(standIn.server().store().first("interest_labels", "name", "旅行").getString("id"), row().getString("interests"));
    }
}
