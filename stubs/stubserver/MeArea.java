// Stand-in for the app's backend: the "me" tab (profile entry, profile fields, labels, guimi id)
// and its screens' paths.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile lives on the user's row of "users": save_info keeps its parameters there (nickname,
 * avatar, about, birth, hometownCode, job, labels and interests as "id|id", status as "name|name"),
 * and this area adds guimi_id, background_id, coin, rp, level, the push settings (sound,
 * vibration, slientFrom, slientTo) and the privacy settings (locAvai, denialOfFriendRequest,
 * closeFeed). Catalogs {id, name}: "identity_labels", "interest_labels", "state_labels", "regions"
 * (id = area code). Tables written: "friends" {userid, friend_id, remark} (two rows a friendship),
 * "blacklist" {userid, black_id}, "drafts" {userid, content, topicName, topicId, version, mtime},
 * "backgrounds" {title, description, picUrl, prePicUrl, level, obtainWay 0 level / 1 activity /
 * 2 share, activityUrl}, "user_backgrounds" {userid, background_id}, "signs" {userid, day,
 * god_id 1-3}, "rewards" {userid, coin, received}, "tips_collects" {userid, tip_id}, "devices"
 * {id = device id, labels}; "deleted" 1 on "posts" and "replies" rows. Read: "posts" {userid,
 * type, content, imgs, topic_id, deleted}, "replies" {post_id, userid, content, reply_to,
 * deleted}, "post_likes", "collections" {post_id, userid}, "hairstyle_collects" and "hairstyles",
 * "gestation_collects" and "gestation_articles", "topics" and "topic_focus", "groups" {name, icon,
 * userid} and "group_members" {group_id, userid}, "follows" {userid, follow_uid}, "user_medals"
 * {userid}. Lists page by "track" (the offset) with "hasMore"; the blacklist by "beforeid". rets:
 * 77 guimi id already set, 78 guimi id taken, 174 RP below the lucky bag's. Seeds the catalogs,
 * three backgrounds and a user 小蜜 (13800000061, password 123456) with a friend and a draft.
 */
public class MeArea implements StubServer.Area {

    /** The profile fields that make up the completion rate. */
    private static final List<String> PROFILE = Arrays.asList("avatar", "nickname", "guimi_id", "birth",
            "hometownCode", "job", "about", "labels", "status");

    static final int PAGE = 20;

    private Store store;

    @Override
    public void register(StubServer server) {
        store = server.store();
        try {
            seed(server);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.onSignedIn("/mobi/v7/entry.json", (r, user) -> StubServer.ok(new JSONObject().put("user", entry(user))));

        server.onSignedIn("/mobi/v4/user/set_guimi_id.json", (r, user) -> {
            String id = r.param("guimi_id", "");
            if (id.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "guimi_id missing");
            }
            if (!user.optString("guimi_id").isEmpty()) {
                return StubServer.error(77, "guimi id already set");
            }
            if (store.first("users", "guimi_id", id) != null) {
                return StubServer.error(78, "guimi id taken");
            }
            user = store.update("users", user.getString("id"), new JSONObject().put("guimi_id", id));
            return StubServer.ok(new JSONObject().put("finishRate", finishRate(user)));
        });

        server.on("/mobi/v7/user/label_get.json", r -> StubServer.ok(labels("identity_labels")));
        server.onSignedIn("/mobi/v7/user/interest_get.json", (r, user) -> StubServer.ok(labels("interest_labels")));
        server.onSignedIn("/mobi/v7/user/status_get.json", (r, user) -> {
            JSONArray own = new JSONArray();
            for (JSONObject label : states(user)) {
                if (label.optBoolean("own")) {
                    own.put(label);
                }
            }
            return StubServer.ok(new JSONObject().put("sys", labels("state_labels")).put("user", own));
        });

        server.on("/mobi/v6/device/label_add.json", r -> {
            String device = r.param("deviceId", "");
            if (device.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "deviceId missing");
            }
            JSONObject fields = new JSONObject().put("labels", r.param("labels", ""));
            if (store.update("devices", device, fields) == null) {
                store.insert("devices", fields.put("id", device));
            }
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v7/friend/list.json", (r, user) -> {
            JSONArray items = new JSONArray();
            for (JSONObject friend : store.find("friends", "userid", user.getString("userid"))) {
                JSONObject other = store.first("users", "userid", friend.getString("friend_id"));
                if (other != null) {
                    JSONObject item = card(other).put("homeStatus", 0);
                    items.put(friend.optString("remark").isEmpty() ? item : item.put("remark", friend.getString("remark")));
                }
            }
            return StubServer.ok(items);
        });

        server.onSignedIn("/mobi/v3/friend/remove.json", (r, user) -> {
            String uid = r.param("uid", "");
            if (uid.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "uid missing");
            }
            removeRows("friends", user.getString("userid"), "friend_id", uid);
            removeRows("friends", uid, "friend_id", user.getString("userid"));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/friend/mutual_friend_list_get.json", (r, user) -> {
            String other = r.param("otherUserId", "");
            if (other.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "otherUserId missing");
            }
            List<String> theirs = new ArrayList<String>();
            for (JSONObject friend : store.find("friends", "userid", other)) {
                theirs.add(friend.optString("friend_id"));
            }
            JSONArray groups = new JSONArray();
            JSONObject byLetter = new JSONObject();
            for (JSONObject friend : store.find("friends", "userid", user.getString("userid"))) {
                JSONObject row = store.first("users", "userid", friend.optString("friend_id"));
                if (row == null || !theirs.contains(row.getString("userid"))) {
                    continue;
                }
                String name = row.optString("nickname");
                String letter = name.isEmpty() || !Character.isLetter(name.charAt(0)) || name.charAt(0) > 'z'
                        ? "#" : name.substring(0, 1).toUpperCase();
                if (!byLetter.has(letter)) {
                    byLetter.put(letter, new JSONArray());
                    groups.put(new JSONObject().put("groupName", letter).put("groupMembers", byLetter.getJSONArray(letter)));
                }
                byLetter.getJSONArray(letter).put(card(row));
            }
            return StubServer.ok(groups);
        });
        // ---- my replies, posts, drafts, topics, collection, groups --------------------------------

        server.onSignedIn("/mobi/v6/my/post_list.json", (r, user) -> {
            List<JSONObject> mine = newestFirst(store.find("replies", "userid", user.getString("userid")));
            return page(mine, r, reply -> {
                JSONObject post = store.get("posts", reply.optString("post_id"));
                JSONObject item = new JSONObject().put("pid", reply.getString("id")).put("tid", reply.optString("post_id"))
                        .put("content", reply.optString("content")).put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(reply.optLong("create_time") * 1000)))
                        .put("deleted", reply.optInt("deleted")).put("author", author(user))
                        .put("thread", gone(post) ? new JSONObject().put("deleted", 1) : postJson(post, user));
                JSONObject answered = store.get("replies", reply.optString("reply_to", null));
                if (answered != null) {
                    JSONObject by = store.first("users", "userid", answered.optString("userid"));
                    item.put("reply", new JSONObject().put("pid", answered.getString("id"))
                            .put("content", answered.optString("content")).put("deleted", answered.optInt("deleted"))
                            .put("author", by == null ? new JSONObject() : author(by)));
                }
                return item;
            });
        });

        server.onSignedIn("/mobi/v1/my/thread_del.json", markDeleted("posts", "tid"));
        server.onSignedIn("/mobi/v1/my/post_del.json", markDeleted("replies", "pid"));

        server.onSignedIn("/mobi/v6/draft/article_list.json", (r, user) -> {
            List<JSONObject> drafts = store.find("drafts", "userid", user.getString("userid"));
            drafts.sort((a, b) -> Long.compare(b.optLong("mtime"), a.optLong("mtime")));
            int from = Math.max(0, Math.min(drafts.size(), r.intParam("track", 0)));
            int to = Math.min(drafts.size(), from + PAGE);
            JSONArray items = new JSONArray();
            for (JSONObject draft : drafts.subList(from, to)) {
                items.put(new JSONObject().put("id", draft.getString("id")).put("content", draft.optString("content"))
                        .put("mtime", draft.optLong("mtime")).put("ctime", draft.optLong("create_time"))
                        .put("topicName", draft.optString("topicName")).put("topicId", draft.optString("topicId"))
                        .put("version", draft.optInt("version")));
            }
            return StubServer.ok(new JSONObject().put("items", items).put("track", String.valueOf(to))
                    .put("hasMore", to < drafts.size() ? 1 : 0));
        });

        server.onSignedIn("/mobi/v6/draft/article_add.json", (r, user) -> {
            if (r.param("content", "").isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "content missing");
            }
            JSONObject draft = store.insert("drafts", new JSONObject().put("userid", user.getString("userid"))
                    .put("content", r.param("content")).put("topicName", r.param("topicName", ""))
                    .put("topicId", r.param("topicId", "")).put("version", 1).put("mtime", now()));
            return StubServer.ok(new JSONObject().put("tid", draft.getString("id")));
        });

        server.onSignedIn("/mobi/v6/draft/article_edit.json", (r, user) -> {
            JSONObject draft = store.get("drafts", r.param("id"));
            if (draft == null || !user.getString("userid").equals(draft.optString("userid"))
                    || r.param("content", "").isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "no such draft of yours");
            }
            store.update("drafts", draft.getString("id"), new JSONObject().put("content", r.param("content"))
                    .put("version", r.intParam("version", draft.optInt("version") + 1)).put("mtime", now()));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/draft/article_del.json", (r, user) -> {
            JSONObject draft = store.get("drafts", r.param("id"));
            if (draft == null || !user.getString("userid").equals(draft.optString("userid"))) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "no such draft of yours");
            }
            store.remove("drafts", draft.getString("id"));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/my/topic_own.json", (r, user) -> {
            List<JSONObject> own = newestFirst(store.find("topics", "userid", user.getString("userid")));
            return page(own, r, topic -> topicJson(topic, user)).put("totalNum", own.size());
        });

        server.onSignedIn("/mobi/v6/my/topic_focus.json", (r, user) -> {
            List<JSONObject> focused = new ArrayList<JSONObject>();
            for (JSONObject focus : newestFirst(store.find("topic_focus", "userid", user.getString("userid")))) {
                JSONObject topic = store.get("topics", focus.optString("topic_id"));
                if (topic != null) {
                    focused.add(topic);
                }
            }
            return page(focused, r, topic -> topicJson(topic, user)).put("totalNum", focused.size());
        });

        server.onSignedIn("/mobi/v8/my/collect_list.json", (r, user) -> {
            String uid = user.getString("userid");
            List<JSONObject> items = new ArrayList<JSONObject>();
            for (JSONObject c : store.find("collections", "userid", uid)) {
                JSONObject post = store.get("posts", c.optString("post_id"));
                if (!gone(post)) {
                    items.add(postJson(post, user).put("itemType", 0).put("create_time", c.optLong("create_time")));
                }
            }
            String[][] kinds = {{"hairstyle_collects", "hairstyle_id", "hairstyles", "3"},
                    {"gestation_collects", "article_id", "gestation_articles", "5"}};
            for (String[] kind : kinds) {
                for (JSONObject c : store.find(kind[0], "userid", uid)) {
                    JSONObject row = store.get(kind[2], c.optString(kind[1]));
                    if (row != null) {
                        items.add(new JSONObject().put("itemType", Integer.parseInt(kind[3])).put("id", row.getString("id"))
                                .put("title", row.optString("title")).put("img", row.optString("img"))
                                .put("read", row.optInt("views")).put("create_time", c.optLong("create_time")));
                    }
                }
            }
            return page(newestFirst(items), r, item -> item);
        });

        server.onSignedIn("/mobi/v2/collect/tips_del.json", (r, user) -> {
            removeRows("tips_collects", user.getString("userid"), "tip_id", r.param("id", ""));
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/group/my_group_list.json", (r, user) -> {
            JSONArray items = new JSONArray();
            for (JSONObject member : store.find("group_members", "userid", user.getString("userid"))) {
                JSONObject group = store.get("groups", member.optString("group_id"));
                if (group != null) {
                    items.put(new JSONObject().put("id", group.getString("id")).put("name", group.optString("name"))
                            .put("icon", group.optString("icon")).put("masterId", group.optString("userid"))
                            .put("memberNum", store.find("group_members", "group_id", group.getString("id")).size())
                            .put("joinCheck", group.optInt("joinCheck")).put("visual", group.optInt("visual", 1))
                            .put("punishStatus", group.optInt("punishStatus"))
                            .put("setting", new JSONObject().put("messageRemindSwitch", member.optInt("messageRemindSwitch", 1))
                                    .put("callSwitch", member.optInt("callSwitch", 1))));
                }
            }
            return StubServer.ok(items);
        });

        server.onSignedIn("/mobi/v6/group/my_group_info_sync.json", (r, user) -> {
            JSONArray items = new JSONArray();
            for (JSONObject member : store.find("group_members", "userid", user.getString("userid"))) {
                JSONObject group = store.get("groups", member.optString("group_id"));
                if (group != null) {
                    items.put(new JSONObject().put("id", group.getString("id")).put("icon", group.optString("icon"))
                            .put("punishStatus", group.optInt("punishStatus")));
                }
            }
            return StubServer.ok(items);
        });

        server.onSignedIn("/mobi/v6/group/group_info.json", (r, user) -> {
            JSONObject group = store.get("groups", r.param("groupId"));
            if (group == null) {
                return StubServer.ok(new JSONObject().put("groupStatus", 1).put("msg", "该群已解散").put("role", 0));
            }
            String gid = group.getString("id");
            JSONArray members = new JSONArray();
            boolean in = false;
            for (JSONObject member : store.find("group_members", "group_id", gid)) {
                JSONObject u = store.first("users", "userid", member.optString("userid"));
                in |= user.getString("userid").equals(member.optString("userid"));
                if (u != null) {
                    members.put(new JSONObject().put("id", u.getString("userid")).put("icon", u.optString("avatar"))
                            .put("name", u.optString("nickname")));
                }
            }
            JSONObject master = store.first("users", "userid", group.optString("userid"));
            boolean owned = user.getString("userid").equals(group.optString("userid"));
            return StubServer.ok(new JSONObject().put("groupStatus", 0).put("role", owned ? 2 : in ? 1 : 0)
                    .put("group", new JSONObject().put("id", gid).put("groupNum", gid).put("masterId", group.optString("userid"))
                            .put("name", group.optString("name")).put("icon", group.optString("icon"))
                            .put("voice", group.optString("voice")).put("voiceLength", group.optLong("voiceLength"))
                            .put("memberNum", members.length()).put("joinCheck", group.optInt("joinCheck"))
                            .put("visual", group.optInt("visual", 1)).put("isFull", 0)
                            .put("announcement", group.optString("announcement"))
                            .put("my", new JSONObject().put("isIn", in ? 1 : 0).put("isOwned", owned ? 1 : 0)))
                    .put("groupMaster", new JSONObject().put("id", group.optString("userid"))
                            .put("name", master == null ? "" : master.optString("nickname"))
                            .put("icon", master == null ? "" : master.optString("avatar")))
                    .put("groupMemberList", members));
        });
        // ---- blacklist, message and privacy settings ----------------------------------------------

        server.onSignedIn("/mobi/v3/blacklist/list.json", (r, user) -> {
            List<JSONObject> blocked = newestFirst(store.find("blacklist", "userid", user.getString("userid")));
            int from = 0;
            for (int i = 0; i < blocked.size(); i++) {
                from = blocked.get(i).optString("black_id").equals(r.param("beforeid")) ? i + 1 : from;
            }
            JSONArray items = new JSONArray();
            for (JSONObject row : blocked.subList(from, Math.min(blocked.size(), from + PAGE))) {
                JSONObject other = store.first("users", "userid", row.optString("black_id"));
                if (other != null) {
                    items.put(card(other));
                }
            }
            return StubServer.ok(items);
        });

        server.onSignedIn("/mobi/v3/blacklist/all.json", (r, user) -> {
            JSONArray ids = new JSONArray();
            for (JSONObject row : store.find("blacklist", "userid", user.getString("userid"))) {
                ids.put(row.optString("black_id"));
            }
            return StubServer.ok(ids);
        });

        server.onSignedIn("/mobi/v3/blacklist/del.json", (r, user) -> {
            String uid = r.param("uid", "");
            if (uid.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "uid missing");
            }
            removeRows("blacklist", user.getString("userid"), "black_id", uid);
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/user/push_setting_download.json", (r, user) -> StubServer.ok(new JSONObject()
                .put("sound", user.optInt("sound", 1)).put("vibration", user.optInt("vibration", 1))
                .put("slientFrom", user.optString("slientFrom")).put("slientTo", user.optString("slientTo"))));
        server.onSignedIn("/mobi/v6/user/push_setting_upload.json", keep("sound", "vibration", "slientFrom", "slientTo"));

        server.onSignedIn("/mobi/v4/user/get_privacy_setting.json", (r, user) -> StubServer.ok(new JSONObject()
                .put("locAvai", user.optInt("locAvai", 1)).put("denialOfFriendRequest", user.optInt("denialOfFriendRequest"))
                .put("closeFeed", user.optInt("closeFeed"))));
        server.onSignedIn("/mobi/v4/user/set_loc_avai.json", keep("avai"));
        server.onSignedIn("/mobi/v4/user/set_denial_of_friend_request.json", keep("denialOfFriendRequest"));
        server.onSignedIn("/mobi/v6/user/set_close_feed.json", keep("closeFeed"));
        // ---- decorations: backgrounds ---------------------------------------------------------------

        server.onSignedIn("/mobi/v6/background/list.json", (r, user) ->
                page(newestFirst(store.list("backgrounds")), r, bg -> background(bg, user)));

        server.onSignedIn("/mobi/v6/background/my_list.json", (r, user) -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject own : newestFirst(store.find("user_backgrounds", "userid", user.getString("userid")))) {
                JSONObject bg = store.get("backgrounds", own.optString("background_id"));
                if (bg != null) {
                    mine.add(bg);
                }
            }
            return page(mine, r, bg -> background(bg, user));
        });

        server.on("/mobi/v6/background/detail.json", r -> {
            JSONObject bg = store.get("backgrounds", r.param("id"));
            return bg == null ? StubServer.error(StubServer.RET_BAD_PARAM, "no such background")
                    : StubServer.ok(background(bg, r.user()));
        });

        server.onSignedIn("/mobi/v6/background/auth.json", (r, user) -> {
            JSONObject bg = store.get("backgrounds", r.param("id"));
            if (bg == null || bg.optInt("obtainWay") != 2) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "no background to get by sharing");
            }
            own(user, bg);
            return StubServer.ok();
        });

        server.onSignedIn("/mobi/v6/background/use.json", (r, user) -> {
            JSONObject bg = store.get("backgrounds", r.param("id"));
            if (bg == null || background(bg, user).getInt("status") == 0) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "background not yours");
            }
            own(user, bg);
            store.update("users", user.getString("id"), new JSONObject().put("background_id", bg.getString("id")));
            return StubServer.ok();
        });

        // ---- sign-in achievement -------------------------------------------------------------------

        server.onSignedIn("/mobi/v6/achievement/wish_sign_data_get.json", (r, user) -> StubServer.ok(signData(user)));

        server.onSignedIn("/mobi/v6/achievement/wish_sign.json", (r, user) -> {
            int god = r.intParam("godId", 0);
            if (god < 1 || god > 3) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "godId missing");
            }
            if (signData(user).getInt("isSign") == 1) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "signed today");
            }
            int rp = Math.min(MAX_RP, rp(user) + SIGN_RP);
            store.insert("signs", new JSONObject().put("userid", user.getString("userid")).put("day", today()).put("god_id", god));
            user = store.update("users", user.getString("id"), new JSONObject().put("rp", rp)
                    .put("coin", user.optInt("coin") + SIGN_COIN));
            return StubServer.ok(signData(user).put("achievement", new JSONObject()).put("upgradeLevel", 0)
                    .put("dialogConfig", dialog("签到成功，人品值 +" + SIGN_RP).put("rp", SIGN_RP).put("coin", SIGN_COIN)));
        });

        server.onSignedIn("/mobi/v6/achievement/luck_bag_recv.json", (r, user) -> {
            if (rp(user) < MAX_RP) {
                return StubServer.error(174, "rp below the lucky bag's");
            }
            store.update("users", user.getString("id"), new JSONObject().put("rp", 0)
                    .put("coin", user.optInt("coin") + BAG_COIN));
            return StubServer.ok(new JSONObject().put("dialogConfig", dialog("福袋里有 " + BAG_COIN + " 积分").put("coin", BAG_COIN)));
        });

        server.onSignedIn("/mobi/v6/achievement/reward_recv_all.json", (r, user) -> {
            int coin = 0;
            for (JSONObject reward : store.find("rewards", "userid", user.getString("userid"))) {
                if (reward.optInt("received") == 0) {
                    coin += reward.optInt("coin");
                    store.update("rewards", reward.getString("id"), new JSONObject().put("received", 1));
                }
            }
            store.update("users", user.getString("id"), new JSONObject().put("coin", user.optInt("coin") + coin));
            return StubServer.ok();
        });
    }

    static final int MAX_RP = 100, SIGN_RP = 10, SIGN_COIN = 5, BAG_COIN = 20;

    private static String today() {
        return day(0);
    }

    private static String day(int daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** The user's RP: it is kept only while she signs in day after day (a day missed clears it). */
    private int rp(JSONObject user) throws Exception {
        String last = "";
        for (JSONObject sign : store.find("signs", "userid", user.getString("userid"))) {
            last = sign.optString("day").compareTo(last) > 0 ? sign.optString("day") : last;
        }
        return last.equals(today()) || last.equals(day(1)) ? user.optInt("rp") : 0;
    }

    /** The sign page's state: signed today, the user's RP and how many pray to each god (1 yima, 2 yuelao, 3 guanyin). */
    private JSONObject signData(JSONObject user) throws Exception {
        int[] prays = new int[4];
        int today = 0;
        for (JSONObject sign : store.list("signs")) {
            prays[Math.max(0, Math.min(3, sign.optInt("god_id")))]++;
            if (sign.optString("userid").equals(user.getString("userid")) && today().equals(sign.optString("day"))) {
                today = sign.optInt("god_id");
            }
        }
        return new JSONObject().put("isSign", today > 0 ? 1 : 0)
                .put("rp", new JSONObject().put("rpCount", rp(user)).put("maxCount", MAX_RP))
                .put("godStatistics", new JSONObject().put("godId", today)
                        .put("yima", new JSONObject().put("count", prays[1]).put("tag", "求姻缘"))
                        .put("yuelao", new JSONObject().put("count", prays[2]).put("tag", "求好运"))
                        .put("guanyin", new JSONObject().put("count", prays[3]).put("tag", "求平安")));
    }

    private static JSONObject dialog(String tip) throws Exception {
        return new JSONObject().put("image", "").put("tip", tip).put("btnTip", "知道了").put("btnLink", "").put("btnOp", 0);
    }

    /** A background as BackgroundModel.parseItemEntity reads it; status 1 where the user may use it. */
    private JSONObject background(JSONObject bg, JSONObject user) throws Exception {
        boolean usable = user != null && (has("user_backgrounds", "background_id", bg.getString("id"), user.getString("userid"))
                || bg.optInt("obtainWay") == 0 && user.optInt("level", 1) >= bg.optInt("level", 1));
        return new JSONObject().put("id", bg.getString("id")).put("title", bg.optString("title"))
                .put("description", bg.optString("description")).put("picUrl", bg.optString("picUrl"))
                .put("level", bg.optInt("level", 1)).put("obtainWay", bg.optInt("obtainWay"))
                .put("activityUrl", bg.optString("activityUrl")).put("status", usable ? 1 : 0).put("isNew", 0);
    }

    private void own(JSONObject user, JSONObject bg) throws Exception {
        if (!has("user_backgrounds", "background_id", bg.getString("id"), user.getString("userid"))) {
            store.insert("user_backgrounds", new JSONObject().put("userid", user.getString("userid"))
                    .put("background_id", bg.getString("id")));
        }
    }

    /** Keeps the named parameters, which the request must carry, on the user's row ("avai" as "locAvai"). */
    private StubServer.UserHandler keep(final String... names) {
        return (r, user) -> {
            JSONObject fields = new JSONObject();
            for (String name : names) {
                if (r.param(name) == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, name + " missing");
                }
                fields.put(name.equals("avai") ? "locAvai" : name, r.param(name));
            }
            store.update("users", user.getString("id"), fields);
            return StubServer.ok();
        };
    }

    /** Removes the rows of table that user userid has with key value. */
    private void removeRows(String table, String userid, String key, String value) {
        for (JSONObject row : store.find(table, "userid", userid)) {
            if (value.equals(row.optString(key))) {
                store.remove(table, row.optString("id"));
            }
        }
    }

    /** Marks the user's own row of table (named by the request's param) "deleted", as the lists read it. */
    private StubServer.UserHandler markDeleted(final String table, final String param) {
        return (r, user) -> {
            JSONObject row = store.get(table, r.param(param));
            if (row == null || !user.getString("userid").equals(row.optString("userid"))) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "none of yours: " + param);
            }
            store.update(table, row.getString("id"), new JSONObject().put("deleted", 1));
            return StubServer.ok();
        };
    }

    /** A row shown as a list item. */
    interface Show {
        JSONObject show(JSONObject row) throws Exception;
    }

    /** A page of rows: data, track (the offset of the next page) and hasMore. */
    private static JSONObject page(List<JSONObject> rows, StubServer.Request r, Show show) throws Exception {
        int from = Math.max(0, Math.min(rows.size(), r.intParam("track", 0)));
        int to = Math.min(rows.size(), from + PAGE);
        JSONArray data = new JSONArray();
        for (JSONObject row : rows.subList(from, to)) {
            data.put(show.show(row));
        }
        return StubServer.ok(data).put("track", String.valueOf(to)).put("hasMore", to < rows.size() ? 1 : 0);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort((a, b) -> Long.compare(b.optLong("create_time"), a.optLong("create_time")));
        return rows;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean gone(JSONObject post) {
        return post == null || post.optInt("deleted") != 0;
    }

    private static JSONObject author(JSONObject user) throws Exception {
        return new JSONObject().put("id", user.getString("userid")).put("nickname", user.optString("nickname"))
                .put("icon", user.optString("avatar")).put("level", user.optInt("level", 1));
    }

    private boolean has(String table, String key, String id, String userid) {
        for (JSONObject row : store.find(table, key, id)) {
            if (row.optString("userid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    /** A post (a row of "posts") as CommonItemParser.parsePost reads it. */
    private JSONObject postJson(JSONObject post, JSONObject viewer) throws Exception {
        String id = post.getString("id");
        String me = viewer.getString("userid");
        JSONObject by = store.first("users", "userid", post.optString("userid"));
        int replies = 0;
        for (JSONObject reply : store.find("replies", "post_id", id)) {
            replies += reply.optInt("deleted") == 0 ? 1 : 0;
        }
        JSONObject extra = new JSONObject();
        JSONObject topic = store.get("topics", post.optString("topic_id", null));
        if (topic != null) {
            extra.put("topic", topic.optString("title")).put("parentid", topic.getString("id"));
        }
        return new JSONObject().put("tid", id).put("type", post.optInt("type", 2)).put("content", post.optString("content"))
                .put("timestamp", post.optLong("create_time")).put("classid", post.optString("fid"))
                .put("imgs", post.has("imgs") ? post.getJSONArray("imgs") : new JSONArray())
                .put("author", by == null || post.optInt("anonymous") == 1
                        ? new JSONObject().put("id", "").put("nickname", "匿名闺蜜") : author(by))
                .put("status", new JSONObject().put("views", post.optInt("views")).put("replies", replies)
                        .put("collects", store.find("collections", "post_id", id).size())
                        .put("good", store.find("post_likes", "post_id", id).size()))
                .put("my", new JSONObject().put("isCollect", has("collections", "post_id", id, me) ? 1 : 0)
                        .put("isVotedGood", has("post_likes", "post_id", id, me) ? 1 : 0)
                        .put("isOwned", me.equals(post.optString("userid")) ? 1 : 0))
                .put("extra", extra);
    }

    /** A topic (a row of "topics") as CommonItemParser.parseTopic reads it. */
    private JSONObject topicJson(JSONObject topic, JSONObject viewer) throws Exception {
        String id = topic.getString("id");
        JSONObject owner = store.first("users", "userid", topic.optString("userid"));
        return new JSONObject().put("tid", id).put("content", topic.optString("content"))
                .put("timestamp", topic.optLong("create_time"))
                .put("author", owner == null ? new JSONObject() : author(owner))
                .put("status", new JSONObject().put("views", topic.optInt("views")))
                .put("my", new JSONObject().put("isFocused", has("topic_focus", "topic_id", id, viewer.getString("userid")) ? 1 : 0)
                        .put("isOwned", viewer.getString("userid").equals(topic.optString("userid")) ? 1 : 0))
                .put("extra", new JSONObject().put("topic", topic.optString("title")).put("img", topic.optString("img"))
                        .put("follows", store.find("posts", "topic_id", id).size())
                        .put("focuses", store.find("topic_focus", "topic_id", id).size())
                        .put("heats", topic.optLong("heats")).put("checkStatus", topic.optInt("check_status", 1)));
    }

    /** A user as the friend lists show one. */
    private static JSONObject card(JSONObject user) throws Exception {
        return new JSONObject().put("userid", user.getString("userid")).put("username", user.optString("nickname"))
                .put("usericon", user.optString("avatar")).put("about", user.optString("about"))
                .put("guimiId", user.optString("guimi_id"));
    }

    private void seed(StubServer server) throws Exception {
        String[][] backgrounds = {{"樱花", "春天的粉色樱花", "1", "0"}, {"海边", "分享就能得到的海边", "1", "2"},
                {"星空", "三级才能用的星空", "3", "0"}};
        for (String[] bg : backgrounds) {
            String file = "/background/" + bg[0].hashCode() + ".png";
            store.insert("backgrounds", new JSONObject().put("title", bg[0]).put("description", bg[1])
                    .put("picUrl", server.url(file)).put("prePicUrl", server.url(file + "!s"))
                    .put("level", Integer.parseInt(bg[2])).put("obtainWay", Integer.parseInt(bg[3])));
        }
        String[] identities = {"上班族", "宅女", "辣妈", "孕妈", "少女", "单身", "学生党", "备孕", "已婚", "热恋中"};
        for (int i = 0; i < identities.length; i++) {
            store.insert("identity_labels", new JSONObject().put("id", String.valueOf(i + 1)).put("name", identities[i]));
        }
        for (String name : new String[] {"护肤", "彩妆", "穿搭", "美食", "旅行", "健身"}) {
            store.insert("interest_labels", new JSONObject().put("name", name));
        }
        for (String name : new String[] {"减肥中", "备孕中", "恋爱中", "考试中", "加班中", "追剧中"}) {
            store.insert("state_labels", new JSONObject().put("name", name));
        }
        // a user to sign in as (13800000061, password 123456) whose tab has something to show
        JSONObject mi = store.addUser(new JSONObject().put("phone", "13800000061").put("password", "123456")
                .put("nickname", "小蜜").put("about", "爱美食也爱旅行").put("labels", "1").put("status", "减肥中"));
        JSONObject lily = store.addUser(new JSONObject().put("nickname", "Lily").put("about", "周末一起去看展"));
        String m = mi.getString("userid");
        String l = lily.getString("userid");
        store.insert("friends", new JSONObject().put("userid", m).put("friend_id", l));
        store.insert("friends", new JSONObject().put("userid", l).put("friend_id", m));
        store.insert("drafts", new JSONObject().put("userid", m).put("version", 1).put("mtime", now())
                .put("content", "{\"title\":\"我的旅行清单\",\"body\":[{\"type\":\"text\",\"content\":\"先去杭州\"}]}"));
        String[][] regions = {{"110000", "北京"}, {"110100", "北京"}, {"310000", "上海"}, {"310100", "上海"},
                {"440000", "广东"}, {"440100", "广州"}, {"440300", "深圳"}, {"330000", "浙江"}, {"330100", "杭州"},
                {"330200", "宁波"}, {"510000", "四川"}, {"510100", "成都"}};
        for (String[] region : regions) {
            store.insert("regions", new JSONObject().put("id", region[0]).put("name", region[1]));
        }
    }

    /** The percentage of the profile fields that the user has filled. */
    static int finishRate(JSONObject user) {
        int filled = 0;
        for (String field : PROFILE) {
            String value = user.optString(field);
            filled += value.isEmpty() || value.equals("0") ? 0 : 1;
        }
        return filled * 100 / PROFILE.size();
    }

    /** The labels of a catalog table, as {id, name}. */
    private JSONArray labels(String table) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject label : store.list(table)) {
            items.put(new JSONObject().put("id", label.getString("id")).put("name", label.getString("name")));
        }
        return items;
    }

    /** The user's labels of a field ("id|id", ids of a catalog table) as {id, name}, in the order kept. */
    private JSONArray userLabels(JSONObject user, String field, String table) throws Exception {
        JSONArray items = new JSONArray();
        for (String id : user.optString(field).split("\\|")) {
            JSONObject label = store.get(table, id);
            if (label != null) {
                items.put(new JSONObject().put("id", id).put("name", label.getString("name")));
            }
        }
        return items;
    }

    /** The user's state labels (kept by name): catalog ones with their id, own ones marked "own". */
    private List<JSONObject> states(JSONObject user) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        String[] names = user.optString("status").split("\\|");
        for (int i = 0; i < names.length; i++) {
            if (names[i].isEmpty()) {
                continue;
            }
            JSONObject label = store.first("state_labels", "name", names[i]);
            items.add(label != null ? new JSONObject().put("id", label.getString("id")).put("name", names[i])
                    : new JSONObject().put("id", "own" + i).put("name", names[i]).put("own", true));
        }
        return items;
    }

    /** "Province City" of an area code (the province alone where the city has its name). */
    private String hometown(String code) {
        JSONObject city = store.get("regions", code);
        if (city == null) {
            return "";
        }
        JSONObject province = store.get("regions", code.substring(0, 2) + "0000");
        String name = city.optString("name");
        return province == null || province.optString("name").equals(name) ? name
                : province.optString("name") + " " + name;
    }

    /** The "user" object of entry.json: the profile and the counts of the user's row and tables. */
    private JSONObject entry(JSONObject user) throws Exception {
        String uid = user.getString("userid");
        JSONArray states = new JSONArray();
        for (JSONObject state : states(user)) {
            states.put(state);
        }
        JSONObject profile = new JSONObject().put("id", uid).put("icon", user.optString("avatar"))
                .put("rawIcon", user.optString("avatar")).put("nickname", user.optString("nickname"))
                .put("about", user.optString("about")).put("age", user.optInt("age", -1))
                .put("birth", user.optString("birth")).put("hometown", hometown(user.optString("hometownCode")))
                .put("guimiId", user.optString("guimi_id")).put("lables", userLabels(user, "labels", "identity_labels"))
                .put("interests", userLabels(user, "interests", "interest_labels")).put("status", states)
                .put("job", user.optInt("job")).put("isBindPhone", user.optString("phone").isEmpty() ? 0 : 1)
                .put("hasMitangMedal", 0).put("isLiveMaster", user.optInt("is_live_master"))
                .put("isBusiness", user.optString("businessman").isEmpty() ? "0" : "1");
        JSONObject background = store.get("backgrounds", user.optString("background_id"));
        if (background != null) {
            profile.put("backgroundId", background.getString("id")).put("backgroundIcon", background.optString("picUrl"));
        }
        int good = 0;
        for (JSONObject post : store.find("posts", "userid", uid)) {
            good += store.find("post_likes", "post_id", post.getString("id")).size();
        }
        boolean signed = false;
        for (JSONObject sign : store.find("signs", "userid", uid)) {
            signed |= today().equals(sign.optString("day"));
        }
        JSONObject status = new JSONObject().put("coin", user.optInt("coin")).put("level", user.optInt("level", 1))
                .put("punishStatus", 0).put("ipForbidden", 0)
                .put("signCount", store.find("signs", "userid", uid).size()).put("hasSignToday", signed ? 1 : 0)
                .put("completeRate", finishRate(user))
                .put("follows", store.find("follows", "userid", uid).size())
                .put("beFollows", store.find("follows", "follow_uid", uid).size())
                .put("userMedalCount", store.find("user_medals", "userid", uid).size()).put("totalGoodCount", good);
        JSONObject reply = new JSONObject().put("profile", profile).put("status", status);
        if (!user.optString("businessman").isEmpty()) {
            reply.put("business", new JSONObject().put("businessman", user.optString("businessman"))
                    .put("phone", user.optString("phone")).put("qq", user.optString("qq"))
                    .put("productDesc", user.optString("productDesc")));
        }
        return reply;
    }
}
