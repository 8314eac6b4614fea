// Stand-in for the app's backend: the feed. Post streams (newest, hot, headline, channels, near
// and city), a post's detail and extra data, replies and replies to replies, likes, votes,
// collections, reports, publishing a post, and the cities the near pages name.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables (fields other parts may read):
 * "posts": id (the tid), userid, type (2 text, 4 vote, 5 photo, 6 video, 7 article), content, fid
 * (category id of config section 1, or of the business categories when business is 1), topic_id
 * (row of "topics"), imgs (array of {filename, width, height}), anonymous (0/1), agree and
 * disagree (a vote post's two choices), city, cityCode, addr, lat, lng, views, picture_views, create_time.
 * A post is gone when its row is removed or its "deleted" is 1.
 * "replies": id (the pid), post_id, userid, content, parent_id (the top reply a reply to a reply
 * hangs under, "" for a top reply), reply_to (the pid it answers, "" for a top reply), imgs,
 * anonymous, create_time; "deleted" 1 hides it like a removed row.
 * "post_likes" {post_id, userid}, "reply_likes" {reply_id, userid}, "collections" {post_id, userid},
 * "post_votes" {post_id, userid, vote 1 agree / 2 disagree}, "reports" {kind (thread, post = a reply,
 * user), target (its id), userid, type (the reason)},
 * "cities" {name, code}. Lists page by "track" (the offset) and answer "hasMore".
 */
public class FeedArea implements StubServer.Area {

    static final int PAGE = 10;
    /** The streams that hold every category: newest, hot and headline. */
    static final String NEWEST = "102", HOT = "103", HEADLINE = "121";
    /** rets: the post or reply is gone; collected already; reported already; voted for one side already. */
    static final int RET_GONE = 17, RET_COLLECTED = 19, RET_REPORTED = 38, RET_VOTED_AGREE = 180,
            RET_VOTED_DISAGREE = 181;
    /** Likes that put a reply among a post's best replies. */
    static final int BEST_LIKES = 2;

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

        server.on("/mobi/v10/stream/threads_list.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                final String fid = r.param("fid");
                if (fid == null || fid.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "fid missing");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject post : posts()) {
                    boolean all = fid.equals(NEWEST) || fid.equals(HOT) || fid.equals(HEADLINE);
                    if (all ? post.optInt("business") == 0 : fid.equals(post.optString("fid"))) {
                        rows.add(post);
                    }
                }
                if (fid.equals(HOT)) {
                    sortBy(rows, new Score() {
                        public long of(JSONObject post) {
                            return likes(post) + replyCount(post);
                        }
                    });
                } else if (fid.equals(HEADLINE)) {
                    sortBy(rows, new Score() {
                        public long of(JSONObject post) {
                            return post.optLong("views");
                        }
                    });
                }
                return page(rows, r);
            }
        });

        StubServer.Handler nearby = new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String city = r.param("city", ""), code = r.param("cityCode", "");
                double lat = parse(r.param("lat")), lng = parse(r.param("lng"));
                if (city.isEmpty() && code.isEmpty() && Double.isNaN(lat)) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no city or place");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject post : posts()) {
                    boolean near = !city.isEmpty() ? city.equals(post.optString("city"))
                            : !code.isEmpty() ? code.equals(post.optString("cityCode"))
                            : post.has("lat") && distanceKm(lat, lng, post.optDouble("lat"), post.optDouble("lng")) < 50;
                    if (near) {
                        rows.add(post);
                    }
                }
                return page(rows, r);
            }
        };
        server.on("/mobi/v7/lbs/nearby_thread.json", nearby);
        server.on("/mobi/v6/lbs/nearby_thread.json", nearby);

        server.on("/mobi/v4/serv/convert_baidu_citycode.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                JSONObject city = store.first("cities", "name", r.param("city", ""));
                return city == null ? StubServer.error(StubServer.RET_BAD_PARAM, "unknown city")
                        : StubServer.ok(new JSONObject().put("code", city.getString("code")).put("city", city.getString("name")));
            }
        });

        server.on("/mobi/v6/stream/threads_detail.json", new OnPost(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                post = store.update("posts", post.getString("id"), new JSONObject().put("views", post.optInt("views") + 1));
                return StubServer.ok(postJson(post, user));
            }
        });

        server.on("/mobi/v6/stream/view_picture.json", new OnPost(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                store.update("posts", post.getString("id"), new JSONObject().put("picture_views", post.optInt("picture_views") + 1));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/stream/threads_extra.json", new OnPost(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                JSONArray liked = new JSONArray();
                for (JSONObject like : newestFirst(store.find("post_likes", "post_id", post.getString("id")))) {
                    JSONObject liker = store.get("users", like.optString("userid"));
                    if (liker != null) {
                        liked.put(authorJson(liker, "userid", "username", "usericon"));
                    }
                }
                return StubServer.ok(new JSONObject().put("votedGoodUsers", liked).put("at", new JSONArray())
                        .put("author", new JSONObject()));
            }
        });

        server.on("/mobi/v6/stream/threads_good_users_list.json", new OnPost(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                List<JSONObject> likes = newestFirst(store.find("post_likes", "post_id", post.getString("id")));
                String before = r.param("beforeid", "");
                JSONArray data = new JSONArray();
                boolean after = before.isEmpty();
                for (JSONObject like : likes) {
                    JSONObject liker = store.get("users", like.optString("userid"));
                    if (after && liker != null && data.length() < 20) {
                        data.put(authorJson(liker, "userid", "username", "usericon").put("status", new JSONArray())
                                .put("labels", new JSONArray()).put("interests", new JSONArray()));
                    }
                    after |= like.optString("userid").equals(before);
                }
                return StubServer.ok(data).put("total", likes.size());
            }
        });

        server.on("/mobi/v1/stream/threads_vote_good.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                if (!has("post_likes", "post_id", post.getString("id"), user.getString("userid"))) {
                    store.insert("post_likes", new JSONObject().put("post_id", post.getString("id")).put("userid", user.getString("userid")));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/vote/cast.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                String vote = r.param("vote", "");
                if (post.optInt("type") != 4) {
                    return gone(r);
                }
                if (!vote.equals("1") && !vote.equals("2")) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "vote is 1 or 2");
                }
                for (JSONObject cast : store.find("post_votes", "post_id", post.getString("id"))) {
                    if (cast.optString("userid").equals(user.getString("userid"))) {
                        return StubServer.error(cast.optInt("vote") == 1 ? RET_VOTED_AGREE : RET_VOTED_DISAGREE, "voted");
                    }
                }
                store.insert("post_votes", new JSONObject().put("post_id", post.getString("id"))
                        .put("userid", user.getString("userid")).put("vote", Integer.parseInt(vote)));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/collect/thread_add.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                if (has("collections", "post_id", post.getString("id"), user.getString("userid"))) {
                    return StubServer.error(RET_COLLECTED, "collected already");
                }
                store.insert("collections", new JSONObject().put("post_id", post.getString("id")).put("userid", user.getString("userid")));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/collect/thread_del.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                removeMine("collections", "post_id", r.param("tid", ""), user);
                return StubServer.ok();
            }
        });

        server.on("/mobi/v8/stream/post_list.json", new OnPost(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                List<JSONObject> tops = new ArrayList<JSONObject>();
                List<JSONObject> all = replies(post.getString("id"));
                for (JSONObject reply : all) {
                    if (reply.optString("parent_id").isEmpty()) {
                        tops.add(reply);
                    }
                }
                if (!"0".equals(r.param("sort"))) {
                    Collections.reverse(tops);
                }
                int from = Math.max(0, Math.min(tops.size(), (int) parse(r.param("track", "0"), 0)));
                int to = Math.min(tops.size(), from + PAGE);
                JSONObject data = new JSONObject().put("post", replyList(tops.subList(from, to), all, post));
                if (from == 0) {
                    List<JSONObject> best = new ArrayList<JSONObject>();
                    for (JSONObject reply : tops) {
                        if (store.find("reply_likes", "reply_id", reply.getString("id")).size() >= BEST_LIKES) {
                            best.add(reply);
                        }
                    }
                    sortBy(best, new Score() {
                        public long of(JSONObject reply) {
                            return store.find("reply_likes", "reply_id", reply.optString("id")).size();
                        }
                    });
                    if (!best.isEmpty()) {
                        data.put("goodPost", replyList(best.subList(0, Math.min(3, best.size())), all, post));
                    }
                }
                return StubServer.ok(data).put("total", replyCount(post)).put("track", String.valueOf(to))
                        .put("hasMore", to < tops.size() ? 1 : 0);
            }
        });

        server.on("/mobi/v6/stream/post_add.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                JSONArray imgs = images(r.param("imagesInfo"));
                if (r.param("content", "").trim().isEmpty() && imgs.length() == 0) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "content missing");
                }
                JSONObject answered = store.get("replies", r.param("pid"));
                String parent = answered == null ? "" : answered.optString("parent_id");
                JSONObject reply = store.insert("replies", new JSONObject().put("post_id", post.getString("id"))
                        .put("userid", user.getString("userid")).put("content", r.param("content", ""))
                        .put("anonymous", "1".equals(r.param("isanonymous")) ? 1 : 0).put("imgs", imgs)
                        .put("reply_to", answered == null ? "" : answered.getString("id"))
                        .put("parent_id", answered == null ? "" : parent.isEmpty() ? answered.getString("id") : parent));
                return StubServer.ok(new JSONObject().put("coin", 0).put("post", replyJson(reply, post)));
            }
        });

        server.on("/mobi/v8/stream/post_vote_good.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject reply = store.get("replies", r.param("pid"));
                if (reply == null || reply.optInt("deleted") == 1) {
                    return gone(r);
                }
                if (!has("reply_likes", "reply_id", reply.getString("id"), user.getString("userid"))) {
                    store.insert("reply_likes", new JSONObject().put("reply_id", reply.getString("id")).put("userid", user.getString("userid")));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v1/stream/report_thread.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                return report("thread", post.getString("id"), r, user);
            }
        });

        server.on("/mobi/v1/stream/report_post.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                JSONObject reply = store.get("replies", r.param("pid"));
                if (reply == null || !reply.optString("post_id").equals(post.getString("id"))) {
                    return StubServer.error(RET_GONE, "no such reply");
                }
                return report("post", reply.getString("id"), r, user);
            }
        });

        server.on("/mobi/v3/home/report_user.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject reported = store.get("users", r.param("uid"));
                return reported == null ? StubServer.error(StubServer.RET_BAD_PARAM, "no such user")
                        : report("user", reported.getString("id"), r, user);
            }
        });
    }

    /** Keeps a report of target by user; the same user reporting it again gets RET_REPORTED. */
    JSONObject report(String kind, String target, StubServer.Request r, JSONObject user) throws Exception {
        if (r.param("type", "").isEmpty()) {
            return StubServer.error(StubServer.RET_BAD_PARAM, "type missing");
        }
        for (JSONObject report : store.find("reports", "target", target)) {
            if (report.optString("kind").equals(kind) && report.optString("userid").equals(user.getString("userid"))) {
                return StubServer.error(RET_REPORTED, "reported already");
            }
        }
        store.insert("reports", new JSONObject().put("kind", kind).put("target", target)
                .put("userid", user.getString("userid")).put("type", r.param("type")));
        return StubServer.ok();
    }

    // ---- posts --------------------------------------------------------------------------------

    /** The posts that stand, newest first. */
    List<JSONObject> posts() {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject post : store.list("posts")) {
            if (post.optInt("deleted") == 0) {
                rows.add(0, post);
            }
        }
        return rows;
    }

    /** Answers for the post named by "tid"; a request without it is bad, one naming a post gone gets RET_GONE. */
    abstract class OnPost implements StubServer.Handler {
        private final boolean signedIn;

        OnPost(boolean signedIn) {
            this.signedIn = signedIn;
        }

        @Override
        public JSONObject handle(StubServer.Request r) throws Exception {
            JSONObject user = r.user();
            if (signedIn && user == null) {
                return StubServer.error(StubServer.RET_NOT_SIGNED_IN, "not signed in");
            }
            JSONObject post = post(r);
            return post == null ? gone(r) : handle(r, post, user);
        }

        abstract JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception;
    }

    /** The post named by "tid" if it stands. */
    JSONObject post(StubServer.Request r) {
        JSONObject post = store.get("posts", r.param("tid"));
        return post == null || post.optInt("deleted") == 1 ? null : post;
    }

    /** A missing tid is a bad request; one naming no standing post gets RET_GONE. */
    static JSONObject gone(StubServer.Request r) {
        return r.param("tid", "").isEmpty() ? StubServer.error(StubServer.RET_BAD_PARAM, "tid missing")
                : StubServer.error(RET_GONE, "deleted");
    }

    /** Rows oldest first turned newest first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<JSONObject>(rows);
        Collections.reverse(copy);
        return copy;
    }

    void removeMine(String table, String key, String id, JSONObject user) throws Exception {
        for (JSONObject row : store.find(table, key, id)) {
            if (row.optString("userid").equals(user.getString("userid"))) {
                store.remove(table, row.getString("id"));
            }
        }
    }

    interface Score {
        long of(JSONObject row);
    }

    /** Highest score first; equal scores keep their order. */
    static void sortBy(List<JSONObject> rows, final Score score) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(score.of(b), score.of(a));
            }
        });
    }

    int likes(JSONObject post) {
        return store.find("post_likes", "post_id", post.optString("id")).size();
    }

    int replyCount(JSONObject post) {
        int n = 0;
        for (JSONObject reply : store.find("replies", "post_id", post.optString("id"))) {
            n += reply.optInt("deleted") == 0 ? 1 : 0;
        }
        return n;
    }

    boolean has(String table, String key, String id, String userid) {
        for (JSONObject row : store.find(table, key, id)) {
            if (row.optString("userid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    /** A page of posts as the lists read them: data, track (the next offset) and hasMore. */
    JSONObject page(List<JSONObject> rows, StubServer.Request r) throws Exception {
        JSONObject viewer = r.user();
        int from = Math.max(0, Math.min(rows.size(), (int) parse(r.param("track", "0"), 0)));
        int to = Math.min(rows.size(), from + PAGE);
        JSONArray data = new JSONArray();
        for (JSONObject post : rows.subList(from, to)) {
            data.put(postJson(post, viewer));
        }
        return StubServer.ok(data).put("track", String.valueOf(to)).put("hasMore", to < rows.size() ? 1 : 0);
    }

    /** A post as CommonItemParser reads it. */
    JSONObject postJson(JSONObject post, JSONObject viewer) throws Exception {
        String id = post.getString("id");
        String me = viewer == null ? "" : viewer.getString("userid");
        JSONObject json = new JSONObject().put("tid", id).put("type", post.optInt("type", 2))
                .put("content", post.optString("content")).put("timestamp", post.optLong("create_time"))
                .put("classid", post.optString("fid")).put("isBusiness", post.optInt("business"))
                .put("imgs", post.has("imgs") ? post.getJSONArray("imgs") : new JSONArray());
        JSONObject author = store.get("users", post.optString("userid"));
        if (post.optInt("anonymous") == 1 || author == null) {
            json.put("author", new JSONObject().put("id", "").put("nickname", "匿名闺蜜"));
            json.put("isanonymous", new JSONObject().put("id", post.optString("userid")));
        } else {
            json.put("author", authorJson(author, "id", "nickname", "icon"));
        }
        json.put("status", new JSONObject().put("views", post.optInt("views")).put("replies", replyCount(post))
                .put("collects", store.find("collections", "post_id", id).size()).put("good", likes(post)));
        json.put("my", new JSONObject().put("isCollect", has("collections", "post_id", id, me) ? 1 : 0)
                .put("isVotedGood", has("post_likes", "post_id", id, me) ? 1 : 0)
                .put("isOwned", me.equals(post.optString("userid")) ? 1 : 0));
        JSONObject extra = new JSONObject();
        JSONObject topic = store.get("topics", post.optString("topic_id", null));
        if (topic != null) {
            extra.put("topic", topic.optString("title")).put("parentid", topic.getString("id"))
                    .put("topicOwner", topic.optString("userid"));
        }
        if (post.optInt("type") == 4) {
            int agree = 0, disagree = 0;
            for (JSONObject vote : store.find("post_votes", "post_id", id)) {
                agree += vote.optInt("vote") == 1 ? 1 : 0;
                disagree += vote.optInt("vote") == 2 ? 1 : 0;
            }
            extra.put("vote", new JSONObject().put("agree", agree).put("disagree", disagree)
                    .put("agreeTips", post.optString("agree")).put("disagreeTips", post.optString("disagree")));
        }
        json.put("extra", extra);
        if (post.has("city")) {
            json.put("location", new JSONObject().put("addr", post.optString("addr", post.optString("city")))
                    .put("cityCode", post.optString("cityCode"))
                    .put("loc", new JSONObject().put("lat", post.optDouble("lat", 0)).put("lng", post.optDouble("lng", 0))));
        }
        return json;
    }

    /** A user under the key names a parser reads (id, name, icon). */
    static JSONObject authorJson(JSONObject user, String id, String name, String icon) throws Exception {
        return new JSONObject().put(id, user.getString("userid")).put(name, user.optString("nickname"))
                .put(icon, user.optString("avatar")).put("level", 1);
    }

    // ---- replies ------------------------------------------------------------------------------

    /** The replies of a post that stand, oldest first. */
    List<JSONObject> replies(String postId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject reply : store.find("replies", "post_id", postId)) {
            if (reply.optInt("deleted") == 0) {
                rows.add(reply);
            }
        }
        return rows;
    }

    /** Top replies with the replies under each ("secondaryPost"), as GmsDetailReplyEntity reads them. */
    JSONArray replyList(List<JSONObject> tops, List<JSONObject> all, JSONObject post) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject top : tops) {
            JSONArray under = new JSONArray();
            for (JSONObject reply : all) {
                if (reply.optString("parent_id").equals(top.getString("id"))) {
                    under.put(replyJson(reply, post));
                }
            }
            list.put(replyJson(top, post).put("secondaryPost", under));
        }
        return list;
    }

    JSONObject replyJson(JSONObject reply, JSONObject post) throws Exception {
        JSONObject json = new JSONObject().put("pid", reply.getString("id")).put("content", reply.optString("content"))
                .put("timestamp", reply.optLong("create_time")).put("deleted", reply.optInt("deleted"))
                .put("good", store.find("reply_likes", "reply_id", reply.getString("id")).size())
                .put("imgs", reply.has("imgs") ? reply.getJSONArray("imgs") : new JSONArray())
                .put("author", replyAuthor(reply));
        JSONObject answered = store.get("replies", reply.optString("reply_to", null));
        if (answered != null && !answered.getString("id").equals(reply.optString("parent_id"))) {
            json.put("reply", new JSONObject().put("pid", answered.getString("id")).put("author", replyAuthor(answered)));
        }
        return json;
    }

    JSONObject replyAuthor(JSONObject reply) throws Exception {
        JSONObject user = store.get("users", reply.optString("userid"));
        return reply.optInt("anonymous") == 1 || user == null ? new JSONObject().put("userid", "").put("username", "匿名闺蜜")
                : authorJson(user, "userid", "username", "usericon");
    }

    /** The pictures a reply or post names in imagesInfo, as the upload answered them (a JSON array). */
    static JSONArray images(String imagesInfo) {
        try {
            return imagesInfo == null || imagesInfo.trim().isEmpty() ? new JSONArray() : new JSONArray(imagesInfo);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    static double parse(String s) {
        return parse(s, Double.NaN);
    }

    static double parse(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Adds a post as threads_add does; fields as in the class comment. */
    JSONObject addPost(JSONObject fields) {
        return store.insert("posts", fields);
    }

    // ---- first rows ---------------------------------------------------------------------------

    private void seed() throws Exception {
        for (String[] c : new String[][] {{"北京", "110100"}, {"上海", "310100"}, {"广州", "440100"}, {"深圳", "440300"}}) {
            store.insert("cities", new JSONObject().put("name", c[0]).put("code", c[1]));
        }
        JSONObject lily = store.addUser(new JSONObject().put("nickname", "莉莉").put("avatar", "/avatar/lily.png"));
        JSONObject zi = store.addUser(new JSONObject().put("nickname", "阿紫").put("avatar", "/avatar/zi.png"));
        long now = System.currentTimeMillis() / 1000;
        addPost(new JSONObject().put("userid", lily.getString("userid")).put("type", 2).put("fid", "1")
                .put("topic_id", "3").put("content", "今天和闺蜜吃了火锅，好开心").put("views", 12)
                .put("city", "广州").put("cityCode", "440100").put("lat", 23.13).put("lng", 113.26)
                .put("create_time", now - 3600));
        JSONObject photo = addPost(new JSONObject().put("userid", zi.getString("userid")).put("type", 5).put("fid", "2")
                .put("topic_id", "1").put("content", "新买的面霜，晒一下")
                .put("imgs", new JSONArray().put(new JSONObject().put("filename", "/post/cream.png")
                        .put("width", 640).put("height", 640)))
                .put("views", 30).put("city", "上海").put("cityCode", "310100").put("lat", 31.23).put("lng", 121.47)
                .put("create_time", now - 2400));
        store.insert("replies", new JSONObject().put("post_id", photo.getString("id")).put("userid", lily.getString("userid"))
                .put("content", "看起来很好用！").put("parent_id", "").put("reply_to", "").put("create_time", now - 1800));
        addPost(new JSONObject().put("userid", lily.getString("userid")).put("type", 4).put("fid", "3")
                .put("content", "周末去爬山还是去看电影？").put("agree", "爬山").put("disagree", "看电影").put("views", 5)
                .put("create_time", now - 1200));
        addPost(new JSONObject().put("userid", zi.getString("userid")).put("type", 2).put("fid", "1")
                .put("business", 1).put("content", "闺蜜小店上新：手工香皂").put("views", 3)
                .put("create_time", now - 600));
    }
}
