// Stand-in for the app's backend: the start's paths (config/latest.json by "type" mask, the hosts,
// the splash screen and its config, the system status) and the config the app reads at start.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * config/latest.json merges the sections of the bits set in "type" (Store.putConfig): 1 categories,
 * 2 feed, 4 report types, 8 dialog, 16 version, 32 login switches, 64 chat, 128 sys, 256 business,
 * 512 disaster recovery, 2048 group, 4096 search, 16384 red packets (8192 topic groups is the topic
 * area's). Store value "splash" is the splash entry, "splash.showAD" 1 asks for the ad splash,
 * "maintenance" true answers the status with ret 3, "chat.port" is the chat port handed out with
 * the hosts (default: this server's port), "http_transport" the transport the hosts answer names:
 * "http" (plain) or "wns" (over the WNS access server, WnsArea); its default is the system
 * property stubserver.http_transport, else "http". The file /download/app.apk (placeholder bytes)
 * is the package that the version section's "download" names.
 */
public class ConfigArea implements StubServer.Area {

    @Override
    public void register(final StubServer server) {
        final Store store = server.store();
        store.put("http_transport", System.getProperty("stubserver.http_transport", "http"));
        try {
            seed(server, store);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        StubServer.Handler latest = new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) {
                return StubServer.ok(store.config(r.intParam("type", 0)));
            }
        };
        server.on("/mobi/v3/config/latest.json", latest);
        server.on("/mobi/v4/config/latest.json", latest);

        server.on("/mobi/v1/config/hosts_get.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject hosts = new JSONObject().put("rest", server.host()).put("cdn", server.host())
                        .put("chat", server.host().substring(0, server.host().lastIndexOf(':')));
                Object chatPort = store.value("chat.port");
                return StubServer.ok(new JSONObject().put("http_transport", store.value("http_transport")).put("hosts", hosts)
                        .put("ports", new JSONObject().put("chat", chatPort == null ? server.port() : chatPort)));
            }
        });

        server.on("/mobi/v1/config/splash_screen_config.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                Object showAd = store.value("splash.showAD");
                return StubServer.ok(new JSONObject().put("showAD", showAd == null ? 0 : showAd));
            }
        });

        server.on("/mobi/v5/config/splash_screen.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) {
                Object splash = store.value("splash");
                return splash == null ? StubServer.ok() : StubServer.ok(splash);
            }
        });

        server.on("/mobi/v2/sys/status.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) {
                return Boolean.TRUE.equals(store.value("maintenance"))
                        ? StubServer.error(3, "under maintenance") : StubServer.ok();
            }
        });
    }

    private static void seed(StubServer server, Store store) throws Exception {
        store.put("splash", new JSONObject().put("img", server.url("/splash/welcome.png"))
                .put("btnDesc", "进入首页").put("btnLink", "gmq://tab_gms")
                .put("endTimestamp", System.currentTimeMillis() / 1000 + 7 * 24 * 3600));

        store.putConfig(1, "categories", new JSONArray()
                .put(category("1", "情感", 1, "情感心事"))
                .put(category("2", "美妆", 1, "美妆护肤"))
                .put(category("3", "生活", 1, "日常生活")));

        JSONArray title = new JSONArray().put("来看看");
        JSONArray summary = new JSONArray().put("闺蜜们的分享");
        store.putConfig(2, "feed", new JSONObject().put("title", title).put("summary", summary)
                .put("desc", summary).put("imgs", new JSONArray().put(server.url("/feed/share.png")))
                .put("urls", new JSONObject().put("download", server.url("/download")))
                .put("weixin", new JSONObject().put("title", title).put("summary", summary).put("desc", summary))
                .put("twodcode_url", server.url("/feed/qrcode.png")));

        JSONObject reportTypes = new JSONObject().put("1", "广告").put("2", "色情").put("3", "其他");
        store.putConfig(4, "report_types", reportTypes);
        store.putConfig(4, "report_user_types", new JSONObject().put("1", "骚扰").put("2", "冒充他人").put("3", "其他"));

        store.putConfig(8, "dialog", new JSONObject().put("topic_detailpage_dialog", new JSONObject().put("is_active", 0)));

        store.putConfig(16, "version", new JSONObject().put("lowest", "1.0").put("ver", "1.0")
                .put("download", server.url("/download/app.apk")).put("updates", new JSONArray()));
        // the package the version's "download" names: placeholder bytes, no real package is built here
        store.putFile("/download/app.apk", "stand-in package of the app".getBytes("UTF-8"));
        store.putConfig(32, "login_actived", new JSONObject().put("qq", "1").put("weibo", "1").put("wechat", "1"));

        store.putConfig(64, "chat", new JSONObject().put("pullInterval", 30).put("sendMsgInterval", 1)
                .put("chatWindowMaxNum", 20)
                .put("alert", new JSONObject().put("words", new JSONArray()).put("tips", new JSONArray())));

        store.putConfig(128, "sys", new JSONObject().put("upgrade", new JSONObject().put("tips", "升级维护中，请稍后再来")));

        store.putConfig(256, "business", new JSONObject().put("categories", new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "情感"))
                .put(new JSONObject().put("id", "2").put("name", "美妆")))
                .put("report_types", reportTypes));

        store.putConfig(512, "disaster_recovery", new JSONObject().put("close", new JSONObject()
                .put("items", new JSONObject().put("save_info", "0").put("add_topic", "0")
                        .put("add_post", "0").put("add_thread", "0"))
                .put("desc", "该功能暂时关闭")));

        store.putConfig(2048, "group", new JSONObject().put("report_types", reportTypes)
                .put("report_msg_types", reportTypes));

        store.putConfig(4096, "search", new JSONObject().put("keyword", new JSONArray()
                .put(new JSONObject().put("name", "热门").put("wordList", new JSONArray().put("护肤").put("发型")))));

        store.putConfig(16384, "fenhongbao", new JSONObject().put("register", 0).put("home", 0));
    }

    private static JSONObject category(String id, String name, int level, String desc) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("level", level).put("desc", desc);
    }
}
