/*
 * Covers profile editing from the info screen: nickname, job, hometown, guimi id and birth. It
 * also covers the read-only profile shown for another user. open signs in and uses
 * MineScreens.info, which syncs the profile before building the screen. Each field editor is
 * started by its row's click, filled, then finished; MineScreens.deliver hands the result back to
 * the info screen. Effects are checked on screen and in the user's row in the server's store. The
 * signed-in user starts with the nickname 小雨, as these tests expect.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.mine.MineScreens;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Profile edit: the info screen that the tab's avatar opens, its field editors, and the profile shown to others. */
@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest {

    @Rule public StandIn standIn = new StandIn();

    /**
     * Signs in first, because the info screen reads the profile model that signIn sets up.
     */
    private MineInfoActivity open() throws Exception {
        MineScreens.signIn(standIn);
        return MineScreens.info();
    }

    @Test
    public void aNewNickNameIsSavedAndShowsOnTheTabAfter() throws Exception {
        JSONObject user = MineScreens.signIn(standIn);
        ActivityController<MainActivity> controller = MineScreens.openTab();
        MainActivity main = controller.get();
        View tab = MineScreens.tab(main);
        // Waits until the tab shows the signed-in nickname, so the profile is loaded before the
        // avatar is tapped.
        MineScreens.shown(tab, "小雨");

        StandIn.tap(tab.findViewById(R.id.mine_index_userhead));
        // next waits, because the avatar opens the info screen only once the tab has read the
        // profile.
        Activity info = MineScreens.next(main);
        assertTrue(String.valueOf(info), info instanceof MineInfoActivity);
        info.findViewById(R.id.mine_info_user_name_edit).performClick();
        // No wait: the edit screen starts as soon as its row is clicked.
        Activity edit = StandIn.next(info);
        assertTrue(String.valueOf(edit), edit instanceof NickNameEditActivity);
        ((EditText) edit.findViewById(R.id.infoEditEdt)).setText("小雨点");
        edit.findViewById(R.id.infoEditOkBtn).performClick();
        // Waits for the editor to finish, then hands its result to the info screen, which redraws
        // the name.
        MineScreens.deliver(info, edit);

        List<String> texts = StandIn.texts(info.getWindow().getDecorView());
        System.out.println("SCREEN MineInfoActivity " + texts);
        assertTrue(texts.toString(), texts.contains("小雨点"));
        // The server already holds the new nickname by the time the result is handed back.
        assertEquals("小雨点", standIn.server().store().get("users", user.getString("id")).getString("nickname"));

        info.findViewById(R.id.mine_info_return_bar).performClick();
        // Pausing and resuming the main screen makes the tab show the profile again; the new name
        // is then awaited.
        controller.pause().resume();
        texts = MineScreens.shown(tab, "小雨点");
        System.out.println("SCREEN me tab " + texts);
        assertTrue(texts.toString(), texts.contains("小雨点"));
    }

    @Test
    public void anEmptyNickNameShowsItsMessageAndIsNotSent() throws Exception {
        MineInfoActivity info = open();
        info.findViewById(R.id.mine_info_user_name_edit).performClick();
        Activity edit = StandIn.next(info);
        ((EditText) edit.findViewById(R.id.infoEditEdt)).setText("  ");
        edit.findViewById(R.id.infoEditOkBtn).performClick();

        assertEquals(info.getString(R.string.my_info_input_error_tips), ShadowToast.getTextOfLatestToast());
        // The editor stays open, so nothing is handed back.
        assertTrue(!edit.isFinishing());
        // The stored nickname is still the one from sign-in.
        assertEquals("小雨", standIn.server().store().first("users", "phone", StandIn.PHONE).getString("nickname"));
    }

    @Test
    public void jobAndHometownArePickedFromTheirLists() throws Exception {
        MineInfoActivity info = open();
        info.findViewById(R.id.mine_info_user_job_edit).performClick();
        Activity jobs = StandIn.next(info);
        ListView jobList = (ListView) jobs.findViewById(R.id.activity_mine_info_job_list);
        // populateItems lays out the rows, so the item click below finds them.
        shadowOf(jobList).populateItems();
        // The first job, shown as 学生 and stored as "1".
        shadowOf(jobList).performItemClick(0);
        MineScreens.deliver(info, jobs);

        info.findViewById(R.id.mine_info_user_hometown_edit).performClick();
        Activity address = StandIn.next(info);
        ListView places = (ListView) address.findViewById(R.id.address_list);
        shadowOf(places).populateItems();
        // The address list has two levels. After the first click it refills with the next level,
        // so it is populated again before the second click.
        shadowOf(places).performItemClick(2);
        shadowOf(places).populateItems();
        shadowOf(places).performItemClick(1);
        MineScreens.deliver(info, address);
        // Waits because the hometown text is set after the result has been delivered.
        StandIn.waitFor(() -> StandIn.texts(info.getWindow().getDecorView()).contains("广东 深圳"));

        List<String> texts = StandIn.texts(info.getWindow().getDecorView());
        System.out.println("SCREEN MineInfoActivity " + texts);
        assertTrue(texts.toString(), texts.contains("学生") && texts.contains("广东 深圳"));
        JSONObject row = standIn.server().store().first("users", "phone", StandIn.PHONE);
        assertEquals("1", row.getString("job"));
        // Stored as a code, while the screen shows the place names.
        assertEquals("440300", row.getString("hometownCode"));
    }

    @Test
    public void aGuimiIdIsConfirmedThenRefusedWhenTaken() throws Exception {
        // Another user already holds flower01, so the server refuses it.
        standIn.server().store().addUser(new JSONObject().put("nickname", "阿花").put("guimi_id", "flower01"));
        MineInfoActivity info = open();
        info.findViewById(R.id.mine_info_user_gmq_id_edit).performClick();
        Activity edit = StandIn.next(info);
        ((EditText) edit.findViewById(R.id.infoEditEdt)).setText("1flower");
        edit.findViewById(R.id.infoEditOkBtn).performClick();
        // Checked at once: a leading digit is refused on the editor itself, before any dialog or
        // request.
        assertEquals(edit.getString(R.string.gmq_id_edit_first_char_rule), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.infoEditEdt)).setText("flower01");
        edit.findViewById(R.id.infoEditOkBtn).performClick();
        // A well-formed id needs the confirm dialog's OK before it is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        // The refusal comes back from the server, so the toast is awaited.
        StandIn.waitFor(() -> edit.getString(R.string.gmq_id_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(edit.getString(R.string.gmq_id_exist), ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.infoEditEdt)).setText("rain2024");
        edit.findViewById(R.id.infoEditOkBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        // A free id is accepted: the editor finishes and its result goes back to the info screen.
        MineScreens.deliver(info, edit);
        assertTrue(StandIn.texts(info.getWindow().getDecorView()).contains("rain2024"));
        assertEquals("rain2024", standIn.server().store().first("users", "phone", StandIn.PHONE).getString("guimi_id"));
    }

    @Test
    public void aBirthOfTheYearAloneOpensTheDatePickerAgain() throws Exception {
        JSONObject user = MineScreens.signIn(standIn);
        // A birth holding only the year, with no month or day.
        standIn.server().store().update("users", user.getString("id"), new JSONObject().put("birth", "1995"));
        MineInfoActivity info = MineScreens.info();
        info.findViewById(R.id.mine_info_user_birth_edit).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // The first dialog was dismissed; the second click must show a new one.
        info.findViewById(R.id.mine_info_user_birth_edit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherUsersProfileShowsHerFieldsAndLabels() throws Exception {
        MineScreens.signIn(standIn);
        // the profile a user's page hands on (its "more" menu, as ZoneLogic does)
        ZoneEntity zone = new ZoneEntity();
        zone.name = "阿花";
        zone.icon = zone.iconOri = "";
        zone.gmId = "flower01";
        zone.birth = "1995-05-20";
        zone.from = "浙江 杭州";
        zone.jobId = 6;
        zone.keyWord = "爱画画";
        // One identity label and one state label, whose names must both show.
        zone.identityLabels = java.util.Arrays.asList(new LabelEntity("1", "上班族", false));
        zone.stateLabels = java.util.Arrays.asList(new LabelEntity("c0", "学画画", true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("entity", zone);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();

        // Read right after setup with no wait, so the screen fills itself from the extra at once.
        List<String> texts = StandIn.texts(info.getWindow().getDecorView());
        System.out.println("SCREEN UserInfoActivity " + texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("阿花", "flower01", "浙江 杭州", "设计/艺术",
                "爱画画", "上班族", "学画画")));
    }
}
