// Stand-in for the app's backend: the reports and checks the app sends as it starts (app actions,
// device binding, location, welcome-back, and the app-enter permission and reminder checks), the
// users' cards, topic reports, share reports and the coins a share earns.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes to Store tables "records" (app actions, report uploads as sent), "devices" (by deviceid), "messages" (the
 * welcome-back note) and the user row (location, os type); reads "stickers", "backgrounds" and
 * "medals" (their newest create_time) and the user fields "article_denied" and "video_white";
 * "reports" {kind "topic", target, userid, type} (ret 38 for a second report of a topic by the same
 * user), "records" {type "share", share_type, target}, "coin_records" {userid, type, day, coin} and
 * the user's "coin" (ret 17 for a share without a signed-in user). Puts in the assistant's account
 * (users row ASSISTANT, "小秘书").
 */
public class StartArea implements StubServer.Area {

    /** Coins for the first share of a kind (share type) in a day; later ones that day give none. */
    static final int SHARE_COIN = 5;
    static final int RET_REPORTED = 38;
    static final int RET_NO_COIN_SIGNED_OUT = 17;

    /** The assistant's account (AssistantIndexActivity's uid), put in at start. */
    static final String ASSISTANT = "11111111111111111111111111111111";

    @Override
    public void register(StubServer server) {
        final Store store = server.store();
        try {
            store.insert("users", new JSONObject().put("id", ASSISTANT).put("userid", ASSISTANT)
                    .put("nickname", "小秘书").put("about", "有问题就来找小秘书").put("avatar", "/avatar/assistant.png"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.on("/report/app_action.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject user = r.user();
                store.insert("records", new JSONObject().put("type", "app_action").put("action", r.param("action", ""))
                        .put("udid", r.param("udid", "")).put("version", r.param("version", ""))
                        .put("userid", user == null ? "" : user.getString("userid")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/report/data_sync.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                store.insert("records", new JSONObject().put("type", "data_sync").put("ver", r.param("ver", ""))
                        .put("data", r.param("data", "")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/user/bind_device.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String deviceId = r.param("deviceid", "");
                JSONObject device = new JSONObject().put("userid", user.getString("userid"))
                        .put("system", r.param("system", "")).put("model", r.param("model", ""))
                        .put("screen", r.param("screen", ""));
                if (store.update("devices", deviceId, device) == null) {
                    store.insert("devices", device.put("id", deviceId));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/user/bind_os_type.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                store.update("users", user.getString("id"), new JSONObject().put("os_type", r.param("osType", "")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v4/user/loc_report.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                store.update("users", user.getString("id"), new JSONObject().put("addr", r.param("addr", ""))
                        .put("lat", r.param("lat", "")).put("lng", r.param("lng", "")).put("city", r.param("city", "")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/user/welcome_back.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                store.insert("messages", new JSONObject().put("to_uid", user.getString("userid")).put("from_uid", "0")
                        .put("content", "欢迎回来"));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/stream/validate_add_article.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                boolean denied = user.optBoolean("article_denied");
                return StubServer.ok(new JSONObject().put("isCanPost", denied ? 0 : 1)
                        .put("tip", denied ? "暂时不能发布文章" : ""));
            }
        });

        server.on("/mobi/v6/daily/vali_video_permission.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                return StubServer.ok(new JSONObject().put("isWhite", user.optBoolean("video_white") ? 1 : 0));
            }
        });

        server.on("/mobi/v6/daily/new_remind.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                return StubServer.ok(new JSONObject().put("stickerUpdateTime", newest(store, "stickers"))
                        .put("bgUpdateTime", newest(store, "backgrounds")));
            }
        });

        server.on("/mobi/v6/medal/new_remind.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                return StubServer.ok(new JSONObject()
                        .put("userNum", store.find("medals", "userid", user.getString("userid")).size())
                        .put("dateline", newest(store, "medals")));
            }
        });
        server.on("/mobi/v6/user/info_batch_get.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String uids = r.param("uids");
                if (uids == null || uids.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "uids missing");
                }
                JSONArray users = new JSONArray();
                for (String uid : uids.split(",")) {
                    JSONObject user = store.first("users", "userid", uid);
                    if (user != null) {
                        users.put(new JSONObject().put("id", uid).put("nickname", user.optString("nickname"))
                                .put("icon", user.optString("avatar")).put("homeStatus", user.optInt("homeStatus"))
                                .put("isSeller", user.optInt("isSeller")));
                    }
                }
                return StubServer.ok(users);
            }
        });

        server.on("/mobi/v4/topic/report_topic.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String id = r.param("id");
                if (id == null || id.isEmpty() || r.param("type") == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "id or type missing");
                }
                for (JSONObject report : store.find("reports", "target", id)) {
                    if ("topic".equals(report.optString("kind")) && user.getString("userid").equals(report.optString("userid"))) {
                        return StubServer.error(RET_REPORTED, "reported already");
                    }
                }
                store.insert("reports", new JSONObject().put("kind", "topic").put("target", id)
                        .put("userid", user.getString("userid")).put("type", r.param("type")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/share/report_center.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                if (r.param("id") == null || r.param("type") == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "id or type missing");
                }
                store.insert("records", new JSONObject().put("type", "share").put("share_type", r.param("type"))
                        .put("target", r.param("id")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v2/coin/get_feed_coin.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject user = r.user();
                if (user == null) {
                    return StubServer.error(RET_NO_COIN_SIGNED_OUT, "not signed in");
                }
                String type = r.param("type", "");
                String day = String.valueOf(System.currentTimeMillis() / (24 * 3600 * 1000L));
                int coin = SHARE_COIN;
                for (JSONObject given : store.find("coin_records", "userid", user.getString("userid"))) {
                    if (type.equals(given.optString("type")) && day.equals(given.optString("day"))) {
                        coin = 0;
                    }
                }
                if (coin > 0) {
                    store.insert("coin_records", new JSONObject().put("userid", user.getString("userid"))
                            .put("type", type).put("day", day).put("coin", coin));
                    store.update("users", user.getString("id"), new JSONObject().put("coin", user.optInt("coin") + coin));
                }
                return StubServer.ok(new JSONObject().put("coin", coin));
            }
        });
    }

    /** The newest create_time of a table, 0 when it is empty. */
    private static long newest(Store store, String table) {
        long newest = 0;
        for (JSONObject row : store.list(table)) {
            newest = Math.max(newest, row.optLong("create_time"));
        }
        return newest;
    }
}
