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
 * The profile lives on the user's row of "users" (save_info keeps its parameters there: nickname,
 * avatar, about, birth, hometownCode, job, labels and interests as "id|id", status as "name|name";
 * guimi_id, coin, background_id). Catalogs {id, name}: "identity_labels", "interest_labels",
 * "state_labels", "regions" (id = area code). Counts are read from "follows" {userid, follow_uid}, "posts"
 * {userid, good}, "signs" {userid, day} and "user_medals" {userid}. rets: 77 guimi id already set,
 * 78 guimi id taken.
 */
public class MeArea implements StubServer.Area {

    /** The profile fields that make up the completion rate. */
    private static final List<String> PROFILE = Arrays.asList("avatar", "nickname", "guimi_id", "birth",
            "hometownCode", "job", "about", "labels", "status");

    private Store store;

    /** A handler of a signed-in user's request. */
    interface UserHandler {
        JSONObject handle(StubServer.Request r, JSONObject user) throws Exception;
    }

    private static void on(StubServer server, String path, final UserHandler handler) {
        server.on(path, new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                return handler.handle(r, user);
            }
        });
    }

    @Override
    public void register(StubServer server) {
        store = server.store();
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        on(server, "/mobi/v7/entry.json", (r, user) -> StubServer.ok(new JSONObject().put("user", entry(user))));

        on(server, "/mobi/v4/user/set_guimi_id.json", (r, user) -> {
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
        on(server, "/mobi/v7/user/interest_get.json", (r, user) -> StubServer.ok(labels("interest_labels")));
        on(server, "/mobi/v7/user/status_get.json", (r, user) -> {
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

        on(server, "/mobi/v7/friend/list.json", (r, user) -> {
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

        on(server, "/mobi/v3/friend/remove.json", (r, user) -> {
            String uid = r.param("uid", "");
            if (uid.isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, "uid missing");
            }
            for (JSONObject friend : store.find("friends", "userid", user.getString("userid"))) {
                if (uid.equals(friend.optString("friend_id"))) {
                    store.remove("friends", friend.getString("id"));
                }
            }
            for (JSONObject friend : store.find("friends", "userid", uid)) {
                if (user.getString("userid").equals(friend.optString("friend_id"))) {
                    store.remove("friends", friend.getString("id"));
                }
            }
            return StubServer.ok();
        });

        on(server, "/mobi/v6/friend/mutual_friend_list_get.json", (r, user) -> {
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
    }

    /** A user as the friend lists show one. */
    private static JSONObject card(JSONObject user) throws Exception {
        return new JSONObject().put("userid", user.getString("userid")).put("username", user.optString("nickname"))
                .put("usericon", user.optString("avatar")).put("about", user.optString("about"))
                .put("guimiId", user.optString("guimi_id"));
    }

    private void seed() throws Exception {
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
            profile.put("backgroundId", background.getString("id")).put("backgroundIcon", background.optString("img"));
        }
        int good = 0;
        for (JSONObject post : store.find("posts", "userid", uid)) {
            good += post.optInt("good");
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean signed = false;
        for (JSONObject sign : store.find("signs", "userid", uid)) {
            signed |= today.equals(sign.optString("day"));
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
