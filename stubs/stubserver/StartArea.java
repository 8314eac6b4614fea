// Stand-in for the app's backend: the reports and checks the app sends as it starts (app actions,
// device binding, location, welcome-back, and the app-enter permission and reminder checks).
package stubserver;

import org.json.JSONObject;

/**
 * Writes to Store tables "records" (app actions, report uploads as sent), "devices" (by deviceid), "messages" (the
 * welcome-back note) and the user row (location, os type); reads "stickers", "backgrounds" and
 * "medals" (their newest create_time) and the user fields "article_denied" and "video_white".
 */
public class StartArea implements StubServer.Area {

    @Override
    public void register(StubServer server) {
        final Store store = server.store();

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
