// Stand-in for the app's backend: topics (lists by category, detail, posts, followers, create and
// edit, owner tools, blacklist, friends' topics, transfer, experts), topic groups and groups.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "topics" {id, title, content, img, userid (owner), group_id (category of
 * topic_classification_config.json), heats, views, check_status (0 in review, 1 listed)};
 * "topic_focus" {topic_id, userid}; "topic_heats" {topic_id, userid, day}; "topic_blacklist"
 * {topic_id, userid}; "topic_friends" {topic_id, friend_id}; a transfer request is the friend's
 * "topic_notices" row (ChatArea's) of type 7. Posts are the feed's "posts" rows with a topic_id
 * (also "pin" 1 when the owner pins one), read with "post_likes" and "replies". Lists page by
 * "track" (the offset of the next page) and answer "hasMore" 1 or 0. rets: 52 a transfer to one
 * who is no friend, 65 topic deleted, 66 title taken, 67 no topics left to create (none while the
 * user's level or profile completion is under config section "topic_add"), 182 heated today, 403
 * not the topic's owner. Group invites and join requests are "group_notices" rows (ChatArea's).
 */
public class TopicsArea implements StubServer.Area {

    static final int PAGE = 20;
    /** How many topics one user may own. */
    static final int TOPICS_PER_USER = 3;
    /** Likes that make a post hot. */
    static final int HOT_LIKES = 2;
    static final int RET_NOT_OWNER = 403;
    static final int RET_TITLE_EXISTS = 66;
    static final int RET_NO_TOPICS_LEFT = 67;
    /** TopicTransferCommand's "not friends". */
    static final int RET_NOT_FRIENDS = 52;
    static final int RET_NOT_MEMBER = 68;
    static final int RET_GROUP_RUNNING = 69;
    /** The v6 groups' "not in the group" (GroupSettingActivity names it). */
    static final int RET_NOT_IN_GROUP = 134;
    static final int RET_IN_GROUP = 70, RET_GROUP_BLACKLISTED = 71, RET_GROUP_FULL = 72, RET_MASTER_STAYS = 73,
            RET_GROUP_GONE = 74;
    /** How many groups a user may own and be in, and how many members a group takes. */
    static final int GROUPS_OWNED = 3, GROUPS_JOINED = 20, GROUP_MEMBERS = 100;
    /** TopicGroupMineEntity's codes. */
    static final int CODE_NORMAL = 0, CODE_TIME_OUT = 1, CODE_DELETED = 2, CODE_NOT_IN_GROUP = 3, CODE_USER_BLACKED = 4;
    /** A topic group's first life and the time one "加时" adds, in seconds. */
    static final long GROUP_LIFE = 24 * 3600, ADD_TIME = 3600;
    /** The categories of topic_classification_config.json / topic_group_config.json (config bit 8192). */
    static final String[][] CATEGORIES = {{"1", "美妆护肤"}, {"2", "时尚发型"}, {"3", "情感生活"}};

    private Store store;

    @Override
    public void register(StubServer server) {
        store = server.store();
        try {
            seed(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.on("/mobi/v6/topic/group_topic_list.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String groupId = r.param("groupId");
                if (groupId == null || groupId.isEmpty()) {
                    return bad("groupId");
                }
                List<JSONObject> topics = new ArrayList<JSONObject>();
                for (JSONObject t : store.find("topics", "group_id", groupId)) {
                    if (listed(t, r.user())) {
                        topics.add(t);
                    }
                }
                return page(topicItems(topics, r.user()), r);
            }
        });

        server.on("/mobi/v6/topic/detail.json", new OnTopic("id", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONObject item = topicItem(topic, r.user());
                JSONArray members = new JSONArray();
                for (JSONObject f : store.find("topic_focus", "topic_id", topic.getString("id"))) {
                    JSONObject u = store.get("users", f.optString("userid"));
                    if (u != null && members.length() < 8) {
                        members.put(new JSONObject().put("userid", u.getString("userid"))
                                .put("username", u.optString("nickname")).put("usericon", u.optString("avatar")));
                    }
                }
                item.getJSONObject("extra").put("members", members).put("onlines", 0)
                        .put("hotFollows", hotPosts(topic.getString("id")).size());
                for (JSONObject g : store.find("topic_groups", "topic_id", topic.getString("id"))) {
                    if (leftTime(g) > 0) {
                        item.getJSONObject("extra").put("group", new JSONObject().put("icon", g.optString("icon")));
                    }
                }
                return StubServer.ok(item);
            }
        });

        server.on("/mobi/v6/user/topic_click_report.json", new OnTopic("id", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                store.update("topics", topic.getString("id"), new JSONObject().put("views", topic.optInt("views") + 1));
                return StubServer.ok();
            }
        });

        StubServer.Handler latest = new OnTopic("id", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                return page(postItems(newestPinnedFirst(topic.getString("id")), user), r);
            }
        };
        server.on("/mobi/v8/topic/latest_follow_list.json", latest);
        server.on("/mobi/v6/topic/post_follow_list.json", latest);

        server.on("/mobi/v7/topic/hot_follow_list.json", new OnTopic("id", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                return page(postItems(hotPosts(topic.getString("id")), user), r);
            }
        });

        server.on("/mobi/v5/topic/focus_users.json", new OnTopic("id", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONArray users = new JSONArray();
                for (JSONObject f : store.find("topic_focus", "topic_id", topic.getString("id"))) {
                    JSONObject u = store.get("users", f.optString("userid"));
                    if (u != null) {
                        users.put(userItem(u));
                    }
                }
                return StubServer.ok(users);
            }
        });

        registerRanks(server);
        registerCreate(server);
        registerOwnerTools(server);
        registerTopicGroups(server);
        registerGroups(server);
    }

    private void registerRanks(StubServer server) {
        server.on("/mobi/v6/topic/chart_follow.json", rank("follows"));
        server.on("/mobi/v6/topic/chart_focus.json", rank("focuses"));

        server.on("/mobi/v6/topic/heat_add.json", new OnTopic("id", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                for (JSONObject h : store.find("topic_heats", "topic_id", topic.getString("id"))) {
                    if (h.optString("userid").equals(user.getString("userid")) && h.optString("day").equals(day)) {
                        return StubServer.error(182, "heated today");
                    }
                }
                store.insert("topic_heats", new JSONObject().put("topic_id", topic.getString("id"))
                        .put("userid", user.getString("userid")).put("day", day));
                store.update("topics", topic.getString("id"), new JSONObject().put("heats", topic.optLong("heats") + 1));
                return StubServer.ok(new JSONObject().put("coin", 0));
            }
        });

        server.on("/mobi/v6/topic/follow_just_owner.json", new OnTopic("id", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                List<JSONObject> own = new ArrayList<JSONObject>();
                for (JSONObject p : newestPinnedFirst(topic.getString("id"))) {
                    if (p.optString("userid").equals(topic.optString("userid"))) {
                        own.add(p);
                    }
                }
                return page(postItems(own, r.user()), r);
            }
        });

        server.on("/mobi/v6/topic/member_list.json", new OnTopic("id", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                List<JSONObject> members = new ArrayList<JSONObject>();
                members.add(memberItem(topic.optString("userid"), topic));
                for (JSONObject f : store.find("topic_focus", "topic_id", topic.getString("id"))) {
                    if (!f.optString("userid").equals(topic.optString("userid"))) {
                        members.add(memberItem(f.optString("userid"), topic));
                    }
                }
                members.remove(null);
                return page(members, r);
            }
        });

        server.on("/mobi/v6/topic/active_user_list.json", new OnTopic("id", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                String id = topic.getString("id");
                return StubServer.ok(new JSONObject()
                        .put("heatRankTop", ranked(store.find("topic_heats", "topic_id", id), topic))
                        .put("addThreadRankTop", ranked(posts(id), topic)));
            }
        });
    }

    /** Topics ordered by a count of topicItem's "extra", largest first. */
    private StubServer.Handler rank(final String count) {
        return new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject t : store.list("topics")) {
                    if (listed(t, r.user())) {
                        items.add(topicItem(t, r.user()));
                    }
                }
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optJSONObject("extra").optInt(count) - a.optJSONObject("extra").optInt(count);
                    }
                });
                return page(items, r);
            }
        };
    }

    /** The users of rows (one row an act: a heat, a post), most acts first, at most 10. */
    private JSONArray ranked(List<JSONObject> rows, final JSONObject topic) throws Exception {
        final java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        for (JSONObject row : rows) {
            String uid = row.optString("userid");
            counts.put(uid, counts.containsKey(uid) ? counts.get(uid) + 1 : 1);
        }
        List<String> uids = new ArrayList<String>(counts.keySet());
        Collections.sort(uids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JSONArray list = new JSONArray();
        for (String uid : uids.subList(0, Math.min(10, uids.size()))) {
            JSONObject m = memberItem(uid, topic);
            if (m != null) {
                list.put(m);
            }
        }
        return list;
    }

    /** A topic member as TopicExpertLogic reads one; null for an unknown user. */
    private JSONObject memberItem(String userid, JSONObject topic) throws Exception {
        JSONObject u = store.get("users", userid);
        if (u == null) {
            return null;
        }
        return new JSONObject().put("userid", userid).put("username", u.optString("nickname"))
                .put("usericon", u.optString("avatar")).put("age", u.optInt("age")).put("about", u.optString("about"))
                .put("level", u.optInt("level")).put("hometown", u.optString("hometown")).put("homeStatus", 0)
                .put("isOwner", userid.equals(topic.optString("userid")) ? 1 : 0).put("birth", u.optString("birth"))
                .put("status", new JSONArray()).put("labels", new JSONArray()).put("interests", new JSONArray());
    }

    private void registerCreate(StubServer server) {
        server.on("/mobi/v7/topic/autocomplete.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String title = r.param("title");
                if (title == null) {
                    return bad("title");
                }
                JSONArray data = new JSONArray();
                for (JSONObject t : store.list("topics")) {
                    if (!title.isEmpty() && t.optString("title").contains(title) && listed(t, null)) {
                        JSONObject item = topicItem(t, null).getJSONObject("extra");
                        data.put(new JSONObject().put("id", t.getString("id")).put("title", t.optString("title"))
                                .put("imgs", t.optString("img")).put("content", t.optString("content"))
                                .put("follows", item.optInt("follows")).put("focuses", item.optInt("focuses")));
                    }
                }
                return StubServer.ok(data).put("keyword", title);
            }
        });

        server.on("/mobi/v3/topic/validate_title.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String title = r.param("title");
                if (title == null || title.trim().isEmpty()) {
                    return bad("title");
                }
                return StubServer.ok(new JSONObject().put("isExists", store.first("topics", "title", title.trim()) == null ? 0 : 1));
            }
        });

        server.on("/mobi/v5/topic/add_limit_check.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject limits = limits();
                return StubServer.ok(new JSONObject().put("lowestLevel", limits.optInt("lowestLevel"))
                        .put("lowestCompletion", limits.optInt("lowestCompletion")).put("leftCount", topicsLeft(user)));
            }
        });

        server.on("/mobi/v5/topic/add.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String title = r.param("title", "").trim();
                if (title.isEmpty() || r.param("content") == null) {
                    return bad("title or content");
                }
                if (store.first("topics", "title", title) != null) {
                    return StubServer.error(RET_TITLE_EXISTS, "title exists");
                }
                if (topicsLeft(user) == 0) {
                    return StubServer.error(RET_NO_TOPICS_LEFT, "no topics left");
                }
                // a new topic waits for review (check_status 0) in the first category
                JSONObject topic = store.insert("topics", new JSONObject().put("title", title)
                        .put("content", r.param("content")).put("img", image(r.param("imagesInfo")))
                        .put("userid", user.getString("userid")).put("group_id", CATEGORIES[0][0])
                        .put("heats", 0).put("check_status", 0));
                store.insert("topic_focus", new JSONObject().put("topic_id", topic.getString("id"))
                        .put("userid", user.getString("userid")));
                return StubServer.ok(new JSONObject().put("coin", 0).put("topic", topicItem(topic, user))
                        .put("qrcode", server.url("/topic/qrcode/" + topic.getString("id") + ".png")));
            }
        });

        server.on("/mobi/v5/my/topic_edit.json", new OnTopic("id", Who.OWNER) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                if (r.param("content") == null) {
                    return bad("content");
                }
                JSONObject fields = new JSONObject().put("content", r.param("content"));
                String img = image(r.param("imagesInfo"));
                if (!img.isEmpty()) {
                    fields.put("img", img);
                }
                topic = store.update("topics", topic.getString("id"), fields);
                return StubServer.ok(new JSONObject().put("coin", 0).put("topic", topicItem(topic, user)));
            }
        });
    }

    /** The lowest level and profile completion (%) that creating a topic takes: config section "topic_add". */
    private JSONObject limits() {
        JSONObject limits = store.config(8192).optJSONObject("topic_add");
        return limits == null ? new JSONObject() : limits;
    }

    /** How many topics user may still create: none while her row is under the limits' level or completion. */
    private int topicsLeft(JSONObject user) throws Exception {
        JSONObject limits = limits();
        if (user.optInt("level", 1) < limits.optInt("lowestLevel") || MeArea.finishRate(user) < limits.optInt("lowestCompletion")) {
            return 0;
        }
        return Math.max(0, TOPICS_PER_USER - store.find("topics", "userid", user.getString("userid")).size());
    }

    /** The picture of an "imagesInfo" array (the upload's answers), or "". */
    private static String image(String imagesInfo) throws Exception {
        if (imagesInfo == null || imagesInfo.isEmpty()) {
            return "";
        }
        JSONObject first = new JSONArray(imagesInfo).optJSONObject(0);
        return first == null ? "" : first.optString("url", first.optString("filename", first.optString("key")));
    }

    private void registerOwnerTools(StubServer server) {
        server.on("/mobi/v6/topic/topics_follow_pin_add.json", pin(1));
        server.on("/mobi/v6/topic/topics_follow_pin_del.json", pin(0));

        server.on("/mobi/v6/topic/follow_del_by_owner.json", new OnTopic("id", Who.OWNER) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONObject post = store.get("posts", r.param("tid"));
                if (post == null || !post.optString("topic_id").equals(topic.getString("id"))) {
                    return bad("tid");
                }
                store.remove("posts", post.getString("id"));
                return StubServer.ok();
            }
        });

        links(server, "/mobi/v6/topic/blacklist_add.json", "/mobi/v6/topic/blacklist_del.json",
                "topic_blacklist", "userid", "memberId", "users");
        links(server, "/mobi/v6/topic/friendship_topic_add.json", "/mobi/v6/topic/friendship_topic_del.json",
                "topic_friends", "friend_id", "friendId", "topics");

        server.on("/mobi/v6/topic/blacklist_list.json", new OnTopic("id", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject b : store.find("topic_blacklist", "topic_id", topic.getString("id"))) {
                    JSONObject u = store.get("users", b.optString("userid"));
                    if (u != null) {
                        list.add(new JSONObject().put("userid", u.getString("userid"))
                                .put("username", u.optString("nickname")).put("usericon", u.optString("avatar")));
                    }
                }
                return page(list, r);
            }
        });

        server.on("/mobi/v6/topic/profile_get.json", new OnTopic("id", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                String id = topic.getString("id");
                JSONObject item = topicItem(topic, user);
                JSONObject extra = item.getJSONObject("extra");
                long dayStart = System.currentTimeMillis() / 1000 - 24 * 3600;
                JSONObject counts = new JSONObject().put("topic", new JSONObject()
                        .put("heats", topic.optLong("heats")).put("newHeats", newer(store.find("topic_heats", "topic_id", id), dayStart))
                        .put("focuses", extra.optInt("focuses")).put("newFocuses", newer(store.find("topic_focus", "topic_id", id), dayStart))
                        .put("follows", extra.optInt("follows")).put("newFollows", newer(posts(id), dayStart)));
                if (user != null) {
                    int heats = 0, follows = 0, goods = 0;
                    for (JSONObject h : store.find("topic_heats", "topic_id", id)) {
                        heats += h.optString("userid").equals(user.getString("userid")) ? 1 : 0;
                    }
                    for (JSONObject p : posts(id)) {
                        if (p.optString("userid").equals(user.getString("userid"))) {
                            follows++;
                            goods += likes(p.getString("id"));
                        }
                    }
                    counts.put("user", new JSONObject().put("heats", heats).put("follows", follows)
                            .put("posts", 0).put("goods", goods));
                }
                JSONObject reply = StubServer.ok(new JSONObject().put("counts", counts)
                        .put("friendTopics", friendTopics(id, false))
                        .put("qrcode", server.url("/topic/qrcode/" + id + ".png")));
                return reply.put("topic", item);
            }
        });

        server.on("/mobi/v6/my/topic_feed_with_friendship_topic.json", new OnTopic("id", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject mine) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject f : store.find("topic_focus", "userid", user.getString("userid"))) {
                    JSONObject t = store.get("topics", f.optString("topic_id"));
                    if (t != null) {
                        items.add(topicItem(t, user).put("friendshipStatus",
                                row("topic_friends", mine.getString("id"), "friend_id", t.getString("id")) == null ? 0 : 1));
                    }
                }
                return page(items, r).put("frindshipTopicList", friendTopics(mine.getString("id"), true));
            }
        });

        server.on("/mobi/v6/my/topic_transfer_request.json", new OnTopic("topicId", Who.OWNER) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                String friend = r.param("friendId");
                if (friend == null || store.get("users", friend) == null || friend.equals(user.getString("userid"))) {
                    return bad("friendId");
                }
                boolean friends = false;
                for (JSONObject f : store.find("friends", "userid", user.getString("userid"))) {
                    friends |= f.optString("friend_id").equals(friend);
                }
                if (!friends) {
                    return StubServer.error(RET_NOT_FRIENDS, "not friends");
                }
                // the request is the friend's topic notice (type 7, a request: ext_type 1) that messages list
                store.insert("topic_notices", new JSONObject().put("to_userid", friend).put("type", 7).put("ext_type", 1)
                        .put("status", 0).put("topic_id", topic.getString("id")).put("from_userid", user.getString("userid")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/my/topic_transfer_notice_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                List<JSONObject> notices = transfers(user);
                Collections.reverse(notices);
                String before = r.param("beforeid", "");
                JSONArray data = new JSONArray();
                boolean on = before.isEmpty();
                for (JSONObject n : notices) {
                    if (on && data.length() < PAGE) {
                        JSONObject t = store.get("topics", n.optString("topic_id"));
                        JSONObject from = store.get("users", n.optString("from_userid"));
                        data.put(new JSONObject().put("id", n.getString("id")).put("type", n.optInt("ext_type"))
                                .put("status", n.optInt("status")).put("topicId", n.optString("topic_id"))
                                .put("topicTitle", t == null ? "" : t.optString("title"))
                                .put("fromUser", new JSONObject().put("id", n.optString("from_userid"))
                                        .put("nickname", from == null ? "" : from.optString("nickname"))
                                        .put("icon", from == null ? "" : from.optString("avatar")).put("level", 0)));
                    }
                    on |= n.getString("id").equals(before);
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/my/topic_transfer_notice_cleanup.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                for (JSONObject n : transfers(user)) {
                    store.remove("topic_notices", n.getString("id"));
                }
                return StubServer.ok();
            }
        });
    }

    /** The user's topic transfer notices (type 7 of "topic_notices"), oldest first. */
    private List<JSONObject> transfers(JSONObject user) throws Exception {
        List<JSONObject> notices = new ArrayList<JSONObject>();
        for (JSONObject n : store.find("topic_notices", "to_userid", user.getString("userid"))) {
            if (n.optInt("type") == 7) {
                notices.add(n);
            }
        }
        return notices;
    }

    private StubServer.Handler pin(final int pin) {
        return new OnTopic("topicId", Who.OWNER) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONObject post = store.get("posts", r.param("followId"));
                if (post == null || !post.optString("topic_id").equals(topic.getString("id"))) {
                    return bad("followId");
                }
                store.update("posts", post.getString("id"), new JSONObject().put("pin", pin));
                return StubServer.ok();
            }
        };
    }

    /** The row of table that links topicId to value under key, or null. */
    private JSONObject row(String table, String topicId, String key, String value) {
        for (JSONObject row : store.find(table, "topic_id", topicId)) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /**
     * The owner's add and delete paths of a list of links from the topic ("id") to rows of targets
     * (param): add puts the row of table once, delete removes it.
     */
    private void links(StubServer server, String addPath, String delPath, final String table, final String key,
            final String param, final String targets) {
        server.on(addPath, new OnTopic("id", Who.OWNER) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                return store.get(targets, r.param(param)) == null ? bad(param)
                        : link(table, topic, key, r.param(param), true);
            }
        });
        server.on(delPath, new OnTopic("id", Who.OWNER) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                return link(table, topic, key, r.param(param), false);
            }
        });
    }

    /** Adds (once) or removes the row of table linking topic to value; removing a missing one is bad. */
    private JSONObject link(String table, JSONObject topic, String key, String value, boolean add) throws Exception {
        JSONObject row = row(table, topic.getString("id"), key, value);
        if (add && row == null) {
            store.insert(table, new JSONObject().put("topic_id", topic.getString("id")).put(key, value));
        } else if (!add && row == null) {
            return bad(key);
        } else if (!add) {
            store.remove(table, row.getString("id"));
        }
        return StubServer.ok();
    }

    /** A topic's friend topics: in full (topicItem) or as {id, title, img}. */
    private JSONArray friendTopics(String topicId, boolean full) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject f : store.find("topic_friends", "topic_id", topicId)) {
            JSONObject t = store.get("topics", f.optString("friend_id"));
            if (t != null) {
                list.put(full ? topicItem(t, null) : new JSONObject().put("id", t.getString("id"))
                        .put("title", t.optString("title")).put("img", t.optString("img")));
            }
        }
        return list;
    }

    private static int newer(List<JSONObject> rows, long since) {
        int n = 0;
        for (JSONObject row : rows) {
            n += row.optLong("create_time") >= since ? 1 : 0;
        }
        return n;
    }

    /** A topic shows in lists once reviewed (check_status 1); its owner sees it before. */
    static boolean listed(JSONObject topic, JSONObject user) throws Exception {
        return topic.optInt("check_status", 1) == 1 || user != null && isOwner(topic, user);
    }

    static boolean isOwner(JSONObject topic, JSONObject user) throws Exception {
        return topic.optString("userid").equals(user.getString("userid"));
    }

    static JSONObject notOwner() {
        return StubServer.error(RET_NOT_OWNER, "not the owner");
    }

    /** Who may make a request about a topic. */
    enum Who { ANYONE, SIGNED_IN, OWNER }

    /**
     * A request about the topic named by parameter idParam: RET_NOT_SIGNED_IN without a user where
     * one is needed, 65 for a topic that is gone, RET_NOT_OWNER for someone else's topic where only
     * its owner may ask; else answer.
     */
    abstract class OnTopic implements StubServer.Handler {
        private final String idParam;
        private final Who who;

        OnTopic(String idParam, Who who) {
            this.idParam = idParam;
            this.who = who;
        }

        @Override
        public JSONObject handle(StubServer.Request r) throws Exception {
            JSONObject user = r.user();
            if (who != Who.ANYONE && user == null) {
                return StubServer.error(StubServer.RET_NOT_SIGNED_IN, "not signed in");
            }
            JSONObject topic = store.get("topics", r.param(idParam));
            if (topic == null) {
                return deleted();
            }
            if (who == Who.OWNER && !isOwner(topic, user)) {
                return notOwner();
            }
            return answer(r, user, topic);
        }

        abstract JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception;
    }

    // ---- topic groups (group chats of a topic that run out unless given time) ------------------

    private void registerTopicGroups(final StubServer server) {
        server.on("/mobi/v7/group/topic_group_list.json", new OnTopic("topicId", Who.ANYONE) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject g : store.find("topic_groups", "topic_id", topic.getString("id"))) {
                    if (leftTime(g) > 0) {
                        data.put(topicGroup(g).put("extra", new JSONObject().put("parentid", topic.getString("id"))
                                .put("topic", topic.optString("title")).put("topicOwner", topic.optString("userid"))));
                    }
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v7/group/info.json", new OnGroup("id") {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception {
                // entering a running group from its topic joins it
                if (code(group, user) == CODE_NOT_IN_GROUP && leftTime(group) > 0) {
                    store.insert("topic_group_members", new JSONObject().put("group_id", group.getString("id"))
                            .put("userid", user.getString("userid")));
                }
                return StubServer.ok(status(group, user).put("info", topicGroup(group)));
            }
        });

        server.on("/mobi/v7/group/check_status.json", new OnGroup("id") {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception {
                return StubServer.ok(status(group, user).put("leftTime", leftTime(group)));
            }
        });

        server.on("/mobi/v7/group/data_sync.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                java.util.Set<String> ids = new java.util.LinkedHashSet<String>();
                for (JSONObject m : store.find("topic_group_members", "userid", user.getString("userid"))) {
                    ids.add(m.optString("group_id"));
                }
                ids.addAll(java.util.Arrays.asList(r.param("idList", "").split("\\|")));
                JSONArray data = new JSONArray();
                for (String id : ids) {
                    JSONObject group = store.get("topic_groups", id);
                    if (group != null) {
                        data.put(status(group, user).put("info", topicGroup(group)));
                    } else if (!id.isEmpty()) {
                        data.put(new JSONObject().put("id", id).put("code", CODE_DELETED).put("msg", "群聊已解散"));
                    }
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v7/group/add_time.json", new OnGroup("id") {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception {
                if (code(group, user) != CODE_NORMAL && code(group, user) != CODE_TIME_OUT) {
                    return StubServer.error(RET_NOT_MEMBER, "不在群聊中");
                }
                long deadline = Math.max(group.optLong("deadline"), now()) + ADD_TIME;
                group = store.update("topic_groups", group.getString("id"), new JSONObject().put("deadline", deadline));
                return StubServer.ok(new JSONObject().put("id", group.getString("id")).put("time", ADD_TIME)
                        .put("leftTime", leftTime(group)));
            }
        });

        server.on("/mobi/v7/group/group_quit.json", new OnGroup("groupId") {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception {
                JSONObject member = groupRow("topic_group_members", group.getString("id"), user.getString("userid"));
                if (member == null) {
                    return StubServer.error(RET_NOT_MEMBER, "不在群聊中");
                }
                store.remove("topic_group_members", member.getString("id"));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v7/group/group_kick.json", new OnGroup("groupId") {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception {
                if (!group.optString("userid").equals(user.getString("userid"))) {
                    return StubServer.error(RET_NOT_OWNER, "只有群主可以移出成员");
                }
                JSONObject member = groupRow("topic_group_members", group.getString("id"), r.param("userId"));
                if (member == null || r.param("userId").equals(user.getString("userid"))) {
                    return bad("userId");
                }
                store.remove("topic_group_members", member.getString("id"));
                store.insert("topic_group_kicks", new JSONObject().put("group_id", group.getString("id"))
                        .put("userid", r.param("userId")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v7/group/msg_report.json", new OnGroup("groupId") {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception {
                if (r.param("msgId") == null || r.param("reportType") == null || r.param("userId") == null) {
                    return bad("msgId, userId or reportType");
                }
                store.insert("topic_group_reports", new JSONObject().put("group_id", group.getString("id"))
                        .put("userid", user.getString("userid")).put("reported_userid", r.param("userId"))
                        .put("msg_id", r.param("msgId")).put("msg_type", r.param("msgType", ""))
                        .put("msg", r.param("msg", "")).put("type", r.param("reportType")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v7/group/group_build_check.json", new OnTopic("topicId", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONObject refused = buildRefused(topic, user);
                if (refused != null) {
                    return refused;
                }
                // the id the group will have, handed out before its cover is uploaded
                JSONObject reserved = store.insert("topic_group_ids", new JSONObject().put("topic_id", topic.getString("id"))
                        .put("userid", user.getString("userid")));
                return StubServer.ok(new JSONObject().put("groupId", reserved.getString("id")));
            }
        });

        server.on("/mobi/v7/group/group_build.json", new OnTopic("topicId", Who.SIGNED_IN) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject topic) throws Exception {
                JSONObject reserved = store.get("topic_group_ids", r.param("groupId"));
                if (reserved == null || !reserved.optString("userid").equals(user.getString("userid"))
                        || r.param("about", "").isEmpty()) {
                    return bad("groupId or about");
                }
                JSONObject refused = buildRefused(topic, user);
                if (refused != null) {
                    return refused;
                }
                JSONObject group = store.insert("topic_groups", new JSONObject().put("id", reserved.getString("id"))
                        .put("topic_id", topic.getString("id")).put("userid", user.getString("userid"))
                        .put("about", r.param("about")).put("icon", r.param("icon", ""))
                        .put("city", r.param("city", "")).put("deadline", now() + GROUP_LIFE));
                store.insert("topic_group_members", new JSONObject().put("group_id", group.getString("id"))
                        .put("userid", user.getString("userid")));
                return StubServer.ok(topicGroup(group).put("my", new JSONObject()
                        .put("isTopicFocused", focused(topic.getString("id"), user) ? 1 : 0)));
            }
        });
    }

    /** Why user may not start a group in topic now (one running group a user), or null. */
    private JSONObject buildRefused(JSONObject topic, JSONObject user) throws Exception {
        for (JSONObject g : store.find("topic_groups", "userid", user.getString("userid"))) {
            if (leftTime(g) > 0) {
                return StubServer.error(RET_GROUP_RUNNING, "你已经有一个进行中的群聊了");
            }
        }
        return null;
    }

    /** A signed-in request about the topic group named by idParam (RET_BAD_PARAM for none such). */
    abstract class OnGroup extends StubServer.SignedIn {
        private final String idParam;

        OnGroup(String idParam) {
            this.idParam = idParam;
        }

        @Override
        protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
            JSONObject group = store.get("topic_groups", r.param(idParam));
            return group == null ? bad(idParam) : answer(r, user, group);
        }

        abstract JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group) throws Exception;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static long leftTime(JSONObject group) {
        return Math.max(0, group.optLong("deadline") - now());
    }

    /** TopicGroupMineEntity's code for user in group. */
    private int code(JSONObject group, JSONObject user) throws Exception {
        String uid = user.getString("userid");
        for (JSONObject k : store.find("topic_group_kicks", "group_id", group.getString("id"))) {
            if (k.optString("userid").equals(uid)) {
                return CODE_USER_BLACKED;
            }
        }
        if (groupRow("topic_group_members", group.getString("id"), uid) == null) {
            return CODE_NOT_IN_GROUP;
        }
        return leftTime(group) > 0 ? CODE_NORMAL : CODE_TIME_OUT;
    }

    private JSONObject status(JSONObject group, JSONObject user) throws Exception {
        int code = code(group, user);
        String[] msgs = {"", "群聊已过期", "群聊已解散", "你已不在该群聊中", "你已被移出该群聊"};
        return new JSONObject().put("id", group.getString("id")).put("code", code).put("msg", msgs[code]);
    }

    /** A topic group as TopicGroupEntity.parse reads one. */
    private JSONObject topicGroup(JSONObject g) throws Exception {
        JSONArray members = new JSONArray();
        long lastJoin = 0;
        for (JSONObject m : store.find("topic_group_members", "group_id", g.getString("id"))) {
            JSONObject u = store.get("users", m.optString("userid"));
            if (u != null) {
                members.put(new JSONObject().put("userid", u.getString("userid")).put("username", u.optString("nickname"))
                        .put("usericon", u.optString("avatar")).put("homeStatus", 0));
                lastJoin = Math.max(lastJoin, m.optLong("create_time"));
            }
        }
        JSONObject master = store.get("users", g.optString("userid"));
        JSONObject topic = store.get("topics", g.optString("topic_id"));
        return new JSONObject().put("id", g.getString("id")).put("status", 0).put("about", g.optString("about"))
                .put("icon", g.optString("icon")).put("timestamp", g.optLong("create_time"))
                .put("leftTime", leftTime(g)).put("lastJoinTimestamp", lastJoin).put("memberCount", members.length())
                .put("label", new JSONArray().put(new JSONObject().put("type", 1)
                        .put("text", topic == null ? "" : topic.optString("title"))))
                .put("master", new JSONObject().put("userid", g.optString("userid"))
                        .put("username", master == null ? "" : master.optString("nickname")).put("level", 0)
                        .put("usericon", master == null ? "" : master.optString("avatar")).put("isBusiness", 0)
                        .put("isSeller", 0).put("homeStatus", 0).put("isOnline", 0))
                .put("member", members);
    }

    // ---- groups (standing group chats: hot list, build, join, members, settings, announcement) --

    private void registerGroups(final StubServer server) {
        server.on("/mobi/v6/group/hot.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject g : store.list("groups")) {
                    if (g.optInt("visual", 1) == 1) {
                        int members = store.find("group_members", "group_id", g.getString("id")).size();
                        // the heat badge, 1 to 5: one more each 10 members
                        items.add(new JSONObject().put("id", g.getString("id")).put("name", g.optString("name"))
                                .put("icon", g.optString("icon")).put("memberNum", String.valueOf(members))
                                .put("temperature", Math.min(5, 1 + members / 10)).put("members", members));
                    }
                }
                Collections.sort(items, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return b.optInt("members") - a.optInt("members");
                    }
                });
                return page(items, r);
            }
        });

        server.on("/mobi/v6/group/validate_group_build.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject refused = groupBuildRefused(user, null);
                return refused == null ? StubServer.ok() : refused;
            }
        });

        server.on("/mobi/v6/group/group_build.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String name = r.param("name", "").trim();
                if (name.isEmpty() || r.param("icon", "").isEmpty()) {
                    return bad("name or icon");
                }
                JSONObject refused = groupBuildRefused(user, name);
                if (refused != null) {
                    return refused;
                }
                JSONObject fields = new JSONObject().put("name", name).put("icon", r.param("icon"))
                        .put("userid", user.getString("userid")).put("joinCheck", r.intParam("joinCheck", 0))
                        .put("visual", 1).put("voice", "").put("voiceLength", 0).put("announcement", "");
                for (String key : new String[] {"addr", "city", "lat", "lng"}) {
                    if (r.param(key) != null) {
                        fields.put(key, r.param(key));
                    }
                }
                JSONObject group = store.insert("groups", fields);
                store.insert("group_members", new JSONObject().put("group_id", group.getString("id"))
                        .put("userid", user.getString("userid")));
                JSONObject data = new JSONObject().put("id", group.getString("id")).put("groupNum", group.getString("id"))
                        .put("masterId", user.getString("userid")).put("name", name).put("icon", group.optString("icon"))
                        .put("voice", "").put("voiceLength", 0).put("announcement", "");
                if (group.has("addr")) {
                    data.put("location", new JSONObject().put("addr", group.optString("addr")).put("cityCode", ""));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/group/group_join.json", new OnStandingGroup(false) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                if (r.param("image", "").isEmpty() && r.param("voice", "").isEmpty()) {
                    return bad("image or voice");
                }
                String gid = group.getString("id"), uid = user.getString("userid");
                if (member != null) {
                    return StubServer.error(RET_IN_GROUP, "你已经在群里了");
                }
                if (groupRow("group_blacklist", gid, uid) != null) {
                    return StubServer.error(RET_GROUP_BLACKLISTED, "你已被移出该群，不能再加入");
                }
                if (store.find("group_members", "group_id", gid).size() >= GROUP_MEMBERS) {
                    return StubServer.error(RET_GROUP_FULL, "该群已满员");
                }
                JSONObject request = new JSONObject().put("group_id", gid).put("from_userid", uid)
                        .put("to_userid", group.optString("userid")).put("type", 4)
                        .put("image", r.param("image", "")).put("voice", r.param("voice", ""))
                        .put("voiceLength", r.intParam("voiceLength", 0));
                // a group that checks joins gets a request (a group notice, type 4) for its master, else she is in
                store.insert(group.optInt("joinCheck") == 1 ? "group_notices" : "group_members",
                        group.optInt("joinCheck") == 1 ? request : new JSONObject().put("group_id", gid).put("userid", uid));
                return StubServer.ok(new JSONObject().put("joinCheck", group.optInt("joinCheck")));
            }
        });

        server.on("/mobi/v6/group/group_member_list.json", new OnStandingGroup(false) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                JSONArray common = new JSONArray();
                for (JSONObject m : store.find("group_members", "group_id", group.getString("id"))) {
                    if (!m.optString("userid").equals(group.optString("userid"))) {
                        common.put(groupMember(m.optString("userid"), m));
                    }
                }
                return StubServer.ok(new JSONObject().put("commonList", common)
                        .put("master", groupMember(group.optString("userid"), null)));
            }
        });

        server.on("/mobi/v6/group/group_edit.json", new OnStandingGroup(true) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                JSONObject fields = new JSONObject();
                for (String key : new String[] {"name", "icon", "voice", "voiceLength", "joinCheck", "visual",
                        "addr", "city", "cityCode"}) {
                    if (r.param(key) != null) {
                        fields.put(key, r.param(key));
                    }
                }
                if (fields.length() == 0 || fields.has("name") && fields.getString("name").trim().isEmpty()) {
                    return bad("a field to change");
                }
                store.update("groups", group.getString("id"), fields);
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/group/group_member_remove.json", removeMember(false));
        server.on("/mobi/v6/group/group_blacklist_add.json", removeMember(true));

        server.on("/mobi/v6/group/group_quit.json", new OnStandingGroup(false) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                if (member == null) {
                    return StubServer.error(RET_NOT_IN_GROUP, "没有加入该群");
                }
                if (group.optString("userid").equals(user.getString("userid"))) {
                    return StubServer.error(RET_MASTER_STAYS, "群主不能退出群，可以解散群");
                }
                store.remove("group_members", member.getString("id"));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/group/group_dismiss.json", new OnStandingGroup(true) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                for (JSONObject m : store.find("group_members", "group_id", group.getString("id"))) {
                    store.remove("group_members", m.getString("id"));
                }
                store.remove("groups", group.getString("id"));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/group/my_group_setting_edit.json", new OnStandingGroup(false) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                if (member == null) {
                    return StubServer.error(RET_NOT_IN_GROUP, "没有加入该群");
                }
                JSONObject fields = new JSONObject();
                for (String key : new String[] {"callSwitch", "messageRemindSwitch"}) {
                    if (r.param(key) != null) {
                        fields.put(key, r.intParam(key, 1));
                    }
                }
                store.update("group_members", member.getString("id"), fields);
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/group/announcement_detail.json", new OnStandingGroup(false) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                JSONObject author = store.get("users", group.optString("announcement_userid", group.optString("userid")));
                return StubServer.ok(new JSONObject().put("content", group.optString("announcement"))
                        .put("ctime", group.optLong("announcement_time"))
                        .put("author", new JSONObject().put("id", author == null ? "" : author.getString("userid"))
                                .put("name", author == null ? "" : author.optString("nickname"))
                                .put("icon", author == null ? "" : author.optString("avatar"))));
            }
        });

        server.on("/mobi/v6/group/announcement_publish.json", new OnStandingGroup(true) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                if (r.param("content", "").trim().isEmpty()) {
                    return bad("content");
                }
                store.update("groups", group.getString("id"), new JSONObject().put("announcement", r.param("content"))
                        .put("announcement_time", now()).put("announcement_userid", user.getString("userid")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/group/invite.json", new OnStandingGroup(false) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                if (member == null) {
                    return StubServer.error(RET_NOT_IN_GROUP, "没有加入该群");
                }
                if (r.param("uid", "").isEmpty()) {
                    return bad("uid");
                }
                for (String uid : r.param("uid").split(",")) {
                    if (store.get("users", uid) != null && groupRow("group_members", group.getString("id"), uid) == null) {
                        store.insert("group_notices", new JSONObject().put("group_id", group.getString("id"))
                                .put("from_userid", user.getString("userid")).put("to_userid", uid).put("type", 1));
                    }
                }
                return StubServer.ok();
            }
        });
    }

    /** The master's removal of member "uid", to the group's blacklist (with its reportType) or not. */
    private StubServer.Handler removeMember(final boolean blacklist) {
        return new OnStandingGroup(true) {
            @Override
            JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member) throws Exception {
                String gid = group.getString("id");
                JSONObject removed = groupRow("group_members", gid, r.param("uid"));
                if (removed == null || r.param("uid").equals(user.getString("userid"))) {
                    return bad("uid");
                }
                store.remove("group_members", removed.getString("id"));
                if (blacklist) {
                    store.insert("group_blacklist", new JSONObject().put("group_id", gid).put("userid", r.param("uid"))
                            .put("reportType", r.param("reportType", "")));
                }
                return StubServer.ok();
            }
        };
    }

    /** 130 a user owns GROUPS_OWNED groups, 131 she is in GROUPS_JOINED, 132 the name is taken; or null. */
    private JSONObject groupBuildRefused(JSONObject user, String name) throws Exception {
        String uid = user.getString("userid");
        if (store.find("groups", "userid", uid).size() >= GROUPS_OWNED) {
            return StubServer.error(130, "你创建的闺蜜群已达上限，去看看你的闺蜜群吧");
        }
        if (store.find("group_members", "userid", uid).size() >= GROUPS_JOINED) {
            return StubServer.error(131, "你加入的闺蜜群已达上限，去看看你的闺蜜群吧");
        }
        if (name != null && store.first("groups", "name", name) != null) {
            return StubServer.error(132, "已经有同名的闺蜜群了，去看看热聊群吧");
        }
        return null;
    }

    /** A signed-in request about the group "groupId"; master: only its master may make it. */
    abstract class OnStandingGroup extends StubServer.SignedIn {
        private final boolean master;

        OnStandingGroup(boolean master) {
            this.master = master;
        }

        @Override
        protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
            JSONObject group = store.get("groups", r.param("groupId"));
            if (group == null) {
                return StubServer.error(RET_GROUP_GONE, "该群已解散");
            }
            if (master && !group.optString("userid").equals(user.getString("userid"))) {
                return StubServer.error(RET_NOT_OWNER, "只有群主可以这样做");
            }
            return answer(r, user, group, groupRow("group_members", group.getString("id"), user.getString("userid")));
        }

        abstract JSONObject answer(StubServer.Request r, JSONObject user, JSONObject group, JSONObject member)
                throws Exception;
    }

    private JSONObject groupRow(String table, String groupId, String userid) {
        for (JSONObject row : store.find(table, "group_id", groupId)) {
            if (row.optString("userid").equals(userid)) {
                return row;
            }
        }
        return null;
    }

    /** A group member as GroupMemberModel reads one. */
    private JSONObject groupMember(String userid, JSONObject member) throws Exception {
        JSONObject u = store.get("users", userid);
        return new JSONObject().put("id", userid).put("icon", u == null ? "" : u.optString("avatar"))
                .put("age", u == null ? 0 : u.optInt("age")).put("name", u == null ? "" : u.optString("nickname"))
                .put("about", u == null ? "" : u.optString("about")).put("addr", u == null ? "" : u.optString("city"))
                .put("lastActiveTime", member == null ? 0 : member.optLong("create_time"));
    }

    // ---- seed ---------------------------------------------------------------------------------

    private void seed(StubServer server) throws Exception {
        store.putConfig(8192, "topic_group", categories());
        store.putConfig(8192, "topic_add", new JSONObject().put("lowestLevel", 1).put("lowestCompletion", 10));
        JSONObject owner = store.addUser(new JSONObject().put("nickname", "圈主小美").put("phone", "13800000009")
                .put("password", "123456"));
        String[] groups = {"1", "2", "3"};
        List<JSONObject> topics = store.list("topics");
        for (int i = 0; i < topics.size(); i++) {
            store.update("topics", topics.get(i).getString("id"), new JSONObject()
                    .put("userid", owner.getString("userid")).put("group_id", groups[i % groups.length])
                    .put("heats", 120 * (i + 1)).put("check_status", 1));
        }
        if (!topics.isEmpty()) {
            String topicId = topics.get(0).getString("id");
            JSONObject fan = store.addUser(new JSONObject().put("nickname", "阿雅"));
            for (JSONObject u : new JSONObject[] {owner, fan}) {
                store.insert("topic_focus", new JSONObject().put("topic_id", topicId).put("userid", u.getString("userid")));
            }
            JSONObject hot = store.insert("posts", new JSONObject().put("topic_id", topicId)
                    .put("userid", owner.getString("userid")).put("type", 2).put("content", "夏天用清爽的乳液就好"));
            store.insert("posts", new JSONObject().put("topic_id", topicId).put("userid", fan.getString("userid"))
                    .put("type", 2).put("content", "防晒一定要天天涂"));
            JSONObject chat = store.insert("groups", new JSONObject().put("name", "护肤交流群").put("userid", owner.getString("userid"))
                    .put("icon", server.url("/group/1.png")).put("joinCheck", 0).put("visual", 1).put("voice", "")
                    .put("voiceLength", 0).put("announcement", "周末一起去做面膜")
                    .put("announcement_userid", owner.getString("userid")).put("announcement_time", now()));
            for (JSONObject u : new JSONObject[] {owner, fan}) {
                store.insert("group_members", new JSONObject().put("group_id", chat.getString("id")).put("userid", u.getString("userid")));
            }
            JSONObject group = store.insert("topic_groups", new JSONObject().put("topic_id", topicId)
                    .put("userid", owner.getString("userid")).put("about", "护肤夜聊")
                    .put("icon", server.url("/topic_group/1.png")).put("deadline", now() + GROUP_LIFE));
            for (JSONObject u : new JSONObject[] {owner, fan}) {
                store.insert("topic_group_members", new JSONObject().put("group_id", group.getString("id"))
                        .put("userid", u.getString("userid")));
                store.insert("post_likes", new JSONObject().put("post_id", hot.getString("id")).put("userid", u.getString("userid")));
            }
        }
    }

    static JSONArray categories() throws Exception {
        JSONArray list = new JSONArray();
        for (String[] c : CATEGORIES) {
            list.put(new JSONObject().put("id", Integer.parseInt(c[0])).put("name", c[1]));
        }
        return list;
    }

    // ---- replies ------------------------------------------------------------------------------

    /** One page of items: "track" is the offset the request asks from, the next one comes back. */
    static JSONObject page(List<JSONObject> items, StubServer.Request r) throws Exception {
        int from = Math.max(0, r.intParam("track", 0));
        int to = Math.min(items.size(), from + PAGE);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            data.put(items.get(i));
        }
        JSONObject reply = StubServer.ok(data);
        reply.put("track", String.valueOf(to)).put("hasMore", to < items.size() ? 1 : 0);
        return reply;
    }

    static JSONObject bad(String param) {
        return StubServer.error(StubServer.RET_BAD_PARAM, param + " missing");
    }

    static JSONObject deleted() {
        return StubServer.error(FeedArea.RET_TOPIC_GONE, "topic deleted");
    }

    /** A user as the lists show one (the focus list, members ...). */
    static JSONObject userItem(JSONObject u) throws Exception {
        return new JSONObject().put("id", u.getString("userid")).put("nickname", u.optString("nickname"))
                .put("icon", u.optString("avatar")).put("remark", "").put("about", u.optString("about"))
                .put("age", u.optInt("age")).put("level", u.optInt("level")).put("hometown", u.optString("hometown"))
                .put("isBusiness", "0").put("homeStatus", 0);
    }

    private JSONObject author(String userid) throws Exception {
        JSONObject u = store.get("users", userid);
        return new JSONObject().put("id", userid).put("nickname", u == null ? "" : u.optString("nickname"))
                .put("icon", u == null ? "" : u.optString("avatar"));
    }

    boolean focused(String topicId, JSONObject user) throws Exception {
        if (user == null) {
            return false;
        }
        for (JSONObject f : store.find("topic_focus", "topic_id", topicId)) {
            if (f.optString("userid").equals(user.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    /** A topic in the app's list form (CommonItemParser.parseTopic). */
    JSONObject topicItem(JSONObject t, JSONObject user) throws Exception {
        String id = t.getString("id");
        String className = "";
        for (String[] c : CATEGORIES) {
            if (c[0].equals(t.optString("group_id"))) {
                className = c[1];
            }
        }
        int follows = posts(id).size();
        int focuses = store.find("topic_focus", "topic_id", id).size();
        boolean owned = user != null && user.getString("userid").equals(t.optString("userid"));
        return new JSONObject().put("tid", id).put("type", 1).put("content", t.optString("content"))
                .put("className", className).put("classid", t.optString("group_id"))
                .put("timestamp", t.optLong("create_time")).put("author", author(t.optString("userid")))
                .put("status", new JSONObject().put("views", t.optInt("views")).put("replies", follows))
                .put("my", new JSONObject().put("isFocused", focused(id, user) ? 1 : 0).put("isOwned", owned ? 1 : 0))
                .put("extra", new JSONObject().put("topic", t.optString("title")).put("img", t.optString("img"))
                        .put("follows", follows).put("focuses", focuses).put("heats", t.optLong("heats"))
                        .put("checkStatus", t.optInt("check_status", 1)).put("isAbandon", t.optInt("abandon")));
    }

    List<JSONObject> topicItems(List<JSONObject> topics, JSONObject user) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject t : topics) {
            items.add(topicItem(t, user));
        }
        return items;
    }

    /** A post in the app's list form (CommonItemParser.parsePost); likes and replies as the feed keeps them. */
    JSONObject postItem(JSONObject p, JSONObject user) throws Exception {
        String id = p.getString("id");
        JSONObject topic = store.get("topics", p.optString("topic_id"));
        String me = user == null ? "" : user.getString("userid");
        boolean liked = false;
        for (JSONObject like : store.find("post_likes", "post_id", id)) {
            liked |= like.optString("userid").equals(me);
        }
        return new JSONObject().put("tid", id).put("type", p.optInt("type", 2))
                .put("content", p.optString("content")).put("timestamp", p.optLong("create_time"))
                .put("isPin", p.optInt("pin")).put("author", author(p.optString("userid")).put("isBlackedTopic",
                        row("topic_blacklist", p.optString("topic_id"), "userid", p.optString("userid")) == null ? 0 : 1))
                .put("status", new JSONObject().put("replies", replies(id)).put("good", likes(id)))
                .put("my", new JSONObject().put("isOwned", me.equals(p.optString("userid")) ? 1 : 0)
                        .put("isVotedGood", liked ? 1 : 0))
                .put("extra", new JSONObject().put("parentid", p.optString("topic_id"))
                        .put("topic", topic == null ? "" : topic.optString("title"))
                        .put("topicOwner", topic == null ? "" : topic.optString("userid"))
                        .put("isSysHotFollow", likes(id) >= HOT_LIKES ? 1 : 0)
                        .put("vote", p.optInt("type") == 4 ? FeedArea.vote(store, p) : null));
    }

    int likes(String postId) {
        return store.find("post_likes", "post_id", postId).size();
    }

    int replies(String postId) {
        int n = 0;
        for (JSONObject reply : store.find("replies", "post_id", postId)) {
            n += reply.optInt("deleted") == 1 ? 0 : 1;
        }
        return n;
    }

    /** The posts of a topic that are not deleted, oldest first. */
    List<JSONObject> posts(String topicId) {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject p : store.find("posts", "topic_id", topicId)) {
            if (p.optInt("deleted") != 1) {
                posts.add(p);
            }
        }
        return posts;
    }

    List<JSONObject> postItems(List<JSONObject> posts, JSONObject user) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject p : posts) {
            items.add(postItem(p, user));
        }
        return items;
    }

    /** A topic's posts, the pinned ones first, each part newest first. */
    List<JSONObject> newestPinnedFirst(String topicId) {
        List<JSONObject> posts = posts(topicId);
        Collections.reverse(posts);
        List<JSONObject> sorted = new ArrayList<JSONObject>();
        for (JSONObject p : posts) {
            if (p.optInt("pin") == 1) {
                sorted.add(p);
            }
        }
        for (JSONObject p : posts) {
            if (p.optInt("pin") != 1) {
                sorted.add(p);
            }
        }
        return sorted;
    }

    /** A topic's posts with HOT_LIKES likes or more, most liked first. */
    List<JSONObject> hotPosts(String topicId) {
        List<JSONObject> hot = new ArrayList<JSONObject>();
        for (JSONObject p : posts(topicId)) {
            if (likes(p.optString("id")) >= HOT_LIKES) {
                hot.add(p);
            }
        }
        Collections.sort(hot, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return likes(b.optString("id")) - likes(a.optString("id"));
            }
        });
        return hot;
    }
}
