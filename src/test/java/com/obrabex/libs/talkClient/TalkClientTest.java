/*
 * Runs TalkClient against the talk server and data store that the StandIn rule provides for each
 * test. The tests cover messages kept while a user was offline, group delivery and its refusal for
 * non-members, a wrong auth, a second logon, and an unreachable server. Events writes each
 * callback as a short string into a CopyOnWriteArrayList, so the test can poll it through
 * StandIn.waitFor while callbacks are still adding. Error codes are folded into the string, so
 * error1, error2 and error3 are matched exactly.
 */
package com.obrabex.libs.talkClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.talk.ChatPeer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Store;

/** The chat connection against the stand-in's talk server: logon, group delivery, refusals. */
@RunWith(RobolectricTestRunner.class)
public class TalkClientTest {

    @Rule
    public StandIn standIn = new StandIn();

    static class Events implements TalkClient.Callback {
        final List<String> seen = new CopyOnWriteArrayList<String>();

        @Override
        public void onLogon() {
            seen.add("logon");
        }

        @Override
        public void onLogout() {
            seen.add("logout");
        }

        @Override
        public void onStopped() {
            seen.add("stopped");
        }

        @Override
        public void onError(int errcode) {
            seen.add("error" + errcode);
        }

        @Override
        public void onTalkSucc(String msgId) {
            seen.add("talked " + msgId);
        }

        @Override
        public void onGroupTalkSucc(String msgId) {
            seen.add("group talked " + msgId);
        }

        @Override
        public void onRecvMsg(TalkClient.RecvMsg recvMsg) {
            seen.add("recv " + recvMsg.msg);
        }

        @Override
        public void onGroupRecvMsg(TalkClient.RecvMsg recvMsg) {
            seen.add("group recv " + recvMsg.msg);
        }
    }

    @Before
    public void setUp() {
    }

    /**
     * Builds a client for the row's userid with the given auth, always against ServerCfg's talk
     * host and port, and starts it before returning. Logon is not finished when this returns, so
     * callers wait on events or isLogon.
     */
    private TalkClient client(JSONObject user, String auth, Events events) throws Exception {
        TalkClient client = new TalkClient(RuntimeEnvironment.getApplication(), ServerCfg.TALK_HOST,
                ServerCfg.TALK_PORT, user.getString("userid"), auth, "dev", events);
        client.start();
        return client;
    }

    @Test
    public void groupTalkReachesTheOtherMembersOnly() throws Exception {
        Store store = standIn.server().store();
        // The group and the users are found by name and phone in the store the rule provides, so
        // this test depends on those rows being seeded.
        String group = store.first("groups", "name", "周末爬山群").getString("id");
        JSONObject meiRow = store.first("users", "phone", "13800000021");
        ChatPeer yun = new ChatPeer(standIn, "13800000022");
        Events mei = new Events();
        TalkClient meiClient = client(meiRow, meiRow.getString("auth"), mei);
        // what 小芸 sent while 阿梅 was away comes when she logs on
        StandIn.waitFor(() -> mei.seen.contains("recv 在吗？周末一起去逛街吧"));
        assertTrue(mei.seen.toString(), mei.seen.contains("recv 在吗？周末一起去逛街吧"));

        // g1 is the message id. The sender is not yet in group_members, so the server answers
        // error3 and no talk_msgs row is stored under g1.
        meiClient.talkGroupMsg(new TalkClient.TalkMsg("g1", meiRow.getString("userid"), group, 0, "我也来"));
        StandIn.waitFor(() -> mei.seen.contains("error3"));
        assertTrue("a sender outside the group is refused", mei.seen.contains("error3"));
        assertEquals(null, store.get("talk_msgs", "g1"));

        // Writing the membership row straight into the store makes this user a member without any
        // client call, so the next group message reaches them.
        store.insert("group_members", new JSONObject().put("group_id", group).put("userid", meiRow.getString("userid")));
        yun.sayToGroup(group, "明早七点集合");
        StandIn.waitFor(() -> mei.seen.contains("group recv 明早七点集合"));
        assertTrue(mei.seen.toString(), mei.seen.contains("group recv 明早七点集合"));
        // The member who sent the group message does not get it back, so delivery goes only to the
        // other members.
        assertFalse(yun.received.stream().anyMatch(m -> m.msg.equals("明早七点集合")));
    }

    @Test
    public void aWrongAuthIsLoggedOutAndASecondLogonKicksTheFirst() throws Exception {
        JSONObject mei = standIn.server().store().first("users", "phone", "13800000021");
        Events wrong = new Events();
        client(mei, "not-her-auth", wrong);
        StandIn.waitFor(() -> wrong.seen.contains("logout"));
        assertTrue(wrong.seen.toString(), wrong.seen.contains("logout"));

        Events first = new Events();
        TalkClient one = client(mei, mei.getString("auth"), first);
        // The second client starts only after the first is logged on, which fixes the order of the
        // two logons.
        StandIn.waitFor(one::isLogon);
        Events second = new Events();
        TalkClient two = client(mei, mei.getString("auth"), second);
        // Waiting on both conditions makes sure the first client has its error2 and the second has
        // finished logging on before the isLogon checks run.
        StandIn.waitFor(() -> first.seen.contains("error2") && two.isLogon());
        assertTrue(first.seen.toString(), first.seen.contains("error2"));
        assertFalse(one.isLogon());
        assertTrue(two.isLogon());
    }

    @Test
    public void noServerReportsErrorAndStops() throws Exception {
        int port;
        // Binding port 0 and closing the socket frees a port with nothing listening, so the
        // client's connect fails.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Events events = new Events();
        TalkClient client = new TalkClient(RuntimeEnvironment.getApplication(), "127.0.0.1", port, "u1", "a", "d", events);
        client.start();
        StandIn.waitFor(() -> events.seen.contains("error1"));
        assertTrue(events.seen.contains("stopped"));
        assertFalse(client.isLogon());
    }
}
