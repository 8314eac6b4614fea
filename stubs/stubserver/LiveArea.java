// Stand-in for the app's backend: the live paths (a user's lives and playbacks, a room's detail and
// status, creating and closing a room, saving its recording as a playback, the user card, silencing
// and reporting a member) and the live chat server (LiveChatServer) that the rooms' "chatroom" names.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rooms are Store table "live_rooms" (userid, title, cover, stream_id, isClosed, likes, posts,
 * viewers, create_time, close_time; the chat server keeps the figures). A saved recording is a post
 * of type 8 in "posts" (userid, content, live_id, liveVideo {cover, duration, resource}). Reports go
 * to "records" (type "live_report"); follows are read from "follows" (userid follows follow_uid).
 * A user who may go live has "is_live_master" 1 on her "users" row (the seeded anchor has).
 * rets: RET_NO_LIVE when the room (or the user's open room) does not exist.
 */
public class LiveArea implements StubServer.Area {

    public static final int RET_NO_LIVE = 61;
    private static final int PAGE = 10;

    @Override
    public void register(final StubServer server) {
        final Store store = server.store();
        final LiveChatServer chat;
        try {
            chat = new LiveChatServer(store);
            seed(server, store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.closeOnStop(chat::stop);

        server.on("/mobi/v6/user/liveshow_threads_list.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String uid = r.param("userId", "");
                if (uid.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "userId missing");
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject room : store.find("live_rooms", "userid", uid)) {
                    if (room.optInt("isClosed") == 0) {
                        items.add(new JSONObject().put("itemType", 10).put("live", live(store, room)));
                    }
                }
                for (JSONObject post : store.find("posts", "userid", uid)) {
                    if (post.optInt("type") == 8) {
                        items.add(playback(store, post, r.user()));
                    }
                }
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.compare(time(b), time(a));
                    }
                });
                int from = r.intParam("track", 0);
                int to = Math.min(items.size(), from + PAGE);
                JSONArray page = new JSONArray();
                for (int i = from; i < to; i++) {
                    page.put(items.get(i));
                }
                JSONObject reply = StubServer.ok(page);
                return reply.put("hasMore", to < items.size() ? 1 : 0).put("track", String.valueOf(to));
            }
        });

        server.on("/mobi/v6/liveroom/get.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String liveId = r.param("liveId", "");
                if (liveId.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "liveId missing");
                }
                JSONObject room = store.get("live_rooms", liveId);
                if (room == null) {
                    return StubServer.error(RET_NO_LIVE, "no such live");
                }
                JSONObject live = live(store, room);
                live.getJSONObject("room").put("isClosed", room.optInt("isClosed"))
                        .put("rtmpPublishUrl", "rtmp://" + server.host() + "/live/" + room.getString("stream_id"))
                        .put("chatroom", chatroom(chat, room));
                JSONObject user = r.user();
                boolean follows = user != null && follows(store, user.getString("userid"), room.getString("userid"));
                return StubServer.ok(live.put("my", new JSONObject().put("isFollow", follows ? 1 : 0)));
            }
        });

        server.on("/mobi/v6/liveroom/status.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject room = store.get("live_rooms", r.param("liveId", ""));
                if (room == null) {
                    return StubServer.error(RET_NO_LIVE, "no such live");
                }
                return StubServer.ok(new JSONObject().put("isClosed", room.optInt("isClosed")));
            }
        });

        server.on("/mobi/v6/liveroom/create.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject open = openRoom(store, user);
                if (open != null) {
                    close(store, chat, open, 0);
                }
                JSONObject room = createRoom(store, user, r.param("title", user.optString("nickname") + "的直播"),
                        r.param("cover", ""));
                JSONObject stream = new JSONObject().put("id", room.getString("stream_id"))
                        .put("hosts", new JSONObject().put("publish", new JSONObject().put("rtmp", server.host())));
                return StubServer.ok(new JSONObject().put("id", room.getString("id")).put("cover", room.optString("cover"))
                        .put("stream", stream).put("chatroom", chatroom(chat, room)));
            }
        });

        server.on("/mobi/v6/liveroom/close.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject room = openRoom(store, user);
                if (room == null) {
                    return StubServer.error(RET_NO_LIVE, "no open live");
                }
                close(store, chat, room, 0);
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/liveroom/stream_save.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject last = null;
                for (JSONObject room : store.find("live_rooms", "userid", user.getString("userid"))) {
                    if (room.optInt("isClosed") == 1 && (last == null || room.optLong("close_time") >= last.optLong("close_time"))) {
                        last = room;
                    }
                }
                if (last == null) {
                    return StubServer.error(RET_NO_LIVE, "no ended live");
                }
                if (store.first("posts", "live_id", last.getString("id")) == null) {
                    savePlayback(store, last);
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/liveroom/userinfo_get.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject target = store.get("users", r.param("userId", ""));
                if (target == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such user");
                }
                JSONObject info = new JSONObject().put("nickname", target.optString("nickname"))
                        .put("birth", target.optString("birth")).put("age", target.optInt("age"))
                        .put("icon", target.optString("avatar")).put("hometown", target.optString("hometown"))
                        .put("about", target.optString("about"));
                JSONObject user = r.user();
                boolean follows = user != null && follows(store, user.getString("userid"), target.getString("userid"));
                return StubServer.ok(new JSONObject().put("userInfo", info).put("status",
                        new JSONObject().put("isFollow", follows ? 1 : 0).put("homeStatus", target.optInt("homeStatus"))));
            }
        });

        server.on("/mobi/v6/liveroom/make_user_silence.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject room = openRoom(store, user);
                String uid = r.param("userId", "");
                if (uid.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "userId missing");
                }
                if (room == null) {
                    return StubServer.error(RET_NO_LIVE, "no open live");
                }
                chat.silence(room.getString("id"), uid);
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/liveroom/report_user.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String liveId = r.param("liveId", "");
                String uid = r.param("userId", "");
                if (liveId.isEmpty() || uid.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "liveId or userId missing");
                }
                store.insert("records", new JSONObject().put("type", "live_report").put("live_id", liveId)
                        .put("userid", uid).put("reporter", user.getString("userid")));
                return StubServer.ok();
            }
        });
    }

    /** An anchor with a live that is on and a playback of an earlier one. */
    private static void seed(StubServer server, Store store) throws Exception {
        JSONObject anchor = store.addUser(new JSONObject().put("nickname", "小鹿主播")
                .put("avatar", "/live/anchor.png").put("about", "每晚八点聊护肤").put("is_live_master", 1));
        JSONObject earlier = createRoom(store, anchor, "周末化妆小课堂", "/live/cover-earlier.png");
        store.update("live_rooms", earlier.getString("id"), new JSONObject().put("isClosed", 1).put("likes", 36)
                .put("posts", 8).put("viewers", 15).put("close_time", earlier.getLong("create_time") + 1800));
        savePlayback(store, store.get("live_rooms", earlier.getString("id")));
        createRoom(store, anchor, "晚上好，聊聊护肤", "/live/cover.png");
    }

    private static JSONObject createRoom(Store store, JSONObject user, String title, String cover) throws Exception {
        JSONObject room = store.insert("live_rooms", new JSONObject().put("userid", user.getString("userid"))
                .put("title", title).put("cover", cover).put("isClosed", 0).put("likes", 0).put("posts", 0)
                .put("viewers", 0));
        return store.update("live_rooms", room.getString("id"),
                new JSONObject().put("stream_id", "s" + room.getString("id")));
    }

    private static void savePlayback(Store store, JSONObject room) throws Exception {
        JSONObject video = new JSONObject().put("cover", room.optString("cover"))
                .put("duration", room.optLong("close_time") - room.optLong("create_time"))
                .put("resource", "/live/" + room.getString("stream_id") + ".mp4");
        store.insert("posts", new JSONObject().put("type", 8).put("userid", room.getString("userid"))
                .put("content", room.optString("title")).put("live_id", room.getString("id")).put("liveVideo", video));
    }

    private static JSONObject openRoom(Store store, JSONObject user) throws Exception {
        for (JSONObject room : store.find("live_rooms", "userid", user.getString("userid"))) {
            if (room.optInt("isClosed") == 0) {
                return room;
            }
        }
        return null;
    }

    /** Closes a room and tells its chat members, with its figures. */
    private static void close(Store store, LiveChatServer chat, JSONObject room, int reason) throws Exception {
        store.update("live_rooms", room.getString("id"), new JSONObject().put("isClosed", 1)
                .put("close_time", System.currentTimeMillis() / 1000));
        chat.closeRoom(room.getString("id"), reason);
    }

    private static JSONObject chatroom(LiveChatServer chat, JSONObject room) throws Exception {
        return new JSONObject().put("host", chat.host()).put("port", String.valueOf(chat.port()))
                .put("roomId", room.getString("id"));
    }

    /** A room as the lists read it: room, author and timestamp. */
    private static JSONObject live(Store store, JSONObject room) throws Exception {
        JSONObject author = store.get("users", room.getString("userid"));
        JSONObject brief = new JSONObject().put("id", room.getString("id")).put("title", room.optString("title"))
                .put("cover", room.optString("cover")).put("state", room.optInt("isClosed") == 1 ? "已结束" : "直播中")
                .put("totalOnline", room.optInt("viewers"));
        JSONObject authorJson = new JSONObject().put("userid", room.getString("userid"))
                .put("username", author == null ? "" : author.optString("nickname"))
                .put("level", author == null ? 0 : author.optInt("level"))
                .put("usericon", author == null ? "" : author.optString("avatar"))
                .put("isBusiness", 0).put("homeStatus", author == null ? 0 : author.optInt("homeStatus")).put("isOnline", 1);
        return new JSONObject().put("room", brief).put("author", authorJson).put("timestamp", room.optLong("create_time"));
    }

    /** A saved recording as a post of type 8. */
    private static JSONObject playback(Store store, JSONObject post, JSONObject viewer) throws Exception {
        JSONObject author = store.get("users", post.getString("userid"));
        JSONObject authorJson = new JSONObject().put("id", post.getString("userid"))
                .put("nickname", author == null ? "" : author.optString("nickname"))
                .put("icon", author == null ? "" : author.optString("avatar"))
                .put("level", author == null ? 0 : author.optInt("level"));
        boolean owned = viewer != null && viewer.getString("userid").equals(post.getString("userid"));
        return new JSONObject().put("itemType", 1).put("type", 8).put("tid", post.getString("id"))
                .put("content", post.optString("content")).put("timestamp", post.optLong("create_time"))
                .put("liveVideo", post.getJSONObject("liveVideo")).put("author", authorJson)
                .put("status", new JSONObject().put("views", post.optInt("views")).put("replies", post.optInt("replies")))
                .put("my", new JSONObject().put("isOwned", owned ? 1 : 0));
    }

    private static long time(JSONObject item) {
        JSONObject live = item.optJSONObject("live");
        return live != null ? live.optLong("timestamp") : item.optLong("timestamp");
    }

    private static boolean follows(Store store, String uid, String target) {
        for (JSONObject row : store.find("follows", "userid", uid)) {
            if (row.optString("follow_uid").equals(target)) {
                return true;
            }
        }
        return false;
    }
}
