// Stand-in for the app's backend: sign-in paths (password, SMS-code and platform logins,
// registration, password reset, phone binding, image captcha, profile save, new-user topics).
package stubserver;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users live in Store table "users" (fields userid, auth, pauth, phone, email, password, nickname,
 * labels, avatar, platform ...). Phone codes come from Store.issueCode; the image captcha of a phone
 * is Store value "captcha:" + phone. Account replies carry userid, auth, pauth, isFirst,
 * isBindMobile and isLabelExists. rets: 39 no such account, 40 wrong password, 45 account
 * incorrect (or, for a binding code, the phone of another account), 47 wrong code, 121 phone already
 * registered, 204 image captcha needed (after WRONG_PASSWORDS wrong passwords in a row, kept in the
 * user's "wrong_passwords" until the captcha check passes). One user is put in at start: PHONE, "安安".
 */
public class LoginArea implements StubServer.Area {

    /** The phone of the user put in at start (password 123456), who signs in on a first start. */
    public static final String PHONE = "13800000000";

    /** Request parameters that save_info doesn't keep: credentials and the app's standard parameters. */
    private static final List<String> NOT_PROFILE = Arrays.asList("auth", "pauth", "id", "userid", "password",
            "did", "platform", "os", "version", "channel");

    @Override
    public void register(StubServer server) {
        final Store store = server.store();
        try {
            store.addUser(new JSONObject().put("phone", PHONE).put("password", "123456").put("nickname", "安安")
                    .put("labels", "1"));
            for (String[] t : new String[][] {{"1", "护肤心得", "分享护肤的小经验"},
                    {"2", "发型分享", "今天换了什么发型"}, {"3", "情感树洞", "说说心里话"}}) {
                store.insert("topics", new JSONObject().put("id", t[0]).put("title", t[1]).put("content", t[2])
                        .put("img", server.url("/topic/" + t[0] + ".png")));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.on("/mobi/login/native.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                return passwordLogin(store, store.first("users", "email", r.param("email", "")), r.param("password"));
            }
        });
        server.on("/mobi/login/phone.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                return passwordLogin(store, store.first("users", "phone", r.param("phone", "")), r.param("password"));
            }
        });

        final StubServer.Handler fetchCode = new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String phone = r.param("phone");
                if (phone == null || phone.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "phone missing");
                }
                store.issueCode(phone);
                int exists = store.first("users", "phone", phone) == null ? 0 : 1;
                return StubServer.okFlat(new JSONObject().put("isPhoneExist", exists));
            }
        };
        server.on("/mobi/v1/captcha/phone_register.json", fetchCode);
        server.on("/mobi/v1/captcha/quick_login.json", fetchCode);
        // the code for binding a phone to the signed-in account: not for the phone of another account
        server.on("/captcha/phone_register.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                return store.first("users", "phone", r.param("phone", "")) != null
                        ? StubServer.error(45, "phone of another account") : fetchCode.handle(r);
            }
        });
        server.on("/captcha/phone_fogotpwd.json", fetchCode);

        StubServer.Handler validateCode = new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) {
                return store.checkCode(r.param("phone"), r.param("code")) ? StubServer.ok() : wrongCode();
            }
        };
        server.on("/captcha/validate_phone_captcha.json", validateCode);
        server.on("/captcha/validate_fogotpwd_captcha.json", validateCode);

        server.on("/mobi/login/quick_login.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String phone = r.param("phone");
                if (!store.checkCode(phone, r.param("code"))) {
                    return wrongCode();
                }
                JSONObject user = store.first("users", "phone", phone);
                boolean first = user == null;
                if (first) {
                    user = store.addUser(new JSONObject().put("phone", phone).put("nickname", "闺蜜" + phone.substring(Math.max(0, phone.length() - 4))));
                }
                return StubServer.okFlat(account(user, first));
            }
        });

        server.on("/mobi/v4/account/phone_register.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String phone = r.param("phone");
                if (!store.checkCode(phone, r.param("code"))) {
                    return wrongCode();
                }
                if (store.first("users", "phone", phone) != null) {
                    return StubServer.error(121, "phone already registered");
                }
                JSONObject user = store.addUser(new JSONObject().put("phone", phone)
                        .put("password", r.param("password", "")).put("nickname", r.param("nickname", ""))
                        .put("labels", r.param("labels", "")).put("avatar", r.param("avatar", "")));
                return StubServer.okFlat(account(user, true));
            }
        });

        server.on("/mobi/v1/account/phone_setpwd.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String phone = r.param("phone");
                if (!store.checkCode(phone, r.param("code"))) {
                    return wrongCode();
                }
                JSONObject user = store.first("users", "phone", phone);
                if (user == null) {
                    return StubServer.error(45, "account incorrect");
                }
                user = store.update("users", user.getString("id"), new JSONObject().put("password", r.param("password", "")));
                return StubServer.okFlat(account(user, false));
            }
        });

        server.on("/mobi/v2/user/bind_mobile_account.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String phone = r.param("mobileNumber");
                if (!store.checkCode(phone, r.param("code"))) {
                    return wrongCode();
                }
                store.update("users", user.getString("id"), new JSONObject().put("phone", phone)
                        .put("password", r.param("password", "")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v2/user/save_info.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject fields = new JSONObject();
                for (String key : r.params.keySet()) {
                    if (!NOT_PROFILE.contains(key)) {
                        fields.put(key, r.params.get(key));
                    }
                }
                user = store.update("users", user.getString("id"), fields);
                return StubServer.ok(new JSONObject().put("finishRate", MeArea.finishRate(user)));
            }
        });

        server.on("/render/captcha.php", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) {
                String code = String.valueOf(1000 + (int) (Math.random() * 9000));
                store.put("captcha:" + r.param("phone"), code);
                System.out.println("stub server: image captcha for " + r.param("phone") + " is " + code);
                return StubServer.IMAGE;
            }
        });
        server.on("/mobi/v1/captcha/image_captcha_check.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                Object code = store.value("captcha:" + r.param("phone"));
                if (code == null || !code.equals(r.param("captcha"))) {
                    return wrongCode();
                }
                JSONObject user = store.first("users", "phone", r.param("phone", ""));
                if (user != null) {
                    store.update("users", user.getString("id"), new JSONObject().put("wrong_passwords", 0));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v2/login/qq.json", platformLogin(store, "qq", "access_token"));
        server.on("/mobi/login/weibo.json", platformLogin(store, "weibo", "access_token"));
        server.on("/mobi/v1/login/wechat.json", platformLogin(store, "wechat", "code"));

        server.on("/mobi/v7/recommend/topic_newuser_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONArray items = new JSONArray();
                for (JSONObject topic : store.list("topics")) {
                    int focuses = store.find("topic_focus", "topic_id", topic.getString("id")).size();
                    items.put(new JSONObject().put("id", topic.getString("id")).put("img", topic.optString("img"))
                            .put("title", topic.optString("title")).put("content", topic.optString("content"))
                            .put("status", new JSONObject().put("focuses", focuses)
                                    .put("follows", topic.optInt("follows"))));
                }
                return StubServer.ok(new JSONObject().put("items", items));
            }
        });

        server.on("/mobi/v6/topic/batch_focus_add.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                for (String id : r.param("ids", "").split("-")) {
                    if (store.get("topics", id) == null) {
                        return StubServer.error(FeedArea.RET_TOPIC_GONE, "topic deleted");
                    }
                }
                for (String id : r.param("ids", "").split("-")) {
                    List<JSONObject> focus = store.find("topic_focus", "topic_id", id);
                    boolean has = false;
                    for (JSONObject f : focus) {
                        has |= f.optString("userid").equals(user.getString("userid"));
                    }
                    if (!has) {
                        store.insert("topic_focus", new JSONObject().put("topic_id", id).put("userid", user.getString("userid")));
                    }
                }
                return StubServer.ok();
            }
        });
    }

    /** After this many wrong passwords in a row an account signs in only once the image captcha is passed. */
    static final int WRONG_PASSWORDS = 3;

    private static JSONObject passwordLogin(Store store, JSONObject user, String password) throws Exception {
        if (user == null) {
            return StubServer.error(39, "no such account");
        }
        int wrong = user.optInt("wrong_passwords");
        if (wrong >= WRONG_PASSWORDS) {
            return StubServer.error(204, "image captcha needed");
        }
        if (password == null || !password.equals(user.optString("password"))) {
            store.update("users", user.getString("id"), new JSONObject().put("wrong_passwords", wrong + 1));
            return StubServer.error(40, "wrong password");
        }
        store.update("users", user.getString("id"), new JSONObject().put("wrong_passwords", 0));
        return StubServer.okFlat(account(user, false));
    }

    private static StubServer.Handler platformLogin(final Store store, final String platform, final String tokenParam) {
        return new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String token = r.param(tokenParam);
                if (token == null || token.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, tokenParam + " missing");
                }
                JSONObject user = store.first("users", "platform", platform + ":" + token);
                boolean first = user == null;
                if (first) {
                    user = store.addUser(new JSONObject().put("platform", platform + ":" + token).put("nickname", platform + "用户"));
                }
                return StubServer.okFlat(account(user, first));
            }
        };
    }

    private static JSONObject account(JSONObject user, boolean first) throws Exception {
        return new JSONObject().put("userid", user.getString("userid")).put("auth", user.getString("auth"))
                .put("pauth", user.getString("pauth")).put("isFirst", first ? "1" : "0")
                .put("isBindMobile", user.optString("phone").isEmpty() ? "0" : "1")
                .put("isLabelExists", user.optString("labels").isEmpty() ? "0" : "1")
                .put("nickname", user.optString("nickname")).put("avatar", user.optString("avatar"));
    }

    private static JSONObject wrongCode() {
        return StubServer.error(47, "wrong code");
    }
}
