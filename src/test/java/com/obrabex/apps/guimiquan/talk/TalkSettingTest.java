/*
 * Drives a one-to-one talk's settings page under Robolectric against the StandIn rule's server:
 * topping the talk, searching its history, picking a background and clearing messages. setUp signs
 * in, opens TalkActivity for a ChatPeer and waits until GmqTalkClient is logged on. It then has
 * the peer send two messages and waits until the later one is on screen, so every test starts with
 * a known history of two lines. Two tests reach the settings page through settings(). The
 * group-search test skips the talk and builds TalkSearchActivity itself, with group extras and
 * group messages added straight to TalkModel.
 */
package com.obrabex.apps.guimiquan.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.talk.background.TalkBackgroundListActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.search.TalkSearchActivity;
import com.obrabex.apps.guimiquan.talk.search.TalkSearchResultActivity;
import com.obrabex.apps.guimiquan.talk.setting.TalkSettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The talk's settings, opened from the talk screen: top, search, background and clearing; a group talk's search. */
@RunWith(RobolectricTestRunner.class)
public class TalkSettingTest {

    /**
     * A new StandIn per test, because JUnit makes a fresh test instance for each method; it gives
     * sign-in, the server and its store, and the waitFor, next and texts helpers.
     */
    @Rule
    public StandIn standIn = new StandIn();

    private String me;
    private ChatPeer yun;
    private TalkActivity talk;

    @Before
    public void setUp() throws Exception {
        // The signed-in user's id is the address the peer sends to and the owner id of the group
        // in the group search.
        me = standIn.signIn().getString("userid");
        // The same phone number lets TopicsTest find this user in the store, where she appears as
        // 小芸.
        yun = new ChatPeer(standIn, "13800000022");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class);
        intent.putExtra("friend_id", yun.uid());
        intent.putExtra("friend_name", "小芸");
        intent.putExtra("friend_icon", "");
        talk = Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
        // Waiting for logon first means the peer's two messages are sent only after the client
        // reports it is connected.
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());
        yun.say(me, "周末去爬山吗");
        yun.say(me, "记得带水");
        // Waits on the second message because it is sent last; texts gathers the strings shown
        // anywhere under the window's views.
        StandIn.waitFor(() -> StandIn.texts(talk.getWindow().getDecorView()).contains("记得带水"));
    }

    private Activity settings() {
        // Needs setUp to have run; next hands back the activity that talk started, and the type
        // check fails the test if the button opened anything else.
        talk.findViewById(R.id.talk_setting_btn).performClick();
        Activity settings = StandIn.next(talk);
        assertTrue(settings instanceof TalkSettingActivity);
        return settings;
    }

    @Test
    public void putsOnTopAndSearchesTheHistory() throws Exception {
        Activity settings = settings();
        assertTrue(StandIn.texts(settings.getWindow().getDecorView()).contains("小芸"));
        ((ToggleButton) settings.findViewById(R.id.talk_setting_stick_toggle_btn)).setChecked(true);
        assertTrue(TalkModel.instance().getLatestMsgTop(yun.uid()));

        settings.findViewById(R.id.talk_setting_chat_search).performClick();
        Activity search = StandIn.next(settings);
        assertTrue(search instanceof TalkSearchActivity);
        // A search with an empty box is refused at once, with a toast and no waiting.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_edt)).setText("爬山");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(R.id.search_list_view);
        // Of the two messages only "周末去爬山吗" contains "爬山", so the search has exactly one hit.
        StandIn.waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Activity found = StandIn.next(search);
        assertTrue(found instanceof TalkSearchResultActivity);
        StandIn.waitFor(() -> StandIn.texts(found.getWindow().getDecorView()).contains("周末去爬山吗"));
        assertTrue(StandIn.texts(found.getWindow().getDecorView()).contains("周末去爬山吗"));
    }

    @Test
    public void searchesAGroupTalkAndShowsItsHistory() throws Exception {
        // now and now + 1 give the two group messages distinct, increasing times, so their order
        // is fixed.
        long now = System.currentTimeMillis();
        // "group1" is the same id given to MineGroupEntity below, which ties these messages to the
        // group being searched.
        TalkModel.instance().addGroupMsg(new TalkMsgItem("g1", me, "group1", "群里约爬山", 2, now, now));
        TalkModel.instance().addGroupMsg(new TalkMsgItem("g2", me, "group1", "带上相机", 2, now + 1, now + 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkSearchActivity.class)
                .putExtra("talk_type", 2).putExtra("logon_user", new TalkUser(me, "", "小雨", 0))
                .putExtra("group_entity", new MineGroupEntity("group1", "爬山群", 2, "", me, true, false));
        Activity search = Robolectric.buildActivity(TalkSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_edt)).setText("爬山");
        search.findViewById(R.id.search_btn).performClick();
        ListView results = search.findViewById(R.id.search_list_view);
        StandIn.waitFor(() -> results.getAdapter().getCount() > 0);
        // Only "群里约爬山" matches; the result page still shows "带上相机" as well, so it opens the
        // history around the hit and not just the matches.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Activity found = StandIn.next(search);
        assertTrue(found instanceof TalkSearchResultActivity);
        assertTrue(StandIn.texts(found.getWindow().getDecorView()).containsAll(Arrays.asList("群里约爬山", "带上相机")));
    }

    @Test
    public void picksABackgroundAndClearsTheHistory() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.talk_setting_background).performClick();
        Activity backgrounds = StandIn.next(settings);
        assertTrue(backgrounds instanceof TalkBackgroundListActivity);
        GridView grid = backgrounds.findViewById(R.id.talk_background_gv);
        // The store's first talk_backgrounds row is the one whose chat_times the tap must raise.
        JSONObject sea = standIn.server().store().list("talk_backgrounds").get(0);
        StandIn.waitFor(() -> grid.getAdapter().getCount() == 2);
        // the default background first, then the stand-in's: a tap fetches it, a tap once it is here chooses it
        StandIn.waitFor(() -> {
            // Each poll taps cell 1 again and sleeps 100 ms for the request, so a first tap that
            // only fetches is followed by one that chooses; polling stops as soon as the count is
            // 1.
            grid.getAdapter().getView(1, null, grid).performClick();
            Thread.sleep(100);
            return standIn.server().store().get("talk_backgrounds", sea.getString("id")).optInt("chat_times") == 1;
        });
        assertEquals(1, standIn.server().store().get("talk_backgrounds", sea.getString("id")).optInt("chat_times"));

        settings.findViewById(R.id.talk_setting_clear_faq).performClick();
        // Confirms the clear dialog; idleMainLooper then runs the work posted to the main thread,
        // so the clearing is done before the model is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Asks for up to 10 messages older than Long.MAX_VALUE, that is the newest ones; an empty
        // list means both of the peer's messages are gone.
        assertTrue(TalkModel.instance().getMsgList(yun.uid(), Long.MAX_VALUE, 10).isEmpty());
    }
}
