/*
 * Acts as a second chat user for the talk tests: it looks up a user row in the StandIn store by
 * phone, opens its own TalkClient to the configured talk host and port, and blocks until that
 * client reports logon. It then sends private or group messages and records every message it
 * receives. Callbacks arrive on the client's side while the test thread reads the results, so the
 * shared fields are thread-aware. Only logon and incoming messages are acted on; every other
 * callback is a no-op.
 */
package com.obrabex.apps.guimiquan.talk;

import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.talkClient.TalkClient;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat tests' helper: a peer is another user of the stand-in on its own talk connection (at the
 * chat host and port that the app's custom host gives), keeping what it receives.
 */
public class ChatPeer implements TalkClient.Callback {

    /**
     * The peer's user row from the store; it supplies both the userid and the auth value the
     * client logs on with.
     */
    public final JSONObject user;
    public final TalkClient client;
    /**
     * A copy-on-write list, so onRecvMsg and onGroupRecvMsg can append from the client's callback
     * thread while has() iterates it on the test thread without a ConcurrentModificationException.
     */
    public final List<TalkClient.RecvMsg> received = new CopyOnWriteArrayList<TalkClient.RecvMsg>();
    /**
     * volatile, because onLogon writes it on the client's thread while the wait in the constructor
     * reads it on the test thread.
     */
    private volatile boolean logon;

    /** The stand-in's user with that phone, logged on to the talk server. */
    public ChatPeer(StandIn standIn, String phone) throws Exception {
        // getString throws a JSONException if the row has no userid or auth, so a bad phone fails
        // here, before any connection opens.
        user = standIn.server().store().first("users", "phone", phone);
        client = new TalkClient(RuntimeEnvironment.getApplication(), ServerCfg.TALK_HOST, ServerCfg.TALK_PORT,
                user.getString("userid"), user.getString("auth"), "peer", this);
        // The logon wait has to come after start(), since onLogon can only fire once the client
        // runs; a caller gets a peer that can already send.
        client.start();
        StandIn.waitFor(() -> logon);
    }

    public String uid() throws Exception {
        return user.getString("userid");
    }

    public void say(String toUid, String text) {
        // The id is prefixed "peer-" and built from the nanosecond clock, so consecutive sends get
        // different ids. optString gives "" instead of throwing if the row lacks a userid.
        client.talk(new TalkClient.TalkMsg("peer-" + System.nanoTime(), user.optString("userid"), toUid, 0, text));
    }

    public void sayToGroup(String groupId, String text) {
        client.talkGroupMsg(new TalkClient.TalkMsg("peer-" + System.nanoTime(), user.optString("userid"), groupId, 0, text));
    }

    /** Waits until a message with that text came in. */
    public boolean got(String text) throws Exception {
        // Returns has(text) once more after the wait, so the result is false if the text never
        // arrived.
        StandIn.waitFor(() -> has(text));
        return has(text);
    }

    private boolean has(String text) {
        for (TalkClient.RecvMsg m : received) {
            // Substring match: any received message that contains the text counts, and private and
            // group messages are checked alike.
            if (m.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLogon() {
        logon = true;
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onError(int errcode) {
    }

    @Override
    public void onTalkSucc(String msgId) {
    }

    @Override
    public void onGroupTalkSucc(String msgId) {
    }

    @Override
    public void onRecvMsg(TalkClient.RecvMsg recvMsg) {
        // Private and group messages both land in the one list, which is why got() cannot tell
        // them apart.
        received.add(recvMsg);
    }

    @Override
    public void onGroupRecvMsg(TalkClient.RecvMsg recvMsg) {
        received.add(recvMsg);
    }
}
