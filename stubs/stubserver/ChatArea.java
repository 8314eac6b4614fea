// Stand-in for the app's backend: chat and messages (the talk server, the message-centre counts,
// reply, topic, group and friend-request notices, the posts I replied to and the chat backgrounds).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the {@link TalkServer} and hands its port out as the chat port of hosts_get.json (Store
 * value "chat.port"). Notices are rows for the user "to_userid" (the sender, where there is one,
 * is "from_userid", shown from "users"), newest first, paged by "track"/"beforeid" (the last id):
 * "notices" (replies to my posts and replies: type, tid, subject, thread, pid, content, reply ... as
 * the reply list reads them; FeedArea's reply path makes them), "friend_requests" (userid asks
 * to_userid: msg, status 0 open / 1 agreed), "topic_notices" (type, content, topic_id; type 7 a
 * topic transfer with ext_type, status 0 open, 1 accepted, 2 ignored: TopicsArea's transfer request
 * makes one), "group_notices" (type 1 invite, 4 join request with image, voice, voiceLength ...:
 * group_id, accepted; TopicsArea's invite and join paths make them). Listing a kind marks its rows
 * "read"; mc/list counts the unread ones, the unread "follows" of my fans (ProfilesArea) and my
 * friends' posts and replies since my "friends_feed_seen" (FeedArea's friends_feeds). Agreeing to a friend
 * request adds two "friends" rows (userid, friend_id); an accepted group invite or join request
 * adds a "group_members" row (group_id, userid); an accepted transfer makes me the topic's
 * "userid"; refusing with blacklist 1 adds a "blacklist" row (userid, black_id); reports go to
 * "user_reports". The post feed reads the feed's "posts" and "replies". Chat backgrounds are "talk_backgrounds" (prePicUrl, picUrl, chat_times); a group call
 * goes to "group_calls". Seeds two users who talk with each other, 阿梅 (phone 13800000021) and
 * 小芸 (13800000022), both with password 123456, a post of 阿梅's that 小芸 replied to, and notices
 * of each kind for 阿梅.
 */
public class ChatArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        final Store store = server.store();
        try {
            TalkServer talk = new TalkServer(store);
            server.closeOnStop(talk);
            store.put("chat.port", talk.port());
            server.sharePort('{', talk.port());
            seed(server, store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.on("/mobi/v10/my/notice_list.json", list(store, "notices", "track", new Row() {
            @Override
            public JSONObject show(JSONObject row) throws Exception {
                JSONObject from = store.get("users", row.optString("from_userid"));
                if (from != null) {
                    row.put("fromuser", new JSONObject().put("id", from.getString("userid"))
                            .put("nickname", from.optString("nickname")).put("icon", from.optString("avatar"))
                            .put("level", 1).put("isBusiness", false).put("isOnline", false));
                }
                return row;
            }
        }));
        server.on("/mobi/v3/my/notice_del.json", remove(store, "notices", "id"));

        server.on("/mobi/v6/friend/vali_list.json", list(store, "friend_requests", "beforeid", new Row() {
            @Override
            public JSONObject show(JSONObject row) throws Exception {
                JSONObject from = store.get("users", row.optString("userid"));
                return row.put("username", from == null ? "" : from.optString("nickname"))
                        .put("usericon", from == null ? "" : from.optString("avatar")).put("msg", row.optString("msg"))
                        .put("status", row.optInt("status")).put("isBusiness", 0).put("level", 1);
            }
        }));
        server.on("/mobi/v3/friend/vali_agree.json", new Mine(store, "friend_requests") {
            @Override
            JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception {
                store.update("friend_requests", row.getString("id"), new JSONObject().put("status", 1));
                String from = row.getString("userid");
                store.insert("friends", new JSONObject().put("userid", me.getString("userid")).put("friend_id", from));
                store.insert("friends", new JSONObject().put("userid", from).put("friend_id", me.getString("userid")));
                return StubServer.ok();
            }
        });
        server.on("/mobi/v3/friend/vali_ignore.json", new Mine(store, "friend_requests") {
            @Override
            JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception {
                store.remove("friend_requests", row.getString("id"));
                if ("1".equals(r.param("blacklist"))) {
                    store.insert("blacklist", new JSONObject().put("userid", me.getString("userid"))
                            .put("black_id", row.getString("userid")));
                }
                return StubServer.ok();
            }
        });
        server.on("/mobi/v3/friend/vali_cleanup.json", clean(store, "friend_requests"));
        server.on("/mobi/v3/friend/vali_report_user.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                if (store.get("users", r.param("uid")) == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such user");
                }
                store.insert("user_reports", new JSONObject().put("userid", me.getString("userid"))
                        .put("target", r.param("uid")).put("type", r.param("type", "")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/my/topic_notice_list.json", list(store, "topic_notices", "track", new Row() {
            @Override
            public JSONObject show(JSONObject row) throws Exception {
                JSONObject topic = store.get("topics", row.optString("topic_id"));
                row.put("dateline", row.optLong("create_time")).put("topic", new JSONObject().put("id", row.optString("topic_id"))
                        .put("title", topic == null ? "" : topic.optString("title"))
                        .put("icon", topic == null ? "" : topic.optString("img")));
                if (row.optInt("type") == 7) {
                    JSONObject from = store.get("users", row.optString("from_userid"));
                    row.put("ext", new JSONObject().put("type", row.optInt("ext_type")).put("status", row.optInt("status"))
                            .put("fromUser", new JSONObject().put("id", row.optString("from_userid"))
                                    .put("nickname", from == null ? "" : from.optString("nickname"))
                                    .put("icon", from == null ? "" : from.optString("avatar")).put("level", 1)));
                }
                return row;
            }
        }));
        server.on("/mobi/v6/my/topic_notice_clean.json", clean(store, "topic_notices"));
        server.on("/mobi/v6/my/topic_transfer_accept.json", new Mine(store, "topic_notices", "noticeId") {
            @Override
            JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception {
                store.update("topic_notices", row.getString("id"), new JSONObject().put("status", 1));
                store.update("topics", row.optString("topic_id"), new JSONObject().put("userid", me.getString("userid")));
                return StubServer.ok();
            }
        });
        server.on("/mobi/v6/my/topic_transfer_notice_ignore.json", new Mine(store, "topic_notices", "noticeId") {
            @Override
            JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception {
                store.update("topic_notices", row.getString("id"), new JSONObject().put("status", 2));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/group/my_notice_list.json", list(store, "group_notices", "beforeid", new Row() {
            @Override
            public JSONObject show(JSONObject row) throws Exception {
                JSONObject from = store.get("users", row.optString("from_userid"));
                JSONObject group = store.get("groups", row.optString("group_id"));
                return row.put("ctime", row.optLong("create_time"))
                        .put("fromUser", new JSONObject().put("id", row.optString("from_userid"))
                                .put("icon", from == null ? "" : from.optString("avatar"))
                                .put("name", from == null ? "" : from.optString("nickname")))
                        .put("groupInfo", new JSONObject().put("id", row.optString("group_id"))
                                .put("name", group == null ? "" : group.optString("name")))
                        .put("extra", new JSONObject().put("accepted", row.optInt("accepted"))
                                .put("image", row.optString("image")).put("voice", row.optString("voice"))
                                .put("voiceLength", row.optLong("voiceLength")));
            }
        }));
        server.on("/mobi/v6/group/my_notice_del.json", remove(store, "group_notices", "id"));
        server.on("/mobi/v6/group/my_notice_clean.json", clean(store, "group_notices"));
        server.on("/mobi/v6/group/invite_accept.json", joins(store, true));
        server.on("/mobi/v6/group/join_request_accept.json", joins(store, false));
        server.on("/mobi/v6/group/call.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                String groupId = r.param("groupId");
                if (groupId == null || !member(store, groupId, me.getString("userid"))) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "不是群成员");
                }
                store.insert("group_calls", new JSONObject().put("group_id", groupId).put("userid", me.getString("userid")));
                return StubServer.ok();
            }
        });

        // The posts I replied to ("replies" on "posts", the feed's tables), latest reply first: when
        // the latest came (dateline), how many others replied (content) and their icons (users).
        server.on("/mobi/v6/my/post_feed_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                String uid = me.getString("userid");
                List<JSONObject> items = new ArrayList<JSONObject>();
                List<String> seen = new ArrayList<String>();
                for (JSONObject mine : store.find("replies", "userid", uid)) {
                    JSONObject post = store.get("posts", mine.optString("post_id"));
                    if (mine.optInt("deleted") == 1 || post == null || seen.contains(post.getString("id"))) {
                        continue;
                    }
                    seen.add(post.getString("id"));
                    long last = 0;
                    List<String> others = new ArrayList<String>();
                    JSONArray users = new JSONArray();
                    for (JSONObject reply : FeedArea.newestFirst(store.find("replies", "post_id", post.getString("id")))) {
                        JSONObject by = store.get("users", reply.optString("userid"));
                        if (reply.optInt("deleted") == 1) {
                            continue;
                        }
                        last = Math.max(last, reply.optLong("create_time"));
                        if (!uid.equals(reply.optString("userid")) && by != null && !others.contains(by.getString("userid"))) {
                            others.add(by.getString("userid"));
                            users.put(new JSONObject().put("icon", by.optString("avatar")));
                        }
                    }
                    items.add(new JSONObject().put("id", post.getString("id")).put("dateline", last)
                            .put("content", others.size() + "人回复").put("users", users).put("thread", postJson(store, post)));
                }
                FeedArea.sortBy(items, item -> item.optLong("dateline"));
                return FeedArea.page(items, r, item -> item);
            }
        });

        server.on("/mobi/v8/mc/list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                String uid = me.getString("userid");
                List<JSONObject> requests = unread(store, "friend_requests", uid);
                JSONObject friendVali = count(requests, "");
                if (!requests.isEmpty()) {
                    JSONObject from = store.get("users", requests.get(0).optString("userid"));
                    friendVali.getJSONObject("message").put("username", from == null ? "" : from.optString("nickname"));
                }
                return StubServer.ok(new JSONObject().put("bbs", count(unread(store, "notices", uid), "content"))
                        .put("friendVali", friendVali)
                        .put("group", count(unread(store, "group_notices", uid), "content"))
                        .put("friendFeed", count(friendsNews(store, me), "content"))
                        .put("topicNotice", count(unread(store, "topic_notices", uid), "content"))
                        .put("newFans", count(unread(store, "follows", "follow_uid", uid), "")));
            }
        });

        server.on("/mobi/v6/background/chat_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject bg : store.list("talk_backgrounds")) {
                    data.put(new JSONObject().put("id", bg.getString("id")).put("prePicUrl", bg.optString("prePicUrl"))
                            .put("picUrl", bg.optString("picUrl")));
                }
                return StubServer.ok(data);
            }
        });
        server.on("/mobi/v6/background/set_chat_times.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                JSONObject bg = store.get("talk_backgrounds", r.param("id"));
                if (bg == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such background");
                }
                store.update("talk_backgrounds", bg.getString("id"), new JSONObject().put("chat_times", bg.optInt("chat_times") + 1));
                return StubServer.ok();
            }
        });
    }

    /** A row of "posts" as CommonItemParser reads it; a post its author took down reads as deleted (2). */
    private static JSONObject postJson(Store store, JSONObject post) throws Exception {
        JSONObject author = store.get("users", post.optString("userid"));
        JSONObject json = new JSONObject().put("tid", post.getString("id")).put("type", post.optInt("type", 2))
                .put("content", post.optString("content")).put("timestamp", post.optLong("create_time"))
                .put("imgs", post.has("imgs") ? post.getJSONArray("imgs") : new JSONArray())
                .put("deleted", post.optInt("deleted") == 1 ? 2 : 0).put("video", post.opt("video"))
                .put("author", post.optInt("anonymous") == 1 || author == null ? new JSONObject().put("id", "")
                        : FeedArea.authorJson(author, "id", "nickname", "icon"));
        return post.optInt("type") == 4 ? json.put("extra", new JSONObject().put("vote", FeedArea.vote(store, post))) : json;
    }

    /** Shapes a stored row as a list reads it. */
    private interface Row {
        JSONObject show(JSONObject row) throws Exception;
    }

    /** The signed-in user's rows of a table, newest first, 20 a page after the id in cursor. */
    private static StubServer.Handler list(final Store store, final String table, final String cursor, final Row row) {
        return new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                List<JSONObject> rows = store.find(table, "to_userid", me.getString("userid"));
                Collections.reverse(rows);
                String after = r.param(cursor, "");
                int start = 0;
                for (int i = 0; i < rows.size() && !after.isEmpty(); i++) {
                    if (rows.get(i).getString("id").equals(after)) {
                        start = i + 1;
                    }
                }
                JSONArray data = new JSONArray();
                String last = "";
                for (int i = start; i < rows.size() && i < start + 20; i++) {
                    store.update(table, rows.get(i).getString("id"), new JSONObject().put("read", true));
                    data.put(row.show(rows.get(i).put("timestamp", rows.get(i).optLong("create_time"))));
                    last = rows.get(i).getString("id");
                }
                JSONObject reply = StubServer.ok(data);
                return reply.put("track", last).put("hasMore", start + 20 < rows.size() ? 1 : 0);
            }
        };
    }

    /** A handler acting on one row of the signed-in user, named by the parameter key. */
    private abstract static class Mine extends StubServer.SignedIn {
        private final Store store;
        private final String table;
        private final String key;

        Mine(Store store, String table) {
            this(store, table, "id");
        }

        Mine(Store store, String table, String key) {
            this.store = store;
            this.table = table;
            this.key = key;
        }

        @Override
        protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
            JSONObject row = store.get(table, r.param(key));
            if (row == null || !row.optString("to_userid").equals(me.getString("userid"))) {
                return StubServer.error(StubServer.RET_BAD_PARAM, key + " missing or not yours");
            }
            return act(r, me, row);
        }

        abstract JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception;
    }

    private static StubServer.Handler remove(final Store store, final String table, String key) {
        return new Mine(store, table, key) {
            @Override
            JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception {
                store.remove(table, row.getString("id"));
                return StubServer.ok();
            }
        };
    }

    private static StubServer.Handler clean(final Store store, final String table) {
        return new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                for (JSONObject row : store.find(table, "to_userid", me.getString("userid"))) {
                    store.remove(table, row.getString("id"));
                }
                return StubServer.ok();
            }
        };
    }

    /** Accepting a group notice: an invite lets me in, a join request lets its sender in. */
    private static StubServer.Handler joins(final Store store, final boolean invite) {
        return new Mine(store, "group_notices") {
            @Override
            JSONObject act(StubServer.Request r, JSONObject me, JSONObject row) throws Exception {
                String groupId = row.optString("group_id");
                String uid = invite ? me.getString("userid") : row.optString("from_userid");
                store.update("group_notices", row.getString("id"), new JSONObject().put("accepted", 1));
                if (!member(store, groupId, uid)) {
                    store.insert("group_members", new JSONObject().put("group_id", groupId).put("userid", uid));
                }
                return StubServer.ok();
            }
        };
    }

    static boolean member(Store store, String groupId, String uid) {
        for (JSONObject m : store.find("group_members", "group_id", groupId)) {
            if (m.optString("userid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> unread(Store store, String table, String uid) {
        return unread(store, table, "to_userid", uid);
    }

    /** The rows of table for uid (under key) not yet "read", newest first. */
    private static List<JSONObject> unread(Store store, String table, String key, String uid) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : store.find(table, key, uid)) {
            if (!row.optBoolean("read")) {
                rows.add(0, row);
            }
        }
        return rows;
    }

    /** The friends' posts and replies that carry their names, newer than me's friends_feed_seen, newest first. */
    private static List<JSONObject> friendsNews(Store store, JSONObject me) throws Exception {
        List<JSONObject> news = new ArrayList<JSONObject>();
        for (JSONObject friend : store.find("friends", "userid", me.getString("userid"))) {
            for (String table : new String[] {"posts", "replies"}) {
                for (JSONObject row : store.find(table, "userid", friend.optString("friend_id"))) {
                    if (row.optLong("create_time") > me.optLong("friends_feed_seen") && row.optInt("deleted") == 0
                            && row.optInt("anonymous") == 0) {
                        news.add(row);
                    }
                }
            }
        }
        FeedArea.sortBy(news, row -> row.optLong("create_time"));
        return news;
    }

    /** {"count", "message": {content, dateline}} of the newest row, as mc/list gives each kind. */
    private static JSONObject count(List<JSONObject> rows, String field) throws Exception {
        JSONObject message = new JSONObject();
        if (!rows.isEmpty()) {
            message.put("content", rows.get(0).optString(field)).put("dateline", rows.get(0).optLong("create_time"));
        }
        return new JSONObject().put("count", rows.size()).put("message", message);
    }

    private static void seed(StubServer server, Store store) throws Exception {
        JSONObject mei = store.addUser(new JSONObject().put("phone", "13800000021").put("password", "123456")
                .put("nickname", "阿梅").put("avatar", server.url("/avatar/mei.png")));
        JSONObject yun = store.addUser(new JSONObject().put("phone", "13800000022").put("password", "123456")
                .put("nickname", "小芸").put("avatar", server.url("/avatar/yun.png")));
        String m = mei.getString("userid");
        String y = yun.getString("userid");
        // a message 小芸 sent while 阿梅 was away: 阿梅 gets it when she logs on
        TalkServer.keep(store, "talk", "seed-1", y, m, 0, "在吗？周末一起去逛街吧", m);
        JSONObject group = store.insert("groups", new JSONObject().put("name", "周末爬山群").put("userid", y)
                .put("icon", server.url("/group/hiking.png")));
        store.insert("group_members", new JSONObject().put("group_id", group.getString("id")).put("userid", y));
        store.insert("talk_backgrounds", new JSONObject().put("prePicUrl", server.url("/background/sea_s.png"))
                .put("picUrl", server.url("/background/sea.png")));
        // 阿梅's post and 小芸's reply to it, which makes 阿梅's reply notice
        long now = System.currentTimeMillis() / 1000;
        JSONObject post = store.insert("posts", new JSONObject().put("userid", m).put("type", 2).put("content", "周末去哪儿玩")
                .put("create_time", now - 2 * 86400));
        JSONObject reply = store.insert("replies", new JSONObject().put("post_id", post.getString("id")).put("userid", y)
                .put("content", "我也想去").put("parent_id", "").put("reply_to", "").put("create_time", now - 86400));
        FeedArea.replyNotices(store, post, reply, null);
        store.insert("friend_requests", new JSONObject().put("to_userid", m).put("userid", y).put("msg", "我是小芸")
                .put("status", 0));
        store.insert("topic_notices", new JSONObject().put("to_userid", m).put("type", 1).put("topic_id", "1")
                .put("content", "你申请的频道通过了审核"));
        store.insert("group_notices", new JSONObject().put("to_userid", m).put("from_userid", y).put("type", 1)
                .put("group_id", group.getString("id")));
    }
}
