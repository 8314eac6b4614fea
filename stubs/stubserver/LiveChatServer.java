// Stand-in for the app's live chat server: a TCP server on a loopback port that LiveIMClient (over
// VasClient) reaches at the "chatroom" host and port the live paths hand out. Packets are framed by
// their length (4 bytes, big endian); each is a command byte and a protobuf body (LiveIMProto).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Commands from a client: 1 enter a room (1 roomId), 2 log in (1 auth, 2 nickName, 3 headUrl),
 * 3 talk (1 id, 2 type, 3 content, 4 time; type 0 comment, 1 likes, 2 follow), 0xFF heartbeat.
 * To a client: 18 login answer (1 result), 17 enter answer (1 result, 2 users, 3 statement,
 * 4 likeTotal, 5 the client's id), 6 broadcast (1 id, 2 likeTotal, 3 clientId, 4 type, 5 content,
 * 6 time, 7 user; type 3 enter and 4 exit come from the server), 7 room closed (1 reason,
 * 2 statement), 9 silenced. A statement: 1 likeTotal, 2 postsTotal, 3 onlineTotal, 4 duration,
 * 5 online. Rooms are the Store's "live_rooms" rows (fields userid, isClosed, likes, posts,
 * viewers); comments go to "live_comments", silenced users to "live_silences". The room's anchor
 * is not counted among its audience.
 */
public final class LiveChatServer {

    private final Store store;
    private final ServerSocket socket;
    private final List<Client> clients = new ArrayList<Client>();
    private int nextClientId = 1;

    /** One connection: its room once entered, and its user once logged in (a guest has none). */
    private final class Client {
        final Socket socket;
        final DataOutputStream out;
        final String id = "c" + nextClientId++;
        String roomId;
        String userId = "";
        String nickname = "";
        String headUrl = "";

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void send(int cmd, byte[] body) {
            try {
                synchronized (out) {
                    out.writeInt(body.length + 1);
                    out.writeByte(cmd);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                close(this);
            }
        }

        byte[] user() {
            return new Message().string(1, userId).string(2, nickname).string(3, headUrl).bytes();
        }
    }

    LiveChatServer(Store store) throws IOException {
        this.store = store;
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "LiveChatServer");
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return socket.getInetAddress().getHostAddress();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
        for (Client client : snapshot(null)) {
            close(client);
        }
    }

    /** Ends a room: every client in it gets the room-closed packet with the room's figures. */
    public void closeRoom(String roomId, int reason) {
        byte[] body = new Message().varint(1, reason).message(2, statement(roomId)).bytes();
        for (Client client : snapshot(roomId)) {
            client.send(7, body);
        }
    }

    /** Silences a user in a room (kept in "live_silences") and tells the user's clients there. */
    public void silence(String roomId, String userId) throws Exception {
        if (!isSilenced(roomId, userId)) {
            store.insert("live_silences", new JSONObject().put("room_id", roomId).put("userid", userId));
        }
        for (Client client : snapshot(roomId)) {
            if (client.userId.equals(userId)) {
                client.send(9, new byte[0]);
            }
        }
    }

    /** How many clients (the anchor's not counted) are in the room now. */
    public int online(String roomId) {
        JSONObject room = store.get("live_rooms", roomId);
        int online = 0;
        for (Client client : snapshot(roomId)) {
            online += room != null && client.userId.equals(room.optString("userid")) ? 0 : 1;
        }
        return online;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Client client = new Client(socket.accept());
                synchronized (this) {
                    clients.add(client);
                }
                Thread reader = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(client);
                    }
                }, "LiveChatServer " + client.id);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Client client) {
        try {
            DataInputStream in = new DataInputStream(client.socket.getInputStream());
            while (true) {
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                if (packet.length > 0) {
                    handle(client, packet[0], new Fields(packet, 1));
                }
            }
        } catch (Exception e) {
            close(client);
        }
    }

    private synchronized void handle(Client client, byte cmd, Fields body) throws Exception {
        switch (cmd) {
            case 2:
                JSONObject user = store.userByAuth(body.string(1));
                if (user != null) {
                    client.userId = user.getString("userid");
                    client.nickname = body.string(2).isEmpty() ? user.optString("nickname") : body.string(2);
                    client.headUrl = body.string(3).isEmpty() ? user.optString("avatar") : body.string(3);
                }
                client.send(18, new Message().varint(1, user == null ? 1 : 0).bytes());
                break;
            case 1:
                enter(client, body.string(1));
                break;
            case 3:
                talk(client, body);
                break;
            default:
                break;
        }
    }

    private void enter(Client client, String roomId) throws Exception {
        JSONObject room = store.get("live_rooms", roomId);
        if (room == null || room.optInt("isClosed") == 1) {
            client.send(17, new Message().varint(1, 1).bytes());
            return;
        }
        boolean anchor = client.userId.equals(room.getString("userid"));
        synchronized (this) {
            client.roomId = roomId;
        }
        if (!anchor) {
            store.update("live_rooms", roomId, new JSONObject().put("viewers", room.optInt("viewers") + 1));
        }
        Message answer = new Message().varint(1, 0);
        for (Client other : snapshot(roomId)) {
            if (!other.userId.isEmpty() && !other.userId.equals(room.getString("userid"))) {
                answer.message(2, other.user());
            }
        }
        answer.message(3, statement(roomId)).varint(4, room.optLong("likes")).string(5, client.id);
        client.send(17, answer.bytes());
        if (!anchor) {
            broadcast(client, roomId, 3, "", 0);
        }
    }

    private void talk(Client client, Fields body) throws Exception {
        String roomId = client.roomId;
        JSONObject room = roomId == null ? null : store.get("live_rooms", roomId);
        if (room == null || client.userId.isEmpty()) {
            return;
        }
        int type = (int) body.varint(2);
        String content = body.string(3);
        if (type == 0) {
            if (isSilenced(roomId, client.userId)) {
                client.send(9, new byte[0]);
                return;
            }
            store.insert("live_comments", new JSONObject().put("room_id", roomId).put("userid", client.userId)
                    .put("content", content));
            store.update("live_rooms", roomId, new JSONObject().put("posts", room.optInt("posts") + 1));
        } else if (type == 1) {
            int likes = Integer.parseInt(content);
            store.update("live_rooms", roomId, new JSONObject().put("likes", room.optLong("likes") + likes));
        }
        broadcast(client, roomId, type, content, body.varint(4));
    }

    private boolean isSilenced(String roomId, String userId) {
        for (JSONObject row : store.find("live_silences", "room_id", roomId)) {
            if (row.optString("userid").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Sends a broadcast of from's to every client in the room, from included. */
    private void broadcast(Client from, String roomId, int type, String content, long time) {
        JSONObject room = store.get("live_rooms", roomId);
        byte[] body = new Message().string(1, from.id + "-" + System.nanoTime())
                .varint(2, room == null ? 0 : room.optLong("likes")).string(3, from.id).varint(4, type)
                .string(5, content).varint(6, time == 0 ? System.currentTimeMillis() : time)
                .message(7, from.user()).bytes();
        for (Client client : snapshot(roomId)) {
            client.send(6, body);
        }
    }

    private byte[] statement(String roomId) {
        JSONObject room = store.get("live_rooms", roomId);
        if (room == null) {
            return new byte[0];
        }
        long end = room.optInt("isClosed") == 1 ? room.optLong("close_time") : System.currentTimeMillis() / 1000;
        return new Message().varint(1, room.optLong("likes")).varint(2, room.optLong("posts"))
                .varint(3, room.optLong("viewers")).varint(4, end - room.optLong("create_time"))
                .varint(5, online(roomId)).bytes();
    }

    /** The clients in a room (all clients for null). */
    private synchronized List<Client> snapshot(String roomId) {
        List<Client> list = new ArrayList<Client>();
        for (Client client : clients) {
            if (roomId == null || roomId.equals(client.roomId)) {
                list.add(client);
            }
        }
        return list;
    }

    private void close(Client client) {
        boolean had;
        synchronized (this) {
            had = clients.remove(client);
        }
        try {
            client.socket.close();
        } catch (IOException e) {
        }
        if (!had || client.roomId == null) {
            return;
        }
        JSONObject room = store.get("live_rooms", client.roomId);
        if (room != null && !client.userId.equals(room.optString("userid"))) {
            broadcast(client, client.roomId, 4, "", 0);
        }
    }

    /** Writes protobuf fields, leaving out those at their default value. */
    private static final class Message {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Message varint(int number, long value) {
            if (value != 0) {
                raw(number << 3);
                raw(value);
            }
            return this;
        }

        Message string(int number, String value) {
            return value == null || value.isEmpty() ? this : message(number, value.getBytes(StandardCharsets.UTF_8));
        }

        Message message(int number, byte[] bytes) {
            raw((number << 3) | 2);
            raw(bytes.length);
            out.write(bytes, 0, bytes.length);
            return this;
        }

        private void raw(long value) {
            for (; (value & ~0x7fL) != 0; value >>>= 7) {
                out.write((int) (value & 0x7f) | 0x80);
            }
            out.write((int) value);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** Reads protobuf fields: the last varint or length-delimited value of each number. */
    private static final class Fields {
        private final Map<Integer, Object> values = new HashMap<Integer, Object>();

        Fields(byte[] data, int pos) throws IOException {
            int[] at = {pos};
            while (at[0] < data.length) {
                long key = varint(data, at);
                int type = (int) (key & 7);
                if (type == 0) {
                    values.put((int) (key >>> 3), varint(data, at));
                } else if (type == 2) {
                    int length = (int) varint(data, at);
                    if (length < 0 || at[0] + length > data.length) {
                        throw new IOException("truncated field");
                    }
                    // Every length-delimited field is kept as a UTF-8 string, so a nested message
                    // or raw bytes come back as decoded text. A protobuf parser would instead keep
                    // them as bytes or as a parsed message.
                    values.put((int) (key >>> 3), new String(data, at[0], length, StandardCharsets.UTF_8));
                    at[0] += length;
                } else {
                    // A field of wire type 1 (fixed 64-bit) or 5 (fixed 32-bit) makes the whole
                    // packet fail here, whereas a protobuf parser reads such fields and keeps or
                    // skips them. The exception reaches readLoop, which closes the client.
                    throw new IOException("unsupported wire type " + type);
                }
            }
        }

        private static long varint(byte[] data, int[] at) throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (at[0] >= data.length) {
                    throw new IOException("truncated varint");
                }
                byte b = data[at[0]++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }

        String string(int number) {
            Object value = values.get(number);
            return value instanceof String ? (String) value : "";
        }

        long varint(int number) {
            Object value = values.get(number);
            return value instanceof Long ? (Long) value : 0L;
        }
    }
}
