/*
 * Tests the main screen's message tab against the stub server and its talk server. A ChatPeer
 * sends as the other user, and AccountHook.onLogon runs the app's logon, after which the talk
 * client connects. The tests then check the tab's unread tip, its conversation rows and where a
 * tap leads. Both tests find the tab's list through list(), which treats the MPTFragment's view as
 * the ListView.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.message.pillowTalk.search.MPTSearchOneUserActivity;
import com.obrabex.apps.guimiquan.talk.ChatPeer;
import com.obrabex.apps.guimiquan.talk.TalkActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The message tab of the main screen: conversations with their unread counts, and search. */
@RunWith(RobolectricTestRunner.class)
public class MPTFragmentTest {

    @Rule
    public StandIn standIn = new StandIn();

    private String me;
    private MainActivity main;

    /** The main screen, then a sign-in on it as the sign-in dialog ends (AccountHook.onLogon). */
    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is built before the sign-in, so each test runs the logon itself with
        // AccountHook.onLogon.
        me = standIn.signIn().getString("userid");
    }

    private static List<String> texts(Activity activity) {
        return StandIn.texts(activity.getWindow().getDecorView());
    }

    private static ListView list(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MPTFragment) {
                // The fragment's root view is the list itself. Returns null when no MPTFragment is
                // attached.
                return (ListView) f.getView();
            }
        }
        return null;
    }

    @Test
    public void listsWhatCameWhileAwayWithItsUnreadCountAndOpensTheTalk() throws Exception {
        // sent while this user was not connected: the talk server keeps it for the next logon
        ChatPeer yun = new ChatPeer(standIn, "13800000022");
        // Both messages go out before the logon, so they are stored for later.
        yun.say(me, "周末去爬山吗");
        yun.say(me, "带上相机");
        // Waits for the second message in talk_inbox; the first was sent before it.
        StandIn.waitFor(() -> standIn.server().store().find("talk_inbox", "uid", me).stream()
                .anyMatch(m -> "带上相机".equals(m.optString("msg"))));

        AccountHook.onLogon(main);
        main.findViewById(R.id.main_tab_msg).performClick();
        // Waits for the talk client's logon, which delivers the kept messages.
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());
        TextView tip = main.findViewById(R.id.main_msg_new_tips);
        // Two kept messages give an unread tip of "2".
        StandIn.waitFor(() -> texts(main).contains("带上相机") && "2".equals(tip.getText().toString()));
        assertEquals("2", ((android.widget.TextView) main.findViewById(R.id.main_msg_new_tips)).getText().toString());
        assertTrue(texts(main).toString(), texts(main).contains("2"));
        // The inbox rows are removed once delivered.
        StandIn.waitFor(() -> standIn.server().store().find("talk_inbox", "uid", me).isEmpty());
        assertTrue(standIn.server().store().find("talk_inbox", "uid", me).isEmpty());

        ListView list = list(main);
        // 小芸 is no friend: her row carries her name, as the talk does
        StandIn.waitFor(() -> StandIn.texts(list).contains("小芸"));
        assertTrue(StandIn.texts(list).toString(), StandIn.texts(list).contains("小芸"));
        // The first data row, past any header, opens her talk.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity talk = StandIn.next(main);
        assertTrue(talk instanceof TalkActivity);
        assertEquals("小芸", ((TextView) talk.findViewById(R.id.talk_title)).getText().toString());
        StandIn.waitFor(() -> texts(talk).contains("周末去爬山吗"));
        assertTrue(texts(talk).contains("带上相机"));
        // Reading the talk clears the tab's unread tip, which hides it.
        StandIn.waitFor(() -> main.findViewById(R.id.main_msg_new_tips).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.main_msg_new_tips).getVisibility());
    }

    @Test
    public void searchFindsTheTalkAndOpensItsMatches() throws Exception {
        ChatPeer yun = new ChatPeer(standIn, "13800000022");
        AccountHook.onLogon(main);
        main.findViewById(R.id.main_tab_msg).performClick();
        StandIn.waitFor(() -> GmqTalkClient.instance().isLogon());
        // no conversation yet: the search field and the tip show
        ListView list = list(main);
        // Adapter position 0 is the search field, which is a header of the list.
        EditText search = (EditText) list.getAdapter().getView(0, null, list);
        StandIn.waitFor(() -> texts(main).contains("还没有消息"));
        assertTrue(texts(main).toString(), texts(main).contains("还没有消息") && search.isShown());
        yun.say(me, "周末去爬山吗");
        yun.say(me, "爬山要早起");
        StandIn.waitFor(() -> texts(main).contains("爬山要早起"));
        assertFalse(texts(main).contains("还没有消息"));

        search.setText("没有的");
        // A term no message matches leaves only headers and footers in the adapter.
        StandIn.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
        // The search field stays shown with no results.
        assertTrue(search.isShown());

        search.setText("爬山");
        StandIn.waitFor(() -> texts(main).contains("蜜友消息"));
        assertTrue(texts(main).toString(), texts(main).contains("蜜友消息"));
        // With a match, the row one past the first data position opens MPTSearchOneUserActivity
        // with the matching messages.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Activity found = StandIn.next(main);
        assertTrue(found instanceof MPTSearchOneUserActivity);
        StandIn.waitFor(() -> texts(found).contains("爬山要早起"));
        assertTrue(texts(found).toString(), texts(found).contains("周末去爬山吗"));

        search.setText("");
        // Runs the main looper's pending tasks now, so the cleared search has redrawn before the
        // check, with no wait.
        ShadowLooper.idleMainLooper();
        assertTrue(texts(main).contains("爬山要早起"));
    }
}
