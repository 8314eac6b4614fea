// Stand-in for the app's backend: others' home pages (profile, records, follow, friend request,
// remark, blacklist, hidden feeds), fans and followed users, medals, a user's topics and search.
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the other parts' tables: "users" (nickname, avatar, about, birth, guimi_id, labels and
 * interests "id|id", status "name|name", coin, level, city, lat, lng, home_status: non-zero when
 * the admin has blacklisted the user), "posts" and "replies" (FeedArea), "post_likes", "topics" and
 * "topic_focus", "friends" {userid, friend_id, remark}, "blacklist" {userid, black_id},
 * "friend_requests" {userid, to_userid, msg, voice, status 0 open}, "signs", "live_rooms".
 * Its own: "follows" {userid, follow_uid} (userid follows follow_uid), "prevent_feeds" {userid,
 * uid} (userid hides uid's feeds), "medals" {title, type, content, need, coin, iconLight,
 * iconDark, buttonGot, buttonUnGot, urlGot, urlUngot, label, extra} and "user_medals" {userid,
 * medal_id, reward 0/1}: a medal is given when the user's count of its type reaches "need";
 * "removed_records" {userid, record}; "hot_words" {word, clicks}. Lists page by "track" (the
 * offset of the next page) and answer "hasMore". rets: 28 user blacklisted by the admin, 57 no
 * friend requests left today, 58 she has me in her blacklist, 59 already friends, 61 she is in my
 * blacklist, 62 request already waiting. A "follows" row is "read" once follow_uid has listed her
 * fans (mc/list counts the others as new fans).
 */
public class ProfilesArea implements StubServer.Area {

    static final int PAGE = 10;
    /** Friend requests a user may send a day. */
    static final int REQUESTS_A_DAY = 10;
    /** Items of each kind on the multi search page. */
    static final int MULTI = 3;

    private Store store;
    private StubServer server;

    /** A path of a signed-in user that always carries param: one without it gets RET_BAD_PARAM. */
    private void on(String path, final String param, final StubServer.UserHandler handler) {
        server.onSignedIn(path, (r, me) -> param != null && r.param(param, "").isEmpty() ? bad(param + " missing") : handler.handle(r, me));
    }

    /** A path anyone may ask (the viewer, when signed in, is me; else null) that always carries param. */
    private void open(String path, final String param, final StubServer.UserHandler handler) {
        server.on(path, r -> param != null && r.param(param, "").isEmpty() ? bad(param + " missing") : handler.handle(r, r.user()));
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        this.store = server.store();
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        // ---- a home page ------------------------------------------------------------------------
        open("/mobi/v7/home/user_info.json", "userId", (r, me) -> {
            JSONObject user = store.get("users", r.param("userId"));
            if (user == null) {
                return bad("no such user");
            }
            if (user.optInt("home_status") != 0) {
                return StubServer.error(28, "user blacklisted");
            }
            return StubServer.ok(new JSONObject().put("requestLeft", me == null ? 0 : requestsLeft(me))
                    .put("user", new JSONObject().put("profile", profile(user)).put("status", status(user, me))));
        });
        open("/mobi/v7/user/feed_list.json", "userId", (r, me) -> records(r.param("userId"), r, me));
        on("/mobi/v7/my/feed_list.json", null, (r, me) -> records(uid(me), r, me));
        on("/mobi/v6/home/user_feed_del.json", "id", (r, me) -> {
            for (JSONObject record : recordRows(uid(me))) {
                if (record.getString("id").equals(r.param("id"))) {
                    store.insert("removed_records", new JSONObject().put("userid", uid(me)).put("record", r.param("id")));
                    return StubServer.ok();
                }
            }
            return bad("no such record of yours");
        });
        open("/mobi/v6/home/user_threads.json", "userId", (r, me) -> {
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject post : posts(r.param("userId"))) {
                items.add(postItem(post, me));
            }
            return page(items, r);
        });

        // ---- relations --------------------------------------------------------------------------
        on("/mobi/v6/user/follow_add.json", "uid", (r, me) -> {
            JSONObject other = other(r, me);
            if (other == null) {
                return bad("no such user");
            }
            if (link("blacklist", "userid", uid(other), "black_id", uid(me)) != null) {
                return StubServer.error(58, "in her blacklist");
            }
            if (link("follows", "userid", uid(me), "follow_uid", uid(other)) == null) {
                store.insert("follows", new JSONObject().put("userid", uid(me)).put("follow_uid", uid(other)));
            }
            return StubServer.ok();
        });
        on("/mobi/v6/user/follow_del.json", "uid", (r, me) -> unlink("follows", "userid", uid(me), "follow_uid", r.param("uid")));
        on("/mobi/v6/user/fans_del.json", "uid", (r, me) -> unlink("follows", "userid", r.param("uid"), "follow_uid", uid(me)));
        open("/mobi/v6/user/fans_user_list.json", "userId", (r, me) -> people("follow_uid", r.param("userId"), "userid", r, me));
        open("/mobi/v6/user/follow_user_list.json", "userId", (r, me) -> people("userid", r.param("userId"), "follow_uid", r, me));
        on("/mobi/v6/user/set_prevent_feeds.json", "uid", (r, me) -> {
            JSONObject row = link("prevent_feeds", "userid", uid(me), "uid", r.param("uid"));
            if ("1".equals(r.param("state")) && row == null) {
                store.insert("prevent_feeds", new JSONObject().put("userid", uid(me)).put("uid", r.param("uid")));
            } else if ("0".equals(r.param("state")) && row != null) {
                store.remove("prevent_feeds", row.getString("id"));
            }
            return "1".equals(r.param("state")) || "0".equals(r.param("state")) ? StubServer.ok() : bad("state 0 or 1");
        });
        on("/mobi/v3/friend/remark.json", "uid", (r, me) -> {
            JSONObject friend = link("friends", "userid", uid(me), "friend_id", r.param("uid"));
            if (friend == null) {
                return bad("not your friend");
            }
            store.update("friends", friend.getString("id"), new JSONObject().put("remark", r.param("remark", "")));
            return StubServer.ok();
        });
        on("/mobi/v3/blacklist/add.json", "uid", (r, me) -> {
            if (other(r, me) == null) {
                return bad("no such user");
            }
            if (link("blacklist", "userid", uid(me), "black_id", r.param("uid")) == null) {
                store.insert("blacklist", new JSONObject().put("userid", uid(me)).put("black_id", r.param("uid")));
            }
            return StubServer.ok();
        });
        on("/mobi/v3/friend/vali_request.json", "uid", (r, me) -> {
            JSONObject other = other(r, me);
            if (other == null || r.param("msg", r.param("voice", "")).isEmpty()) {
                return bad("uid, msg or voice missing");
            }
            if (link("friends", "userid", uid(me), "friend_id", uid(other)) != null) {
                return StubServer.error(59, "already friends");
            }
            if (link("blacklist", "userid", uid(me), "black_id", uid(other)) != null) {
                return StubServer.error(61, "she is in your blacklist");
            }
            if (link("blacklist", "userid", uid(other), "black_id", uid(me)) != null) {
                return StubServer.error(58, "you are in her blacklist");
            }
            JSONObject waiting = link("friend_requests", "userid", uid(me), "to_userid", uid(other));
            if (waiting != null && waiting.optInt("status") == 0) {
                return StubServer.error(62, "request waiting");
            }
            if (requestsLeft(me) <= 0) {
                return StubServer.error(57, "no requests left today");
            }
            store.insert("friend_requests", new JSONObject().put("userid", uid(me)).put("to_userid", uid(other))
                    .put("msg", r.param("msg", "")).put("voice", r.param("voice", ""))
                    .put("voiceLength", r.param("voiceLength", "0")).put("status", 0));
            return StubServer.ok();
        });

        // ---- medals -----------------------------------------------------------------------------
        on("/mobi/v6/medal/list.json", null, (r, me) -> {
            JSONArray data = new JSONArray();
            for (JSONObject medal : store.list("medals")) {
                data.put(medal(medal, me));
            }
            return StubServer.ok(data);
        });
        on("/mobi/v6/medal/my_list.json", null, (r, me) -> StubServer.ok(ownMedals(me)));
        open("/mobi/v6/medal/user_list.json", "userId", (r, me) -> {
            JSONObject user = store.get("users", r.param("userId"));
            return user == null ? bad("no such user") : StubServer.ok(ownMedals(user));
        });
        open("/mobi/v6/medal/detail.json", "id", (r, me) -> {
            JSONObject medal = store.get("medals", r.param("id"));
            JSONObject user = store.get("users", r.param("userId", me == null ? "" : uid(me)));
            return medal == null || user == null ? bad("no such medal or user") : StubServer.ok(medal(medal, user));
        });
        on("/mobi/v6/medal/reward_recv.json", "id", (r, me) -> {
            JSONObject medal = store.get("medals", r.param("id"));
            JSONObject own = medal == null ? null : owned(me, medal);
            if (own == null || own.optInt("reward") == 1) {
                return bad("medal not got or its reward taken");
            }
            store.update("user_medals", own.getString("id"), new JSONObject().put("reward", 1));
            store.update("users", me.getString("id"), new JSONObject().put("coin", me.optInt("coin") + medal.optInt("coin")));
            return StubServer.ok();
        });
        on("/mobi/v6/medal/special.json", "id", (r, me) -> {
            JSONObject medal = store.get("medals", r.param("id"));
            if (medal == null || medal.optInt("type") != GAME) {
                return bad("not a game medal");
            }
            if (owned(me, medal) == null) {
                store.insert("user_medals", new JSONObject().put("userid", uid(me)).put("medal_id", medal.getString("id")).put("reward", 0));
            }
            return StubServer.ok();
        });

        // ---- a user's topics --------------------------------------------------------------------
        open("/mobi/v7/topic/create_adopt_focus_list.json", "uid", (r, me) -> {
            String uid = r.param("uid");
            JSONArray owner = new JSONArray();
            if (r.param("track", "").isEmpty()) {
                for (JSONObject topic : store.find("topics", "userid", uid)) {
                    owner.put(topicItem(topic, me));
                }
            }
            List<JSONObject> focus = new ArrayList<JSONObject>();
            for (JSONObject f : store.find("topic_focus", "userid", uid)) {
                JSONObject topic = store.get("topics", f.optString("topic_id"));
                if (topic != null && !uid.equals(topic.optString("userid"))) {
                    focus.add(topicItem(topic, me));
                }
            }
            JSONObject reply = page(focus, r);
            return reply.put("data", new JSONObject().put("owner", owner).put("focus", reply.getJSONArray("data")));
        });

        // ---- search -----------------------------------------------------------------------------
        on("/mobi/v7/search/multi.json", "keyword", (r, me) -> {
            String[] words = words(r.param("keyword"));
            if (words.length == 0) {
                return bad("keyword is blank");
            }
            List<JSONObject> users = users(words), posts = searchPosts(words, me), topics = searchTopics(words, false, me);
            return StubServer.ok(new JSONObject().put("userList", first(users)).put("threadList", first(posts))
                    .put("topicList", first(topics)).put("moreUser", users.size() > MULTI ? 1 : 0)
                    .put("moreThread", posts.size() > MULTI ? 1 : 0).put("moreTopic", topics.size() > MULTI ? 1 : 0))
                    .put("wordList", new JSONArray(words));
        });
        search("/mobi/v6/search/user.json", (words, r, me) -> users(words));
        search("/mobi/v7/search/thread_only.json", (words, r, me) -> searchPosts(words, me));
        search("/mobi/v6/search/topic_only.json", (words, r, me) -> searchTopics(words, "1".equals(r.param("byTitle")), me));
        // the topic search screen's form: the topics she owns ("own", on the first page) apart from the others
        on("/mobi/v7/search/topic_only.json", "keyword", (r, me) -> {
            String[] words = words(r.param("keyword"));
            if (words.length == 0) {
                return bad("keyword is blank");
            }
            List<JSONObject> own = new ArrayList<JSONObject>(), other = new ArrayList<JSONObject>();
            for (JSONObject topic : searchTopics(words, "1".equals(r.param("byTitle")), me)) {
                (topic.getJSONObject("my").optInt("isOwned") == 1 ? own : other).add(topic);
            }
            JSONObject reply = page(other, r);
            return reply.put("data", new JSONObject().put("own", new JSONArray(r.intParam("track", 0) == 0 ? own : new ArrayList<JSONObject>()))
                    .put("other", reply.getJSONArray("data"))).put("wordList", new JSONArray(words));
        });
        server.on("/mobi/v6/search/hot_word_list.json", r -> {
            List<JSONObject> words = store.list("hot_words");
            FeedArea.sortBy(words, w -> w.optLong("clicks"));
            JSONArray data = new JSONArray();
            for (JSONObject w : words) {
                data.put(new JSONObject().put("id", w.getString("id")).put("word", w.optString("word")));
            }
            return StubServer.ok(data);
        });
        server.on("/mobi/v6/search/hot_word_click_report.json", r -> {
            JSONObject word = store.get("hot_words", r.param("id"));
            if (word == null) {
                return bad("no such word");
            }
            store.update("hot_words", word.getString("id"), new JSONObject().put("clicks", word.optInt("clicks") + 1));
            return StubServer.ok();
        });
    }

    /** The type of the medals that installing a game gives. */
    static final int GAME = 12;

    // ---- users ----------------------------------------------------------------------------------

    static String uid(JSONObject user) throws Exception {
        return user.getString("userid");
    }

    static JSONObject bad(String msg) {
        return StubServer.error(StubServer.RET_BAD_PARAM, msg);
    }

    /** The user of the request's "uid", not me; null when there is none. */
    private JSONObject other(StubServer.Request r, JSONObject me) throws Exception {
        JSONObject other = store.get("users", r.param("uid"));
        return other == null || uid(other).equals(uid(me)) ? null : other;
    }

    /** The row of table whose k1 is v1 and k2 is v2, or null. */
    private JSONObject link(String table, String k1, String v1, String k2, String v2) {
        for (JSONObject row : store.find(table, k1, v1)) {
            if (row.optString(k2).equals(v2)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject unlink(String table, String k1, String v1, String k2, String v2) throws Exception {
        JSONObject row = link(table, k1, v1, k2, v2);
        if (row == null) {
            return bad("no such " + table + " row");
        }
        store.remove(table, row.getString("id"));
        return StubServer.ok();
    }

    private int requestsLeft(JSONObject me) throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int sent = 0;
        for (JSONObject request : store.find("friend_requests", "userid", uid(me))) {
            sent += request.optLong("create_time") >= day.getTimeInMillis() / 1000 ? 1 : 0;
        }
        return Math.max(0, REQUESTS_A_DAY - sent);
    }

    static int age(String birth) {
        try {
            return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The user's labels of a field ("id|id" of a catalog table, or "name|name" by name) as {id, name}. */
    private JSONArray labels(JSONObject user, String field, String table, boolean byName) throws Exception {
        JSONArray items = new JSONArray();
        for (String key : user.optString(field).split("\\|")) {
            JSONObject label = key.isEmpty() ? null : byName ? store.first(table, "name", key) : store.get(table, key);
            if (label != null || byName && !key.isEmpty()) {
                items.put(new JSONObject().put("id", label == null ? key : label.getString("id")).put("name", label == null ? key : label.optString("name")));
            }
        }
        return items;
    }

    private JSONObject profile(JSONObject user) throws Exception {
        return new JSONObject().put("nickname", user.optString("nickname")).put("icon", user.optString("avatar"))
                .put("rawIcon", user.optString("avatar")).put("guimiId", user.optString("guimi_id"))
                .put("age", age(user.optString("birth"))).put("birth", user.optString("birth"))
                .put("about", user.optString("about")).put("hometown", user.optString("city"))
                .put("lables", labels(user, "labels", "identity_labels", false))
                .put("interests", labels(user, "interests", "interest_labels", false))
                .put("status", labels(user, "status", "state_labels", true)).put("job", user.optInt("job"))
                .put("isLiveMaster", store.find("live_rooms", "userid", uid(user)).isEmpty() ? 0 : 1);
    }

    /** The page's counts and the viewer's relations to the user. */
    private JSONObject status(JSONObject user, JSONObject me) throws Exception {
        String her = uid(user), mine = me == null ? "" : uid(me);
        JSONObject friend = link("friends", "userid", mine, "friend_id", her);
        JSONObject request = link("friend_requests", "userid", mine, "to_userid", her);
        boolean live = false;
        for (JSONObject room : store.find("live_rooms", "userid", her)) {
            live |= room.optInt("isClosed") == 0;
        }
        JSONObject status = new JSONObject().put("level", user.optInt("level", 1)).put("cityCode", user.optString("cityCode", user.optString("hometownCode")))
                .put("remark", friend == null ? "" : friend.optString("remark")).put("isFriend", friend != null)
                .put("inBlackList", link("blacklist", "userid", mine, "black_id", her) != null)
                .put("inOtherBlackList", link("blacklist", "userid", her, "black_id", mine) != null)
                .put("reqWait", request != null && request.optInt("status") == 0)
                .put("refuseRequest", user.optInt("refuse_request") == 1).put("coin", user.optInt("coin"))
                .put("signCount", store.find("signs", "userid", her).size())
                .put("userMedalCount", ownMedals(user).length())
                .put("isFollow", link("follows", "userid", mine, "follow_uid", her) == null ? 0 : 1)
                .put("follows", store.find("follows", "userid", her).size())
                .put("beFollows", store.find("follows", "follow_uid", her).size()).put("totalGoodCount", likes(her))
                .put("isStreamAliving", live ? 1 : 0)
                .put("isCloseFeed", link("prevent_feeds", "userid", her, "uid", mine) == null ? 0 : 1)
                .put("isPreventingHersFeeds", link("prevent_feeds", "userid", mine, "uid", her) == null ? 0 : 1);
        if (user.has("lat")) {
            status.put("addr", user.optString("city")).put("loc", new JSONObject().put("lat", user.optDouble("lat")).put("lng", user.optDouble("lng")));
        }
        return status;
    }

    /** The likes on the user's posts. */
    private int likes(String uid) throws Exception {
        int likes = 0;
        for (JSONObject post : posts(uid)) {
            likes += store.find("post_likes", "post_id", post.getString("id")).size();
        }
        return likes;
    }

    /** A user as the social lists read her (SocialPersonData). */
    private JSONObject person(JSONObject user, JSONObject me) throws Exception {
        JSONObject friend = me == null ? null : link("friends", "userid", uid(me), "friend_id", uid(user));
        JSONObject item = new JSONObject().put("userid", uid(user)).put("usericon", user.optString("avatar"))
                .put("username", user.optString("nickname")).put("remark", friend == null ? "" : friend.optString("remark"))
                .put("age", age(user.optString("birth"))).put("about", user.optString("about")).put("isBusiness", "0")
                .put("level", user.optInt("level", 1)).put("homeStatus", user.optInt("home_status"))
                .put("birth", user.optString("birth")).put("addr", user.optString("city"))
                .put("status", labels(user, "status", "state_labels", true))
                .put("labels", labels(user, "labels", "identity_labels", false))
                .put("interests", labels(user, "interests", "interest_labels", false));
        if (user.has("lat")) {
            item.put("loc", new JSONObject().put("lat", user.optDouble("lat")).put("lng", user.optDouble("lng")));
        }
        return item;
    }

    /** The users on the other side (key other) of the "follows" rows whose key is uid, newest first. */
    private JSONObject people(String key, String uid, String other, StubServer.Request r, JSONObject me) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject row : store.find("follows", key, uid)) {
            JSONObject user = store.get("users", row.optString(other));
            if (user != null) {
                items.add(0, person(user, me));
            }
            if (key.equals("follow_uid") && me != null && uid.equals(me.getString("userid"))) {
                store.update("follows", row.getString("id"), new JSONObject().put("read", true));
            }
        }
        return page(items, r);
    }

    /** A page of items: data, track (the next offset) and hasMore. */
    static JSONObject page(List<JSONObject> items, StubServer.Request r) throws Exception {
        int from = Math.max(0, Math.min(items.size(), r.intParam("track", 0)));
        int to = Math.min(items.size(), from + PAGE);
        return StubServer.ok(new JSONArray(items.subList(from, to))).put("track", String.valueOf(to))
                .put("hasMore", to < items.size() ? 1 : 0);
    }

    // ---- posts, topics and records --------------------------------------------------------------

    /** The user's posts that stand and carry her name, newest first. */
    private List<JSONObject> posts(String uid) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject post : store.find("posts", "userid", uid)) {
            if (post.optInt("deleted") == 0 && post.optInt("anonymous") == 0) {
                rows.add(0, post);
            }
        }
        return rows;
    }

    private boolean has(String table, String key, String id, JSONObject me) throws Exception {
        return me != null && link(table, key, id, "userid", uid(me)) != null;
    }

    /** A post as CommonItemParser reads it. */
    private JSONObject postItem(JSONObject post, JSONObject me) throws Exception {
        String id = post.getString("id");
        JSONObject item = new JSONObject().put("tid", id).put("type", post.optInt("type", 2))
                .put("content", post.optString("content")).put("timestamp", post.optLong("create_time"))
                .put("classid", post.optString("fid")).put("imgs", post.optJSONArray("imgs") == null ? new JSONArray() : post.getJSONArray("imgs"));
        for (String key : new String[] {"video", "liveVideo"}) {
            if (post.has(key)) {
                item.put(key, post.get(key));
            }
        }
        JSONObject author = store.get("users", post.optString("userid"));
        if (post.optInt("anonymous") == 1 || author == null) {
            item.put("author", new JSONObject().put("id", "").put("nickname", "匿名闺蜜"));
        } else {
            item.put("author", FeedArea.authorJson(author, "id", "nickname", "icon").put("homeStatus", author.optInt("home_status")));
        }
        int replies = 0;
        for (JSONObject reply : store.find("replies", "post_id", id)) {
            replies += reply.optInt("deleted") == 0 ? 1 : 0;
        }
        item.put("status", new JSONObject().put("views", post.optInt("views")).put("replies", replies)
                .put("collects", store.find("collections", "post_id", id).size())
                .put("good", store.find("post_likes", "post_id", id).size()));
        item.put("my", new JSONObject().put("isCollect", has("collections", "post_id", id, me) ? 1 : 0)
                .put("isVotedGood", has("post_likes", "post_id", id, me) ? 1 : 0)
                .put("isOwned", me != null && uid(me).equals(post.optString("userid")) ? 1 : 0));
        JSONObject extra = new JSONObject();
        JSONObject topic = store.get("topics", post.optString("topic_id", null));
        if (topic != null) {
            extra.put("topic", topic.optString("title")).put("parentid", topic.getString("id"));
        }
        if (post.optInt("type") == 4) {
            extra.put("vote", FeedArea.vote(store, post));
        }
        return item.put("extra", extra);
    }

    /** A topic as CommonItemParser.parseTopic reads it. */
    private JSONObject topicItem(JSONObject topic, JSONObject me) throws Exception {
        String id = topic.getString("id");
        JSONObject owner = store.get("users", topic.optString("userid"));
        List<JSONObject> focus = store.find("topic_focus", "topic_id", id);
        return new JSONObject().put("tid", id).put("type", 1).put("content", topic.optString("content"))
                .put("timestamp", topic.optLong("create_time"))
                .put("author", owner == null ? new JSONObject() : FeedArea.authorJson(owner, "id", "nickname", "icon"))
                .put("status", new JSONObject().put("views", topic.optInt("views")))
                .put("my", new JSONObject().put("isFocused", has("topic_focus", "topic_id", id, me) ? 1 : 0)
                        .put("isOwned", me != null && uid(me).equals(topic.optString("userid")) ? 1 : 0))
                .put("extra", new JSONObject().put("topic", topic.optString("title")).put("img", topic.optString("img"))
                        .put("focuses", focus.size()).put("follows", store.find("posts", "topic_id", id).size()));
    }

    /** The user's records, newest first: her posts and the topics she made, each with its record id. */
    private List<JSONObject> recordRows(String uid) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject post : posts(uid)) {
            rows.add(post.put("post_id", post.getString("id")).put("id", "post-" + post.getString("id")));
        }
        for (JSONObject topic : store.find("topics", "userid", uid)) {
            rows.add(topic.put("topic_id", topic.getString("id")).put("id", "topic-" + topic.getString("id")));
        }
        FeedArea.sortBy(rows, row -> row.optLong("create_time"));
        List<JSONObject> shown = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (link("removed_records", "userid", uid, "record", row.getString("id")) == null) {
                shown.add(row);
            }
        }
        return shown;
    }

    /** A page of the user's records as ActiveItemParser reads them (type 0: she made the object). */
    private JSONObject records(String uid, StubServer.Request r, JSONObject me) throws Exception {
        if (store.get("users", uid) == null) {
            return bad("no such user");
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject row : recordRows(uid)) {
            JSONObject object = row.has("post_id") ? postItem(store.get("posts", row.getString("post_id")), me)
                    : topicItem(store.get("topics", row.getString("topic_id")), me);
            items.add(new JSONObject().put("id", row.getString("id")).put("type", 0)
                    .put("dateline", row.optLong("create_time")).put("object", object));
        }
        return page(items, r);
    }

    // ---- medals ---------------------------------------------------------------------------------

    /** How far the user has come towards a medal of the type (0 for types counted elsewhere). */
    private int progress(JSONObject user, int type) throws Exception {
        String uid = uid(user);
        switch (type) {
            case 2:
                return store.find("signs", "userid", uid).size();
            case 3:
                return posts(uid).size();
            case 5:
                return store.find("replies", "userid", uid).size();
            case 6:
                return likes(uid);
            case 7:
                return store.find("friends", "userid", uid).size();
            case 8:
                return store.find("topic_focus", "userid", uid).size();
            default:
                return 0;
        }
    }

    /** The user's row of user_medals for the medal, given first when her count has reached its need. */
    private JSONObject owned(JSONObject user, JSONObject medal) throws Exception {
        JSONObject own = link("user_medals", "userid", uid(user), "medal_id", medal.getString("id"));
        if (own == null && medal.optInt("need") > 0 && progress(user, medal.optInt("type")) >= medal.optInt("need")) {
            own = store.insert("user_medals", new JSONObject().put("userid", uid(user)).put("medal_id", medal.getString("id")).put("reward", 0));
        }
        return own;
    }

    /** A medal as MedalEntity reads it, for the user. */
    private JSONObject medal(JSONObject medal, JSONObject user) throws Exception {
        JSONObject own = owned(user, medal);
        JSONObject json = new JSONObject().put("id", medal.getString("id")).put("needNum", medal.optInt("need"))
                .put("curNum", Math.min(medal.optInt("need"), progress(user, medal.optInt("type"))))
                .put("status", own == null ? 0 : 1).put("isReward", own == null ? 0 : own.optInt("reward"));
        for (String key : new String[] {"title", "type", "content", "coin", "iconLight", "iconDark", "buttonGot",
                "buttonUnGot", "urlGot", "urlUngot", "label", "extra"}) {
            json.put(key, medal.opt(key) == null ? "" : medal.get(key));
        }
        return json;
    }

    private JSONArray ownMedals(JSONObject user) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject medal : store.list("medals")) {
            if (owned(user, medal) != null) {
                data.put(medal(medal, user));
            }
        }
        return data;
    }

    // ---- search ---------------------------------------------------------------------------------

    interface Finder {
        List<JSONObject> find(String[] words, StubServer.Request r, JSONObject me) throws Exception;
    }

    /** A paged search of one kind: data, wordList, track and hasMore. */
    private void search(String path, final Finder finder) {
        on(path, "keyword", (r, me) -> {
            String[] words = words(r.param("keyword"));
            return words.length == 0 ? bad("keyword is blank") : page(finder.find(words, r, me), r).put("wordList", new JSONArray(words));
        });
    }

    static String[] words(String keyword) {
        String trimmed = keyword.trim();
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    /** Whether every word stands in one of the texts (case aside). */
    static boolean matches(String[] words, String... texts) {
        String all = String.join("\n", texts).toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!all.contains(word.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }

    private List<JSONObject> users(String[] words) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject user : store.list("users")) {
            if (matches(words, user.optString("nickname")) || words.length == 1 && words[0].equals(user.optString("guimi_id"))) {
                items.add(new JSONObject().put("id", uid(user)).put("name", user.optString("nickname"))
                        .put("icon", user.optString("avatar")).put("about", user.optString("about"))
                        .put("guimiId", user.optString("guimi_id")).put("homeStatus", user.optInt("home_status")));
            }
        }
        return items;
    }

    private List<JSONObject> searchPosts(String[] words, JSONObject me) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject post : store.list("posts")) {
            if (post.optInt("deleted") == 0 && matches(words, post.optString("content"))) {
                items.add(0, postItem(post, me));
            }
        }
        return items;
    }

    private List<JSONObject> searchTopics(String[] words, boolean byTitle, JSONObject me) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject topic : store.list("topics")) {
            if (matches(words, topic.optString("title"), byTitle ? "" : topic.optString("content"))) {
                items.add(topicItem(topic, me));
            }
        }
        return items;
    }

    private static JSONArray first(List<JSONObject> items) {
        return new JSONArray(items.subList(0, Math.min(MULTI, items.size())));
    }

    // ---- first rows -----------------------------------------------------------------------------

    private void seed() throws Exception {
        Object[][] medals = {{"签到达人", 2, "连续签到7天即可获得", 7, 20}, {"初来乍到", 3, "发表第一篇帖子即可获得", 1, 5},
                {"妙笔生花", 3, "发表10篇帖子即可获得", 10, 30}, {"人气王", 6, "帖子获得50个赞即可获得", 50, 50},
                {"蜜友满堂", 7, "拥有5个蜜友即可获得", 5, 20}, {"圈子达人", 8, "关注3个圈子即可获得", 3, 10}};
        for (int i = 0; i < medals.length; i++) {
            Object[] m = medals[i];
            store.insert("medals", new JSONObject().put("title", m[0]).put("type", m[1]).put("content", m[2])
                    .put("need", m[3]).put("coin", m[4]).put("iconLight", server.url("/medal/" + (i + 1) + "_light.png"))
                    .put("iconDark", server.url("/medal/" + (i + 1) + "_dark.png")).put("buttonGot", "已获得")
                    .put("buttonUnGot", "未获得").put("label", 0));
        }
        for (String word : new String[] {"面霜", "火锅", "发型"}) {
            store.insert("hot_words", new JSONObject().put("word", word).put("clicks", 0));
        }
        // the feed's two authors, where they stand: 阿紫 follows 莉莉
        JSONObject lily = store.first("users", "nickname", "莉莉"), zi = store.first("users", "nickname", "阿紫");
        if (lily != null && zi != null) {
            store.insert("follows", new JSONObject().put("userid", uid(zi)).put("follow_uid", uid(lily)));
        }
    }
}
