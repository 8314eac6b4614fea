// Stand-in for the app's backend: the find tab and its tools. The tab's entries and banner, the
// editor-recommended and scene-recommended topics, the hottest posts by topic, the vote posts,
// the period records' sync, the pregnancy data (due date, check dates, daily info, wiki articles,
// the mothers' posts), the hairstyles, people nearby and the friend search.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables: "find_items" {id (entry id), icon, name, link, login, sort}, "banners" {fid, img, link},
 * "topic_recommends" {topic_id, kind manual|guess, clicks}, "scene_topics" {fid, topic_id},
 * "period_data" {id = userid, data (the synced records, as the app sends them)}, "pregnancy_data"
 * {id = userid, edc (s), check {times: date (s)}}, "pregnancy_days" {id = day of pregnancy,
 * babyStature, babyWeight, babyImg, pointList, video, babyChanges, momChanges, tipsList}: a day's
 * info is the row of that day or the nearest day before it, dated by its create_time,
 * "gestation_articles" {id, category (the wiki's 1001-1009), title,
 * desc, img, day_from, day_to, views, content [{type 1 text, 2 image, detail, ratio}]},
 * "gestation_collects" {article_id, userid}, "gestation_topics" {phase 1-3, topic_id},
 * "hairstyles" {id, title, img, cates (codes of length, face and style), attention, desc,
 * content [{type 0 step, 1 image, detail, ratio}]}, "hairstyle_collects" {hairstyle_id, userid}.
 * Reads "topics" {id, title, content, img}, "topic_focus" {topic_id}, "posts" {id, topic_id,
 * userid, type, content, agree, disagree}, "post_votes" {post_id, vote}, "users" {userid,
 * nickname, avatar, about, birth, guimi_id, city, lat, lng}; a first start adds a user (孕妈小美), five
 * topics and their posts to those tables. Lists page by "track" (the offset of the next page) and
 * answer "hasMore" 1 or 0.
 */
public class ToolsArea implements StubServer.Area {

    static final int PAGE = 10;

    private Store store;
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        this.store = server.store();
        try {
            seed();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        registerFind(server);
        registerPeriod(server);
        registerPregnancy(server);
        registerHairstyle(server);
        registerPeople(server);
    }

    // ---- the find tab -------------------------------------------------------------------------

    private void registerFind(StubServer server) {
        server.on("/mobi/v6/config/search_page.json", new Needs("version") {
            @Override
            protected JSONObject handle(StubServer.Request r, String version) throws Exception {
                List<JSONObject> items = sorted(store.list("find_items"), "sort", false);
                JSONArray data = new JSONArray();
                for (JSONObject item : items) {
                    data.put(new JSONObject().put("id", item.getString("id")).put("icon", item.optString("icon"))
                            .put("name", item.optString("name")).put("link", item.optString("link"))
                            .put("login", item.optInt("login")));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/banner/list.json", new Needs("fid") {
            @Override
            protected JSONObject handle(StubServer.Request r, String fid) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject banner : store.find("banners", "fid", fid)) {
                    data.put(new JSONObject().put("id", banner.getString("id")).put("img", banner.optString("img"))
                            .put("link", banner.optString("link")));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/recommend/topic_editor_recommend.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONArray manual = new JSONArray();
                JSONArray guess = new JSONArray();
                int limit = r.intParam("limit", PAGE);
                for (JSONObject recommend : store.list("topic_recommends")) {
                    JSONObject topic = store.get("topics", recommend.optString("topic_id"));
                    JSONArray to = "manual".equals(recommend.optString("kind")) ? manual : guess;
                    if (topic != null && manual.length() + guess.length() < limit) {
                        to.put(topicJson(topic));
                    }
                }
                return StubServer.ok(new JSONObject().put("manual", manual).put("guess", guess));
            }
        });

        server.on("/mobi/v6/recommend/topic_manual_recommend_click_report.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject recommend = store.first("topic_recommends", "topic_id", r.param("id", ""));
                if (recommend == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such recommended topic");
                }
                store.update("topic_recommends", recommend.getString("id"),
                        new JSONObject().put("clicks", recommend.optInt("clicks") + 1));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v7/topic/scene_recommend.json", new Needs("fid") {
            @Override
            protected JSONObject handle(StubServer.Request r, String fid) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject scene : store.find("scene_topics", "fid", fid)) {
                    JSONObject topic = store.get("topics", scene.optString("topic_id"));
                    if (topic == null) {
                        continue;
                    }
                    JSONArray posts = new JSONArray();
                    for (JSONObject post : newest(store.find("posts", "topic_id", topic.getString("id")))) {
                        if (posts.length() < 3) {
                            posts.put(new JSONObject().put("content", post.optString("content")));
                        }
                    }
                    data.put(new JSONObject().put("topic", topicJson(topic)).put("posts", posts));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/topic/hottest_list.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                // topics with the most posts first, each with its three newest posts
                List<JSONObject> topics = store.list("topics");
                for (JSONObject topic : topics) {
                    topic.put("post_count", store.find("posts", "topic_id", topic.getString("id")).size());
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject topic : sorted(topics, "post_count", true)) {
                    List<JSONObject> posts = newest(store.find("posts", "topic_id", topic.getString("id")));
                    if (posts.isEmpty()) {
                        continue;
                    }
                    JSONArray follows = new JSONArray();
                    for (JSONObject post : posts.subList(0, Math.min(3, posts.size()))) {
                        follows.put(postJson(post));
                    }
                    items.add(topicJson(topic).put("latestFollows", follows));
                }
                return page(items, r);
            }
        });

        server.on("/mobi/v6/stream/vote_thread_list.json", new Needs("classId") {
            @Override
            protected JSONObject handle(StubServer.Request r, String classId) throws Exception {
                List<JSONObject> votes = store.find("posts", "type", "4");
                for (JSONObject post : votes) {
                    post.put("vote_count", store.find("post_votes", "post_id", post.getString("id")).size());
                }
                // "1" the newest, "2" the most voted
                votes = "2".equals(classId) ? sorted(votes, "vote_count", true) : newest(votes);
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject post : votes) {
                    items.add(postJson(post));
                }
                return page(items, r);
            }
        });
    }

    // ---- period -------------------------------------------------------------------------------

    private void registerPeriod(StubServer server) {
        server.on("/mobi/v2/period/data_upload.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String data = r.param("data", "");
                if (data.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "data missing");
                }
                new JSONObject(data);
                String id = user.getString("userid");
                if (store.update("period_data", id, new JSONObject().put("data", data)) == null) {
                    store.insert("period_data", new JSONObject().put("id", id).put("data", data));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v2/period/data_get.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject row = store.get("period_data", user.getString("userid"));
                return StubServer.ok(row == null ? "" : row.getString("data"));
            }
        });
    }

    // ---- pregnancy ----------------------------------------------------------------------------

    private void registerPregnancy(StubServer server) {
        server.on("/mobi/v6/gestation/save_data.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String id = user.getString("userid");
                JSONObject row = store.get("pregnancy_data", id);
                if (row == null) {
                    row = store.insert("pregnancy_data", new JSONObject().put("id", id).put("check", new JSONObject()));
                }
                if (!r.param("edc", "").isEmpty()) {
                    store.update("pregnancy_data", id, new JSONObject().put("edc", Long.parseLong(r.param("edc"))));
                } else if (!r.param("gcTimes", "").isEmpty() && !r.param("gcDateline", "").isEmpty()) {
                    JSONObject check = row.getJSONObject("check")
                            .put(r.param("gcTimes"), Long.parseLong(r.param("gcDateline")));
                    store.update("pregnancy_data", id, new JSONObject().put("check", check));
                } else {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "edc or gcTimes and gcDateline missing");
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/gestation/base_data.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject row = store.get("pregnancy_data", user.getString("userid"));
                JSONObject data = new JSONObject();
                if (row != null) {
                    data.put("edc", row.optLong("edc")).put("check", row.getJSONObject("check"));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/gestation/base_config.json", new Needs("id") {
            @Override
            protected JSONObject handle(StubServer.Request r, String id) throws Exception {
                int day = Integer.parseInt(id);
                JSONObject info = null;
                for (JSONObject row : store.list("pregnancy_days")) {
                    int rowDay = row.getInt("id");
                    if (rowDay <= day && (info == null || rowDay > info.getInt("id"))) {
                        info = row;
                    }
                }
                JSONObject reply = new JSONObject().put("ret", 0);
                if (info != null) {
                    // the day asked for, with the info of the stage it falls in, as of its last change
                    reply.put("data", info.put("id", day).put("dateline", info.optLong("create_time")));
                }
                return reply;
            }
        });

        server.on("/mobi/v6/gestation/article_days.json", new Needs("id") {
            @Override
            protected JSONObject handle(StubServer.Request r, String id) throws Exception {
                int day = Integer.parseInt(id);
                JSONArray data = new JSONArray();
                for (JSONObject article : store.list("gestation_articles")) {
                    if (article.optInt("day_from") <= day && day <= article.optInt("day_to")) {
                        data.put(articleItem(article));
                    }
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/gestation/article_category.json", new Needs("id") {
            @Override
            protected JSONObject handle(StubServer.Request r, String category) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject article : store.find("gestation_articles", "category", category)) {
                    items.add(articleItem(article));
                }
                return page(items, r);
            }
        });

        server.on("/mobi/v6/gestation/article_search.json", new Needs("keyword") {
            @Override
            protected JSONObject handle(StubServer.Request r, String keyword) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject article : store.list("gestation_articles")) {
                    if (article.optString("title").contains(keyword) || article.optString("desc").contains(keyword)) {
                        items.add(articleItem(article));
                    }
                }
                return page(items, r);
            }
        });

        server.on("/mobi/v6/gestation/article_detail.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject article = store.get("gestation_articles", r.param("id"));
                if (article == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such article");
                }
                article = store.update("gestation_articles", article.getString("id"),
                        new JSONObject().put("views", article.optInt("views") + 1));
                JSONObject user = r.user();
                boolean collected = user != null && collect("gestation_collects", "article_id", article.getString("id"),
                        user) != null;
                return StubServer.ok(new JSONObject().put("id", article.getString("id"))
                        .put("title", article.optString("title")).put("views", article.optInt("views"))
                        .put("img", article.optString("img")).put("isCollect", collected ? 1 : 0)
                        .put("content", article.getJSONArray("content")));
            }
        });

        server.on("/mobi/v6/gestation/article_collect_add.json",
                collectHandler("gestation_articles", "gestation_collects", "article_id", true));
        server.on("/mobi/v6/gestation/article_collect_del.json",
                collectHandler("gestation_articles", "gestation_collects", "article_id", false));

        server.on("/mobi/v6/gestation/thread_list.json", new Needs("id") {
            @Override
            protected JSONObject handle(StubServer.Request r, String phase) throws Exception {
                List<JSONObject> posts = new ArrayList<JSONObject>();
                for (JSONObject topic : store.find("gestation_topics", "phase", phase)) {
                    posts.addAll(store.find("posts", "topic_id", topic.optString("topic_id")));
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject post : newest(posts)) {
                    if ("2".equals(post.optString("type"))) {
                        items.add(postJson(post));
                    }
                }
                return page(items, r);
            }
        });
    }

    private static JSONObject articleItem(JSONObject article) throws Exception {
        return new JSONObject().put("id", article.getString("id")).put("title", article.optString("title"))
                .put("desc", article.optString("desc")).put("img", article.optString("img"));
    }

    // ---- hairstyle ----------------------------------------------------------------------------

    private void registerHairstyle(StubServer server) {
        server.on("/mobi/v6/hairstyle/article_list.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                return StubServer.ok(hairItems(sorted(hairstyles(), "attention", true)));
            }
        });

        server.on("/mobi/v6/hairstyle/article_category_get.json", new Needs("cate") {
            @Override
            protected JSONObject handle(StubServer.Request r, String cate) throws Exception {
                // newest first; "beforeid" asks for the page after that id
                long before = Long.parseLong(r.param("beforeid", String.valueOf(Long.MAX_VALUE)));
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject hair : sorted(hairstyles(), "id_number", true)) {
                    if (hair.getLong("id_number") < before && codes(hair).contains(cate) && items.size() < PAGE) {
                        items.add(hair);
                    }
                }
                return StubServer.ok(hairItems(items));
            }
        });

        server.on("/mobi/v6/hairstyle/article_search.json", new Needs("keyword") {
            @Override
            protected JSONObject handle(StubServer.Request r, String keyword) throws Exception {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject hair : hairstyles()) {
                    if (hair.optString("title").contains(keyword) || hair.optString("desc").contains(keyword)) {
                        items.add(hair);
                    }
                }
                JSONObject reply = page(items, r);
                return reply.put("data", hairItems(jsonList(reply.getJSONArray("data"))));
            }
        });

        server.on("/mobi/v6/hairstyle/article_recommend.json", new Needs("cateStr") {
            @Override
            protected JSONObject handle(StubServer.Request r, String cateStr) throws Exception {
                // the styles that fit most of the answers (length, face, style) first
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject hair : hairstyles()) {
                    int fits = 0;
                    for (String code : cateStr.split("\\|")) {
                        fits += codes(hair).contains(code) ? 1 : 0;
                    }
                    if (fits > 0) {
                        items.add(hair.put("fits", fits));
                    }
                }
                return StubServer.ok(hairItems(sorted(items, "fits", true)));
            }
        });

        server.on("/mobi/v6/hairstyle/article_detail.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject hair = store.get("hairstyles", r.param("id"));
                if (hair == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such hairstyle");
                }
                JSONObject user = r.user();
                boolean collected = user != null
                        && collect("hairstyle_collects", "hairstyle_id", hair.getString("id"), user) != null;
                return StubServer.ok(new JSONObject().put("title", hair.optString("title"))
                        .put("collectCount", store.find("hairstyle_collects", "hairstyle_id", hair.getString("id")).size())
                        .put("iscollect", collected ? "1" : "0")
                        .put("header", new JSONObject().put("desc", hair.optString("desc"))
                                .put("img", hair.optString("img")).put("ratio", 0.75))
                        .put("content", hair.getJSONArray("content")));
            }
        });

        server.on("/mobi/v6/hairstyle/article_collect_add.json",
                collectHandler("hairstyles", "hairstyle_collects", "hairstyle_id", true));
        server.on("/mobi/v6/hairstyle/article_collect_del.json",
                collectHandler("hairstyles", "hairstyle_collects", "hairstyle_id", false));
    }

    private List<JSONObject> hairstyles() throws Exception {
        List<JSONObject> rows = store.list("hairstyles");
        for (JSONObject hair : rows) {
            hair.put("id_number", Long.parseLong(hair.getString("id")));
        }
        return rows;
    }

    private static List<String> codes(JSONObject hair) {
        List<String> codes = new ArrayList<String>();
        JSONArray cates = hair.optJSONArray("cates");
        for (int i = 0; cates != null && i < cates.length(); i++) {
            codes.add(cates.optString(i));
        }
        return codes;
    }

    private static JSONArray hairItems(List<JSONObject> rows) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject hair : rows) {
            items.put(new JSONObject().put("id", hair.getString("id")).put("img", hair.optString("img"))
                    .put("title", hair.optString("title")).put("attention", hair.optString("attention", "0")));
        }
        return items;
    }

    // ---- people nearby and the friend search ----------------------------------------------------

    private void registerPeople(StubServer server) {
        server.on("/mobi/v6/lbs/nearby_user.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject me) throws Exception {
                String city = r.param("city", "");
                if (city.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "city missing");
                }
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject user : store.find("users", "city", city)) {
                    if (user.getString("userid").equals(me.getString("userid"))) {
                        continue;
                    }
                    JSONObject item = new JSONObject().put("userid", user.getString("userid"))
                            .put("usericon", user.optString("avatar")).put("username", user.optString("nickname"))
                            .put("age", age(user.optString("birth"))).put("about", user.optString("about"))
                            .put("isBusiness", user.optString("isBusiness", "0")).put("level", user.optInt("level"))
                            .put("addr", user.optString("addr")).put("birth", user.optString("birth"))
                            .put("status", new JSONArray()).put("labels", new JSONArray())
                            .put("interests", new JSONArray());
                    if (user.has("lat") && user.has("lng")) {
                        item.put("loc", new JSONObject().put("lat", user.optDouble("lat")).put("lng", user.optDouble("lng")));
                    }
                    items.add(item);
                }
                return page(items, r);
            }
        });

        server.on("/mobi/v6/friend/search.json", new Needs("guimiId") {
            @Override
            protected JSONObject handle(StubServer.Request r, String key) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject user : store.list("users")) {
                    if (key.equals(user.optString("guimi_id")) || user.optString("nickname").contains(key)) {
                        data.put(new JSONObject().put("userId", user.getString("userid"))
                                .put("icon", user.optString("avatar")).put("name", user.optString("nickname"))
                                .put("about", user.optString("about")).put("guimiId", user.optString("guimi_id"))
                                .put("level", user.optInt("level")));
                    }
                }
                return StubServer.ok(data);
            }
        });
    }

    /** Years since a "yyyy-MM-dd" birth day, 0 when it isn't set. */
    private static int age(String birth) {
        if (birth.length() < 4) {
            return 0;
        }
        try {
            return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- shared -------------------------------------------------------------------------------

    /** A handler of requests that always carry param: one without it gets RET_BAD_PARAM. */
    private abstract static class Needs implements StubServer.Handler {
        private final String param;

        Needs(String param) {
            this.param = param;
        }

        @Override
        public JSONObject handle(StubServer.Request r) throws Exception {
            String value = r.param(param, "");
            return value.isEmpty() ? StubServer.error(StubServer.RET_BAD_PARAM, param + " missing") : handle(r, value);
        }

        protected abstract JSONObject handle(StubServer.Request r, String value) throws Exception;
    }

    /** Collects (add) or uncollects a row of items for the signed-in user; the id must exist. */
    private StubServer.Handler collectHandler(final String items, final String collects, final String key,
            final boolean add) {
        return new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject item = store.get(items, r.param("id"));
                if (item == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such item");
                }
                JSONObject collect = collect(collects, key, item.getString("id"), user);
                if (add && collect == null) {
                    store.insert(collects, new JSONObject().put(key, item.getString("id"))
                            .put("userid", user.getString("userid")));
                } else if (!add && collect != null) {
                    store.remove(collects, collect.getString("id"));
                }
                return StubServer.ok();
            }
        };
    }

    private JSONObject collect(String collects, String key, String id, JSONObject user) {
        for (JSONObject collect : store.find(collects, key, id)) {
            if (collect.optString("userid").equals(user.optString("userid"))) {
                return collect;
            }
        }
        return null;
    }

    /** A topic as the topic parser reads it. */
    private JSONObject topicJson(JSONObject topic) throws Exception {
        String id = topic.getString("id");
        return new JSONObject().put("tid", id).put("content", topic.optString("content"))
                .put("extra", new JSONObject().put("topic", topic.optString("title")).put("img", topic.optString("img"))
                        .put("focuses", store.find("topic_focus", "topic_id", id).size())
                        .put("follows", store.find("posts", "topic_id", id).size()));
    }

    /** A post as the post parser reads it, with its author from "users". */
    private JSONObject postJson(JSONObject post) throws Exception {
        String id = post.getString("id");
        JSONObject author = store.get("users", post.optString("userid"));
        JSONObject json = new JSONObject().put("tid", id).put("type", post.optInt("type", 2))
                .put("content", post.optString("content")).put("timestamp", post.optLong("create_time"))
                .put("status", new JSONObject().put("views", post.optInt("views"))
                        .put("replies", store.find("replies", "post_id", id).size())
                        .put("good", store.find("post_likes", "post_id", id).size()));
        if (author != null) {
            json.put("author", new JSONObject().put("id", author.getString("userid"))
                    .put("nickname", author.optString("nickname")).put("icon", author.optString("avatar")));
        }
        if (post.optInt("type") == 4) {
            json.put("extra", new JSONObject().put("vote", FeedArea.vote(store, post)));
        }
        return json;
    }

    /** One page of items from the offset in "track". */
    private static JSONObject page(List<JSONObject> items, StubServer.Request r) throws Exception {
        int from = Math.max(0, r.intParam("track", 0));
        int to = Math.min(items.size(), from + PAGE);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            data.put(items.get(i));
        }
        return StubServer.ok(data).put("track", String.valueOf(to)).put("hasMore", to < items.size() ? 1 : 0);
    }

    private static List<JSONObject> jsonList(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, final String key, final boolean descending) {
        List<JSONObject> copy = new ArrayList<JSONObject>(rows);
        Collections.sort(copy, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Double.compare(a.optDouble(key, 0), b.optDouble(key, 0));
                return descending ? -c : c;
            }
        });
        return copy;
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<JSONObject>(rows);
        Collections.reverse(copy);
        return sorted(copy, "create_time", true);
    }

    // ---- first start --------------------------------------------------------------------------

    private void seed() throws Exception {
        String[][] items = {{"1004", "亲子档案"}, {"1011", "孕期助手"}, {"1006", "发型街"}, {"1005", "3分钟阅读"},
                {"1001", "帖子精华"}, {"1002", "话题列表"}, {"1010", "讨论组"}, {"1009", "商城"}, {"1008", "活动中心"},
                {"1007", "软件墙"}, {"1014", "家族红包"}};
        for (int i = 0; i < items.length; i++) {
            store.insert("find_items", new JSONObject().put("id", items[i][0]).put("icon", "client://" + items[i][0])
                    .put("name", items[i][1]).put("link", "").put("login", "1014".equals(items[i][0]) ? 1 : 0)
                    .put("sort", i));
        }
        store.insert("banners", new JSONObject().put("fid", "112").put("img", server.url("/banner/find.png"))
                .put("link", "gmq://tab_gms"));

        JSONObject mom = store.addUser(new JSONObject().put("nickname", "孕妈小美").put("about", "等待宝宝的到来")
                .put("city", "深圳").put("lat", 22.54).put("lng", 114.06));
        String[][] topics = {{"经期小贴士", "经期里的大小事", "118", "1"}, {"发型分享", "今天换了什么发型", "120", ""},
                {"孕早期交流", "孕1-12周的妈妈们", "", "1"}, {"孕中期交流", "孕13-27周的妈妈们", "", "2"},
                {"孕晚期交流", "孕28周以后的妈妈们", "", "3"}};
        for (int i = 0; i < topics.length; i++) {
            JSONObject topic = store.insert("topics", new JSONObject().put("title", topics[i][0])
                    .put("content", topics[i][1]).put("img", server.url("/topic/tools" + i + ".png")));
            String topicId = topic.getString("id");
            store.insert("topic_recommends", new JSONObject().put("topic_id", topicId)
                    .put("kind", i < 2 ? "manual" : "guess").put("clicks", 0));
            if (!topics[i][2].isEmpty()) {
                store.insert("scene_topics", new JSONObject().put("fid", topics[i][2]).put("topic_id", topicId));
            } else {
                store.insert("gestation_topics", new JSONObject().put("phase", topics[i][3]).put("topic_id", topicId));
            }
            store.insert("posts", new JSONObject().put("topic_id", topicId).put("userid", mom.getString("userid"))
                    .put("type", 2).put("content", topics[i][1] + "，大家来聊聊吧"));
        }
        store.insert("posts", new JSONObject().put("topic_id", store.first("topics", "title", topics[0][0]).getString("id"))
                .put("userid", mom.getString("userid")).put("type", 4).put("content", "经期可以喝冰饮吗？")
                .put("agree", "可以").put("disagree", "不可以"));

        String[][] days = {{"1", "还只是一个小小的受精卵", "注意补充叶酸"}, {"84", "宝宝已经有了人形", "可以做第一次产检了"},
                {"168", "宝宝开始能听到声音", "多和宝宝说说话"}, {"252", "宝宝在为出生做准备", "准备好待产包"}};
        for (String[] day : days) {
            int d = Integer.parseInt(day[0]);
            store.insert("pregnancy_days", new JSONObject().put("id", day[0]).put("babyStature", d / 7 * 10 + 1)
                    .put("babyWeight", d / 7 * 80 + 1).put("babyChanges", day[1]).put("momChanges", day[2])
                    .put("babyImg", new JSONObject().put("url", server.url("/gestation/baby" + d + ".png"))
                            .put("w", 300).put("h", 300))
                    .put("pointList", new JSONArray().put(new JSONObject().put("msg", day[1]).put("locX", 40).put("locY", 60)))
                    .put("video", new JSONObject().put("cover", server.url("/gestation/baby" + d + ".png"))
                            .put("url", server.url("/gestation/baby" + d + ".mp4")).put("w", 640).put("h", 360)
                            .put("duration", 30))
                    .put("tipsList", new JSONArray().put(day[2])));
        }

        // categories of the wiki's tiles: 1001 recipes, 1002 checks, 1003 the baby's growth, 1006 symptoms
        String[][] articles = {{"1001", "孕早期饮食要点", "孕早期吃什么好", "1", "84"},
                {"1006", "孕吐怎么缓解", "少食多餐，清淡饮食", "1", "98"}, {"1002", "产检时间表", "每次产检做什么", "1", "280"},
                {"1003", "胎动怎么数", "每天早中晚各数一小时", "126", "280"}};
        for (String[] a : articles) {
            store.insert("gestation_articles", new JSONObject().put("category", a[0]).put("title", a[1])
                    .put("desc", a[2]).put("img", server.url("/gestation/article.png"))
                    .put("day_from", Integer.parseInt(a[3])).put("day_to", Integer.parseInt(a[4])).put("views", 0)
                    .put("content", new JSONArray().put(new JSONObject().put("type", 1).put("detail", a[2]))));
        }

        String[][] hairs = {{"清爽短发", "1010", "1011", "1000", "适合圆脸的清爽短发"},
                {"齐肩中发", "1009", "1015", "1001", "温柔的齐肩中发"}, {"大波浪长发", "1008", "1014", "1002", "浪漫的大波浪"},
                {"空气刘海长发", "1008", "1012", "1003", "修饰脸型的空气刘海"}};
        for (int i = 0; i < hairs.length; i++) {
            String[] h = hairs[i];
            store.insert("hairstyles", new JSONObject().put("title", h[0]).put("desc", h[4])
                    .put("img", server.url("/hairstyle/" + i + ".png")).put("attention", 100 - i * 10)
                    .put("cates", new JSONArray().put(h[1]).put(h[2]).put(h[3]))
                    .put("content", new JSONArray().put(new JSONObject().put("type", 0).put("detail", "洗净吹干"))
                            .put(new JSONObject().put("type", 1).put("detail", server.url("/hairstyle/step" + i + ".png"))
                                    .put("ratio", 0.75))
                            .put(new JSONObject().put("type", 0).put("detail", h[4]))));
        }
    }
}
