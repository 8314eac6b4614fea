// Stand-in for the app's chat server: a TCP server on a loopback port speaking the line protocol of
// com.obrabex.libs.talkClient.TalkClient (one JSON object a line). ChatArea starts it with the
// stand-in and hands its port out as the chat port of hosts_get.json (Store value "chat.port").
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * login checks uid and session_key against the "users" rows (userid, auth): ret 0, else 1; a second
 * login of a uid kicks the first connection. talk and group_talk keep the message in Store table
 * "talk_msgs" (msg_id, cmd, from_uid, to_uid, msg_type, msg, timestamp) and one row a recipient in
 * "talk_inbox" (id msg_id:uid, uid, cmd msg or group_msg, and the message's fields); a recipient
 * online gets it at once, one logging on gets what waits for it, and msg_ack removes the row. A talk
 * goes to to_uid; a group_talk to every member of group to_uid (table "group_members": group_id,
 * userid) but the sender. A sender who is not a member of the group gets ret 3.
 */
public final class TalkServer implements java.io.Closeable {

    private final Store store;
    private final ServerSocket socket;
    private final Map<String, Conn> online = new HashMap<String, Conn>();

    public TalkServer(Store store) throws IOException {
        this.store = store;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "TalkServer");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** True while uid has a logged-on connection. */
    public synchronized boolean isOnline(String uid) {
        return online.containsKey(uid);
    }

    @Override
    public void close() throws IOException {
        socket.close();
        List<Conn> conns;
        synchronized (this) {
            conns = new ArrayList<Conn>(online.values());
            online.clear();
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /**
     * Keeps a message sent now in "talk_msgs" and puts it in the inbox of each recipient; returns
     * the inbox rows.
     */
    public static List<JSONObject> keep(Store store, String cmd, String msgId, String from, String to, int msgType,
            String msg, String... recipients) throws Exception {
        JSONObject row = new JSONObject().put("msg_id", msgId).put("from_uid", from).put("to_uid", to)
                .put("msg_type", msgType).put("msg", msg).put("timestamp", System.currentTimeMillis());
        store.insert("talk_msgs", new JSONObject(row.toString()).put("id", msgId).put("cmd", cmd));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (String r : recipients) {
            rows.add(store.insert("talk_inbox", new JSONObject(row.toString()).put("id", msgId + ":" + r).put("uid", r)
                    .put("cmd", "group_talk".equals(cmd) ? "group_msg" : "msg")));
        }
        return rows;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Conn conn = new Conn(socket.accept());
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        conn.run();
                    }
                }, "TalkServerConn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Conn {
        private final Socket s;
        private String uid;

        Conn(Socket s) {
            this.s = s;
        }

        void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null;) {
                    if (!line.trim().isEmpty()) {
                        handle(new JSONObject(line));
                    }
                }
            } catch (Exception e) {
                // connection gone
            } finally {
                synchronized (TalkServer.this) {
                    if (uid != null && online.get(uid) == this) {
                        online.remove(uid);
                    }
                }
                close();
            }
        }

        void handle(JSONObject m) throws Exception {
            String cmd = m.optString("cmd");
            if ("login".equals(cmd)) {
                login(m.optString("uid"), m.optString("session_key"));
            } else if (uid == null) {
                close();
            } else if ("talk".equals(cmd) || "group_talk".equals(cmd)) {
                talk(cmd, m);
            } else if ("msg_ack".equals(cmd)) {
                store.remove("talk_inbox", m.optString("msg_id") + ":" + uid);
            } else if ("ping".equals(cmd)) {
                send(new JSONObject().put("cmd", "pong"));
            }
        }

        void login(String id, String key) throws Exception {
            JSONObject user = store.first("users", "userid", id);
            if (user == null || !user.optString("auth").equals(key)) {
                send(new JSONObject().put("cmd", "login_rsp").put("ret", 1));
                close();
                return;
            }
            Conn old;
            synchronized (TalkServer.this) {
                uid = id;
                old = online.put(id, this);
            }
            if (old != null && old != this) {
                old.send(new JSONObject().put("cmd", "kick"));
                old.close();
            }
            send(new JSONObject().put("cmd", "login_rsp").put("ret", 0));
            for (JSONObject waiting : store.find("talk_inbox", "uid", id)) {
                send(delivery(waiting));
            }
        }

        void talk(String cmd, JSONObject m) throws Exception {
            String msgId = m.optString("msg_id");
            String to = m.optString("to_uid");
            boolean group = "group_talk".equals(cmd);
            List<String> recipients = new ArrayList<String>();
            if (group) {
                boolean member = false;
                for (JSONObject row : store.find("group_members", "group_id", to)) {
                    String u = row.optString("userid");
                    member |= u.equals(uid);
                    if (!u.equals(uid)) {
                        recipients.add(u);
                    }
                }
                if (!member) {
                    send(new JSONObject().put("cmd", "group_talk_rsp").put("msg_id", msgId).put("ret", 3));
                    return;
                }
            } else {
                recipients.add(to);
            }
            send(new JSONObject().put("cmd", cmd + "_rsp").put("msg_id", msgId).put("ret", 0));
            for (JSONObject row : keep(store, cmd, msgId, uid, to, m.optInt("msg_type"), m.optString("msg"),
                    recipients.toArray(new String[0]))) {
                Conn c;
                synchronized (TalkServer.this) {
                    c = online.get(row.getString("uid"));
                }
                if (c != null) {
                    c.send(delivery(row));
                }
            }
        }

        JSONObject delivery(JSONObject row) throws Exception {
            return new JSONObject().put("cmd", row.getString("cmd")).put("msg_id", row.getString("msg_id"))
                    .put("from_uid", row.getString("from_uid")).put("to_uid", row.getString("to_uid"))
                    .put("msg_type", row.getInt("msg_type")).put("msg", row.getString("msg"))
                    .put("timestamp", row.getLong("timestamp"));
        }

        void send(JSONObject json) {
            try {
                OutputStream out = s.getOutputStream();
                synchronized (this) {
                    out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
