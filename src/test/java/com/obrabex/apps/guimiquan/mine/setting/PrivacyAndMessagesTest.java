/*
 * Tests the settings reached from MineSettingActivity: blacklist removal, message and privacy
 * switches saved to the server, and the gesture lock. Each test signs in and works against the
 * StandIn server store, reading saved settings back from the user's row through row(). The draw
 * helper turns node numbers into touch events on the gesture view. The gesture test uses it both
 * to set a pattern and to answer the lock that MainActivity asks for when started with the
 * "go_guesture" extra. The blacklist tests tap delete buttons, poll the store until the rows go,
 * then wait for the list to lay out again.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineScreens;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSActivity;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSExtentModel;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The settings behind the app settings screen: blacklist, message settings, privacy and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyAndMessagesTest {

    /**
     * Each test gets its server store and sign-in through this rule.
     */
    @Rule public StandIn standIn = new StandIn();

    /**
     * Looks up the signed-in user's row by StandIn.PHONE and re-reads it on every call, so each
     * poll sees the server's latest writes.
     */
    private JSONObject row() {
        return standIn.server().store().first("users", "phone", StandIn.PHONE);
    }

    /**
     * setup() runs the activity through create, start and resume, so it is ready to be tapped.
     */
    private static ActivityController<MineSettingActivity> settings() {
        return Robolectric.buildActivity(MineSettingActivity.class).setup();
    }

    /** Draws the pattern of nodes (1..9, row by row) on the gesture view with one finger. */
    static void draw(Activity activity, int... nodes) throws Exception {
        View grid = activity.findViewById(R.id.gesture_create_gestureview);
        // All coordinates come from the view's width, so drawing waits until layout has given it
        // one.
        MineScreens.laidOutUntil(() -> grid.getWidth() > 0);
        // The grid lies inside a 10% margin, and the remaining 80% is split into three cells.
        // Example with width 1000: margin 100, cell about 266.7. Node 6 is column (5%3)=2 and row
        // (5/3)=1, so x = 100+266.7*2.5 ≈ 766.7 and y = 100+266.7*1.5 = 500. y also uses the
        // width, so the grid is treated as square.
        float margin = grid.getWidth() * 0.1f;
        float cell = grid.getWidth() * 0.8f / 3;
        long t = SystemClock.uptimeMillis();
        // The loop runs nodes.length+1 times, and Math.min clamps the last index so the UP repeats
        // the final node. For 1,2,3 it sends DOWN at 1, MOVE at 2, MOVE at 3, then UP at 3.
        for (int i = 0; i <= nodes.length; i++) {
            int node = nodes[Math.min(i, nodes.length - 1)];
            float x = margin + cell * ((node - 1) % 3 + 0.5f);
            float y = margin + cell * ((node - 1) / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares down time t, and each event's time steps 10 ms past the one
            // before.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
        }
    }

    @Test
    public void aBlockedUserIsRemovedFromTheBlacklist() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        Store store = standIn.server().store();
        JSONObject other = store.addUser(new JSONObject().put("nickname", "路人甲"));
        // A blacklist row links the signed-in user to the blocked user through black_id.
        store.insert("blacklist", new JSONObject().put("userid", uid).put("black_id", other.getString("userid")));

        MineSettingActivity setting = settings().get();
        setting.findViewById(R.id.mine_setting_blacklist_txt).performClick();
        Activity blacklist = StandIn.next(setting);
        assertTrue(String.valueOf(blacklist), blacklist instanceof MBLActivity);
        List<String> texts = MineScreens.shown(blacklist.getWindow().getDecorView(), "路人甲");
        System.out.println("SCREEN MBLActivity " + texts);
        assertTrue(texts.toString(), texts.contains("路人甲"));

        View remove = null;
        for (View v : blacklist.getWindow().getDecorView().getTouchables()) {
            // The last delete button found is kept; with one blocked user there is only one.
            remove = v.getId() == R.id.mbl_item_delete_btn ? v : remove;
        }
        remove.performClick();
        // Removal is asynchronous, so the store row has to be gone before the screen is checked.
        StandIn.waitFor(() -> store.find("blacklist", "userid", uid).isEmpty());
        // the row goes (the list shows no "no one" tip after a removal)
        MineScreens.laidOutUntil(() -> !StandIn.texts(blacklist.getWindow().getDecorView()).contains("路人甲"));
        texts = StandIn.texts(blacklist.getWindow().getDecorView());
        System.out.println("SCREEN MBLActivity " + texts);
        assertTrue(store.find("blacklist", "userid", uid).isEmpty());
        assertFalse(texts.toString(), texts.contains("路人甲"));
    }

    @Test
    public void twoBlockedUsersRemovedOneAfterTheOtherLeaveTheThird() throws Exception {
        String uid = MineScreens.signIn(standIn).getString("userid");
        final Store store = standIn.server().store();
        for (String name : new String[] {"路人甲", "路人乙", "路人丙"}) {
            JSONObject other = store.addUser(new JSONObject().put("nickname", name));
            store.insert("blacklist", new JSONObject().put("userid", uid).put("black_id", other.getString("userid")));
        }
        Activity blacklist = Robolectric.buildActivity(MBLActivity.class).setup().get();
        MineScreens.shown(blacklist.getWindow().getDecorView(), "路人丙");
        // getRefreshableView gives the inner ListView, whose children are the row views.
        ListView list = ((ScrollListView) blacklist.findViewById(R.id.mbl_scroll_lv)).getRefreshableView();
        List<View> removes = new ArrayList<View>();
        List<String> names = new ArrayList<String>();
        // Only children holding a delete button are counted, and names stays index-aligned with
        // removes.
        for (int i = 0; i < list.getChildCount(); i++) {
            View remove = list.getChildAt(i).findViewById(R.id.mbl_item_delete_btn);
            if (remove != null) {
                removes.add(remove);
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.mbl_item_nickname_tv)).getText().toString());
            }
        }
        // All three rows must be laid out before any removal starts.
        assertEquals(names.toString(), 3, names.size());
        // the second row's button is tapped before the first removal's answer reaches the list
        for (int i = 0; i < 2; i++) {
            // Taps row i's button, first row 0 and then row 1, each time using the view captured
            // before any removal.
            removes.get(i).performClick();
            // left is the number of rows that should remain: 2 after the first removal, 1 after
            // the second.
            final int left = 2 - i;
            // Each wait is capped at 30 s. Running out does not fail here, because the assertions
            // at the end catch it.
            long end = System.currentTimeMillis() + 30000;
            while (store.find("blacklist", "userid", uid).size() > left && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        }
        Thread.sleep(300);
        // The list has to drop the first name before its texts are read.
        MineScreens.laidOutUntil(() -> !StandIn.texts(blacklist.getWindow().getDecorView()).contains(names.get(0)));
        List<String> texts = StandIn.texts(blacklist.getWindow().getDecorView());
        System.out.println("SCREEN MBLActivity " + texts);
        // The second tap must remove the second user as well, leaving only the third on screen.
        assertFalse(texts.toString(), texts.contains(names.get(1)));
        assertTrue(texts.toString(), texts.contains(names.get(2)));
    }

    @Test
    public void messageAndPrivacySettingsAreKeptByTheServer() throws Exception {
        MineScreens.signIn(standIn);
        MineSettingActivity setting = settings().get();
        setting.findViewById(R.id.mine_setting_message_txt).performClick();
        // MMSActivity is built from the intent the settings screen started, so it receives the
        // same extras.
        ActivityController<MMSActivity> messages = Robolectric.buildActivity(MMSActivity.class, StandIn.next(setting).getIntent()).setup();
        ToggleButton sound = (ToggleButton) messages.get().findViewById(R.id.mine_mms_sound);
        // A fresh user starts with sound switched on.
        assertTrue(sound.isChecked());
        StandIn.tap(sound);
        messages.get().findViewById(R.id.common_back_btn).performClick();
        // The switch is tapped, then the screen is left and destroyed before the row is polled for
        // sound "0".
        messages.pause().stop().destroy();
        StandIn.waitFor(() -> "0".equals(row().optString("sound")));
        assertEquals("0", row().optString("sound"));

        setting.findViewById(R.id.mine_setting_pravicy_txt).performClick();
        Activity privacy = StandIn.next(setting);
        assertTrue(String.valueOf(privacy), privacy instanceof PrivacySettingActivity);
        ToggleButton friendRequests = (ToggleButton) privacy.findViewById(R.id.setting_privacy_friend_request);
        // Friend requests start unchecked. One tap stores denialOfFriendRequest as "1" while the
        // screen stays open.
        assertFalse(friendRequests.isChecked());
        StandIn.tap(friendRequests);
        StandIn.waitFor(() -> "1".equals(row().optString("denialOfFriendRequest")));
        assertEquals("1", row().optString("denialOfFriendRequest"));
    }

    @Test
    public void messageSettingsSetOnAnotherPhoneAreNotUndoneByTheScreen() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The user exists with sound 0 before signing in, so sign-in has to bring that value down
        // to the preferences.
        standIn.server().store().addUser(new JSONObject().put("phone", StandIn.PHONE).put("password", StandIn.PASSWORD)
                .put("nickname", "小雨").put("sound", 0));
        MMSExtentModel.cleanUp();
        MineScreens.signIn(standIn);
        // Waits until the sound preference reads off.
        StandIn.waitFor(() -> !SharedPerferencesUtils.initPerferencesUtils(context).getSoundRemindSetting());
        // sound is turned on on another phone; on the next start the screen is opened before the download lands
        standIn.server().store().update("users", row().getString("id"), new JSONObject().put("sound", 1));
        // Cleared again before the screen is built, as on a new start.
        MMSExtentModel.cleanUp();
        ActivityController<MMSActivity> messages = Robolectric.buildActivity(MMSActivity.class).setup();
        // The preference turns on once the download lands, after the screen already exists.
        StandIn.waitFor(() -> SharedPerferencesUtils.initPerferencesUtils(context).getSoundRemindSetting());
        // Only vibration is touched. The sound check below requires that leaving the screen keeps
        // the server's "1".
        StandIn.tap(messages.get().findViewById(R.id.mine_mms_vibrate));
        messages.get().findViewById(R.id.common_back_btn).performClick();
        messages.pause().stop().destroy();
        StandIn.waitFor(() -> "0".equals(row().optString("vibration")));
        assertEquals("0", row().optString("vibration"));
        assertEquals("1", row().optString("sound"));
    }

    @Test
    public void theGestureLockIsSetAndAskedForOnTheNextStart() throws Exception {
        MineScreens.signIn(standIn);
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        privacy.findViewById(R.id.setting_privacy_guesture).performClick();
        Activity create = StandIn.next(privacy);
        assertTrue(String.valueOf(create), create instanceof GuestureCreateActivity);
        // Three nodes are fewer than the minimum, so the screen shows a toast and moves on to
        // nothing.
        draw(create, 1, 2, 3);
        assertEquals("请至少连接4个点", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A valid first pattern makes the screen ask for it again, which shows in the tip text.
        draw(create, 1, 2, 3, 6);
        assertEquals("再次绘制解锁图案", ((TextView) create.findViewById(R.id.gesture_create_tip)).getText().toString());
        // Repeating the same pattern confirms it. The screen finishes and isOpenGuesture reports
        // the lock on.
        draw(create, 1, 2, 3, 6);
        assertTrue(create.isFinishing());
        assertTrue(GuestureCreateActivity.isOpenGuesture(create));

        // the next start: the splash hands the main screen the gesture check
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("go_guesture", true);
        // The go_guesture extra is what sends MainActivity into the gesture check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity may start other activities first, so intents are taken off until one
        // targets GuestureCreateActivity.
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent asked = shadowOf(main).getNextStartedActivity();
        while (asked != null && !asked.getComponent().getClassName().equals(GuestureCreateActivity.class.getName())) {
            asked = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(4, asked.getIntExtra("type", 0));
        // The lock screen is built from the exact intent MainActivity started, including its type
        // 4 extra.
        Activity lock = Robolectric.buildActivity(GuestureCreateActivity.class, asked).setup().get();
        // A pattern other than the saved one leaves the screen open and sets the tip with the
        // attempts left.
        draw(lock, 1, 5, 9, 8);
        String tip = ((TextView) lock.findViewById(R.id.gesture_create_tip)).getText().toString();
        System.out.println("SCREEN GuestureCreateActivity " + StandIn.texts(lock.getWindow().getDecorView()));
        assertEquals("密码错误，还可以再输入4次", tip);
        // The saved pattern 1,2,3,6 unlocks, and the screen finishes.
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
    }
}
