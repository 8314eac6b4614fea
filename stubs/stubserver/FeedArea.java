// Stand-in for the app's backend: the feed. Post streams (newest, hot, headline, channels, near
// and city), a post's detail and extra data, replies and replies to replies, likes, votes,
// collections, reports, publishing a post, and the cities the near pages name.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tables (fields other parts may read):
 * "posts": id (the tid), userid, type (2 text, 4 vote, 5 photo, 6 video, 7 article), content, fid
 * (category id of config section 1, or of the business categories when business is 1), topic_id
 * (row of "topics"), imgs (array of {filename, width, height, sticker: [{id, name, gatherId}]}),
 * video {resource, rotate, width, height, duration}, anonymous (0/1), agree and disagree (a vote
 * post's two choices), city, cityCode, addr, lat, lng, at, views, picture_views, create_time.
 * A post is gone when its row is removed or its "deleted" is 1.
 * "replies": id (the pid), post_id, userid, content, parent_id (the top reply a reply to a reply
 * hangs under, "" for a top reply), reply_to (the pid it answers, "" for a top reply), imgs,
 * anonymous, create_time; "deleted" 1 hides it like a removed row.
 * "post_likes" {post_id, userid}, "reply_likes" {reply_id, userid}, "collections" {post_id, userid},
 * "post_votes" {post_id, userid, vote 1 agree / 2 disagree}, "reports" {kind (thread, post = a reply,
 * user, group, hearthole_post), target (its id), userid, type (the reason)}, "clicks" {kind (banner,
 * advertise, group), target, userid},
 * "cities" {name, code}. Lists page by "track" (the offset) and answer "hasMore".
 */
public class FeedArea implements StubServer.Area {

    static final int PAGE = 10;
    /** The streams that hold every category: newest, hot and headline. */
    static final String NEWEST = "102", HOT = "103", HEADLINE = "121";
    /** rets: the post or reply is gone; collected already; reported already; the topic is gone; a heart hole article is gone; voted for one side already. */
    static final int RET_GONE = 17, RET_COLLECTED = 19, RET_REPORTED = 38, RET_TOPIC_GONE = 65, RET_ARTICLE_GONE = 124,
            RET_VOTED_AGREE = 180, RET_VOTED_DISAGREE = 181;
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
                    sortBy(rows, post -> likes(post) + replyCount(post));
                } else if (fid.equals(HEADLINE)) {
                    sortBy(rows, post -> post.optLong("views"));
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
                return addMine("post_likes", "post_id", post.getString("id"), user, 0);
            }
        });

        server.on("/mobi/v6/vote/cast.json", new OnPost(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject post, JSONObject user) throws Exception {
                String vote = r.param("vote", "");
                if (post.optInt("type") != 4) {
                    return StubServer.error(RET_GONE, "not a vote");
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
                return addMine("collections", "post_id", post.getString("id"), user, RET_COLLECTED);
            }
        });

        server.on("/mobi/v1/collect/thread_del.json", removesMine("collections", "post_id", "tid"));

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
                    sortBy(best, reply -> store.find("reply_likes", "reply_id", reply.optString("id")).size());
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
                replyNotices(store, post, reply, answered);
                return StubServer.ok(new JSONObject().put("coin", 0).put("post", replyJson(reply, post)));
            }
        });

        server.on("/mobi/v8/stream/post_vote_good.json", new OnRow(true, "replies", "pid", RET_GONE) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject reply, JSONObject user) throws Exception {
                return addMine("reply_likes", "reply_id", reply.getString("id"), user, 0);
            }
        });

        registerHeartHole(server);
        registerTopics(server);
        registerPublishing(server);

        server.on("/mobi/v1/stream/report_thread.json", reports("thread", "posts", "tid"));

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

        server.on("/mobi/v6/group/report_group.json", reports("group", "groups", "groupId"));
        server.on("/mobi/v6/banner/click_report.json", counts("banner", "id"));
        server.on("/mobi/v6/advertise/advertise_click.json", counts("advertise", "advertiseId"));
        server.on("/mobi/v6/group/recommend_click.json", counts("group", "groupId"));

        server.on("/mobi/v3/home/report_user.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject reported = store.get("users", r.param("uid"));
                return reported == null ? StubServer.error(StubServer.RET_BAD_PARAM, "no such user")
                        : report("user", reported.getString("id"), r, user);
            }
        });
    }

    // ---- publishing a post ----------------------------------------------------------------------

    /** The list type of each publishing type (2 text, 3 vote, 4 photo, 5 video, 6 article). */
    static final int[] LIST_TYPE = {2, 2, 2, 4, 5, 6, 7};

    /**
     * validate_threads_add checks a post's content and reserves its id ("post_checks" {userid});
     * threads_add keeps the post under that id, in the topic its title names, with the pictures of
     * imagesInfo (their sticker ids turned into the publishing part's "stickers" rows), a video's
     * file, a vote's two choices and the place.
     */
    void registerPublishing(StubServer server) {
        server.on("/mobi/v3/stream/validate_threads_add.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                if (r.param("content", "").trim().isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "content missing");
                }
                JSONObject check = store.insert("post_checks", new JSONObject().put("userid", user.getString("userid")));
                return StubServer.ok(new JSONObject().put("tid", check.getString("id")));
            }
        });

        server.on("/mobi/v6/stream/threads_add.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONArray imgs = images(r.param("imagesInfo"));
                if (r.param("content", "").trim().isEmpty() && imgs.length() == 0) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "content missing");
                }
                for (int i = 0; i < imgs.length(); i++) {
                    JSONObject img = imgs.getJSONObject(i);
                    img.put("sticker", PublishArea.stickers(store, img.optJSONArray("sticker")));
                }
                int type = r.intParam("type", imgs.length() > 0 ? 4 : 2);
                JSONObject topic = store.first("topics", "title", r.param("title", ""));
                JSONObject post = new JSONObject().put("userid", user.getString("userid"))
                        .put("type", LIST_TYPE[Math.max(0, Math.min(LIST_TYPE.length - 1, type))])
                        .put("content", r.param("content", "")).put("fid", r.param("classid", ""))
                        .put("anonymous", "1".equals(r.param("isanonymous")) ? 1 : 0).put("imgs", imgs)
                        .put("topic_id", topic == null ? "" : topic.getString("id"));
                for (String key : new String[] {"agree", "disagree", "city", "addr", "lat", "lng", "at", "stickerId"}) {
                    if (r.param(key) != null) {
                        post.put(key, r.param(key));
                    }
                }
                if (r.param("video") != null) {
                    JSONObject video = new JSONObject(r.param("video"));
                    post.put("video", new JSONObject().put("resource", video.optString("filename"))
                            .put("rotate", r.intParam("rotate", 0)).put("width", video.optInt("width"))
                            .put("height", video.optInt("height")).put("duration", video.optInt("duration")));
                }
                JSONObject check = store.get("post_checks", r.param("tid"));
                if (check != null && check.optString("userid").equals(user.getString("userid"))) {
                    store.remove("post_checks", check.getString("id"));
                    post.put("id", check.getString("id"));
                }
                return StubServer.ok(new JSONObject().put("coin", 0).put("thread", postJson(addPost(post), user)));
            }
        });
    }

    // ---- topics one follows --------------------------------------------------------------------

    /**
     * Topics as the feed's pages show them: the topics part's "topics" rows, followed through
     * "topic_focus" {topic_id, userid}; their posts are the "posts" with that topic_id. Friends'
     * news reads the "me" part's "friends" {userid, friend_id}.
     */
    void registerTopics(StubServer server) {
        server.on("/mobi/v6/my/topic_feed.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, final JSONObject user) throws Exception {
                final long today = System.currentTimeMillis() / 1000 - 24 * 3600;
                return page(focused(user, true), r, topic -> {
                    int fresh = 0;
                    for (JSONObject post : topicPosts(topic)) {
                        fresh += post.optLong("create_time") > today ? 1 : 0;
                    }
                    return new JSONObject().put("count", fresh).put("isNewVote", 0).put("topic", topicJson(topic, user));
                });
            }
        });

        server.on("/mobi/v6/recommend/topic_guess_you_like.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, final JSONObject user) throws Exception {
                // track is a place in the list of all topics, newest first, an order that a follow doesn't
                // change; past the end it goes on from the start, so each batch shows unfollowed ones while any remain
                List<JSONObject> all = newestFirst(store.list("topics"));
                int num = r.intParam("num", PAGE), track = Math.max(0, r.intParam("track", 0));
                JSONArray data = new JSONArray();
                boolean more = false;
                for (int n = 0, i = track; n < all.size() && !more; n++, i++) {
                    JSONObject topic = all.get(i % all.size());
                    if (has("topic_focus", "topic_id", topic.getString("id"), user.getString("userid"))) {
                        continue;
                    }
                    more = data.length() == num;
                    if (!more) {
                        data.put(topicJson(topic, user));
                        track = (i + 1) % all.size();
                    }
                }
                return StubServer.ok(data).put("track", String.valueOf(track)).put("hasMore", more ? 1 : 0);
            }
        });

        server.on("/mobi/v3/topic/focus_add.json", new OnRow(true, "topics", "id", RET_TOPIC_GONE) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject topic, JSONObject user) throws Exception {
                return addMine("topic_focus", "topic_id", topic.getString("id"), user, 0);
            }
        });
        server.on("/mobi/v3/my/topic_focus_del.json", removesMine("topic_focus", "topic_id", "id"));

        server.on("/mobi/v9/my/friends_feeds.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, final JSONObject user) throws Exception {
                List<JSONObject> news = new ArrayList<JSONObject>();
                for (JSONObject friend : store.find("friends", "userid", user.getString("userid"))) {
                    String uid = friend.optString("friend_id");
                    for (JSONObject post : store.find("posts", "userid", uid)) {
                        if (post.optInt("deleted") == 0 && post.optInt("anonymous") == 0) {
                            news.add(new JSONObject().put("type", 0).put("userid", uid).put("post", post)
                                    .put("create_time", post.optLong("create_time")));
                        }
                    }
                    for (JSONObject reply : store.find("replies", "userid", uid)) {
                        JSONObject post = store.get("posts", reply.optString("post_id"));
                        if (reply.optInt("deleted") == 0 && reply.optInt("anonymous") == 0 && post != null && post.optInt("deleted") == 0) {
                            news.add(new JSONObject().put("type", 4).put("userid", uid).put("post", post)
                                    .put("create_time", reply.optLong("create_time")));
                        }
                    }
                }
                sortBy(news, one -> one.optLong("create_time"));
                if (r.param("track", "").isEmpty()) {
                    // the news up to now seen (mc/list counts the friends' news after it)
                    store.update("users", user.getString("userid"),
                            new JSONObject().put("friends_feed_seen", System.currentTimeMillis() / 1000));
                }
                return page(news, r, one -> new JSONObject().put("type", one.getInt("type"))
                        .put("user", authorJson(store.get("users", one.getString("userid")), "userid", "username", "usericon")
                                .put("isBusiness", 0).put("isSeller", 0))
                        .put("object", postJson(one.getJSONObject("post"), user)).put("dateline", one.getLong("create_time")));
            }
        });
    }

    /** The topics the user follows (or, with follows false, those she doesn't), newest first. */
    List<JSONObject> focused(JSONObject user, boolean follows) throws Exception {
        List<JSONObject> topics = new ArrayList<JSONObject>();
        for (JSONObject topic : newestFirst(store.list("topics"))) {
            if (has("topic_focus", "topic_id", topic.getString("id"), user.getString("userid")) == follows) {
                topics.add(topic);
            }
        }
        return topics;
    }

    List<JSONObject> topicPosts(JSONObject topic) {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        for (JSONObject post : store.find("posts", "topic_id", topic.optString("id"))) {
            if (post.optInt("deleted") == 0) {
                posts.add(post);
            }
        }
        return posts;
    }

    /** A topic as CommonItemParser.parseTopic reads it. */
    JSONObject topicJson(JSONObject topic, JSONObject viewer) throws Exception {
        String id = topic.getString("id");
        JSONObject json = new JSONObject().put("tid", id).put("type", 1).put("content", topic.optString("content"))
                .put("timestamp", topic.optLong("create_time"))
                .put("my", new JSONObject().put("isFocused", has("topic_focus", "topic_id", id, viewer.getString("userid")) ? 1 : 0)
                        .put("isOwned", viewer.getString("userid").equals(topic.optString("userid")) ? 1 : 0))
                .put("extra", new JSONObject().put("topic", topic.optString("title")).put("img", topic.optString("img"))
                        .put("follows", topicPosts(topic).size()).put("focuses", store.find("topic_focus", "topic_id", id).size())
                        .put("heats", topic.optLong("heats")).put("checkStatus", topic.optInt("check_status", 1)));
        JSONObject owner = store.get("users", topic.optString("userid", null));
        if (owner != null) {
            json.put("author", authorJson(owner, "id", "nickname", "icon"));
        }
        return json;
    }

    // ---- heart hole ---------------------------------------------------------------------------

    /**
     * The heart hole: "hearthole_articles" {id, title, desc, img, label, category, from, fromurl,
     * urltype, shareImg, pin (1 first), read, content: [{type 0 text / 1 picture, detail, link,
     * linkType, width, height}]}, "hearthole_replies" {id, article_id, userid, content, anonymous,
     * deleted}, "hearthole_reply_likes" {reply_id, userid}, "hearthole_collects" {article_id, userid};
     * its reports are kind "hearthole_post" in "reports".
     */
    void registerHeartHole(StubServer server) {
        server.on("/mobi/v6/hearthole/article_list.json", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                List<JSONObject> articles = newestFirst(store.list("hearthole_articles"));
                sortBy(articles, article -> article.optInt("pin"));
                return page(articles, r, article -> new JSONObject().put("type", 3).put("id", article.getString("id"))
                        .put("img", article.optString("img")).put("title", article.optString("title"))
                        .put("desc", article.optString("desc")).put("label", article.optString("label"))
                        .put("read", String.valueOf(article.optInt("read"))).put("category", article.optString("category"))
                        .put("ispin", String.valueOf(article.optInt("pin"))));
            }
        });

        StubServer.Handler detail = new OnArticle(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject article, JSONObject user) throws Exception {
                article = store.update("hearthole_articles", article.getString("id"), new JSONObject().put("read", article.optInt("read") + 1));
                JSONArray content = new JSONArray();
                JSONArray blocks = article.optJSONArray("content");
                for (int i = 0; blocks != null && i < blocks.length(); i++) {
                    JSONObject block = blocks.getJSONObject(i);
                    if (block.optInt("type") == 1) {
                        block.put("ratio", block.optDouble("height") / block.optDouble("width", 1));
                    }
                    content.put(block);
                }
                boolean collected = user != null && has("hearthole_collects", "article_id", article.getString("id"), user.getString("userid"));
                return StubServer.ok(new JSONObject().put("title", article.optString("title"))
                        .put("read", String.valueOf(article.optInt("read"))).put("from", article.optString("from"))
                        .put("fromurl", article.optString("fromurl")).put("urltype", article.optString("urltype"))
                        .put("category", article.optString("category")).put("iscollect", collected ? "1" : "0")
                        .put("shareImg", article.optString("shareImg")).put("postCount", heartReplies(article).size())
                        .put("content", content));
            }
        };
        server.on("/mobi/v7/hearthole/article_detail.json", detail);
        server.on("/mobi/v6/hearthole/article_detail.json", detail);

        server.on("/mobi/v7/hearthole/article_post_list.json", new OnArticle(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject article, JSONObject user) throws Exception {
                List<JSONObject> replies = newestFirst(heartReplies(article));
                JSONObject reply = page(replies, r, FeedArea.this::heartReplyJson);
                JSONObject data = new JSONObject().put("post", reply.getJSONArray("data"));
                if (r.param("track", "").isEmpty()) {
                    List<JSONObject> best = new ArrayList<JSONObject>();
                    for (JSONObject one : replies) {
                        if (store.find("hearthole_reply_likes", "reply_id", one.getString("id")).size() >= BEST_LIKES) {
                            best.add(one);
                        }
                    }
                    sortBy(best, one -> store.find("hearthole_reply_likes", "reply_id", one.optString("id")).size());
                    JSONArray goodPost = new JSONArray();
                    for (JSONObject one : best.subList(0, Math.min(3, best.size()))) {
                        goodPost.put(heartReplyJson(one));
                    }
                    data.put("goodPost", goodPost);
                }
                return reply.put("data", data).put("total", replies.size());
            }
        });

        server.on("/mobi/v6/hearthole/article_post_list.json", new OnArticle(false) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject article, JSONObject user) throws Exception {
                // oldest first: the page appends a new reply at the end once every page is in
                List<JSONObject> replies = heartReplies(article);
                String before = r.param("beforeid", "");
                JSONArray data = new JSONArray();
                boolean after = before.isEmpty();
                for (JSONObject reply : replies) {
                    if (after && data.length() < PAGE) {
                        JSONObject json = new JSONObject().put("pid", reply.getString("id")).put("content", reply.optString("content"))
                                .put("dateline", dateline(reply))
                                .put("userid", reply.optInt("anonymous") == 1 ? "" : reply.optString("userid")).put("userlevel", 1);
                        JSONObject author = store.get("users", reply.optString("userid"));
                        if (reply.optInt("anonymous") == 0 && author != null) {
                            json.put("userinfo", new JSONObject().put("name", author.optString("nickname")).put("icon", author.optString("avatar")));
                        }
                        data.put(json);
                    }
                    after |= reply.getString("id").equals(before);
                }
                return StubServer.ok(data).put("total", replies.size());
            }
        });

        StubServer.Handler add = new OnArticle(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject article, JSONObject user) throws Exception {
                if (r.param("content", "").trim().isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "content missing");
                }
                JSONObject reply = store.insert("hearthole_replies", new JSONObject().put("article_id", article.getString("id"))
                        .put("userid", user.getString("userid")).put("content", r.param("content"))
                        .put("anonymous", "1".equals(r.param("isanonymous")) ? 1 : 0));
                return StubServer.okFlat(new JSONObject().put("pid", reply.getString("id")).put("timestamp", reply.optLong("create_time"))
                        .put("dateline", dateline(reply)));
            }
        };
        server.on("/mobi/v7/hearthole/article_post_add.json", add);
        server.on("/mobi/v6/hearthole/article_post_add.json", add);

        server.on("/mobi/v7/hearthole/article_post_vote_good.json", new OnRow(true, "hearthole_replies", "pid", RET_GONE) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject reply, JSONObject user) throws Exception {
                return addMine("hearthole_reply_likes", "reply_id", reply.getString("id"), user, 0);
            }
        });

        server.on("/mobi/v6/hearthole/article_post_del.json", new OnRow(true, "hearthole_replies", "pid", RET_GONE) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject reply, JSONObject user) throws Exception {
                if (!reply.optString("article_id").equals(r.param("aid"))
                        || !reply.optString("userid").equals(user.getString("userid"))) {
                    return StubServer.error(RET_GONE, "no such reply of yours");
                }
                store.update("hearthole_replies", reply.getString("id"), new JSONObject().put("deleted", 1));
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/hearthole/report_post.json", reports("hearthole_post", "hearthole_replies", "pid"));

        server.on("/mobi/v6/hearthole/article_collect_add.json", new OnArticle(true) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject article, JSONObject user) throws Exception {
                return addMine("hearthole_collects", "article_id", article.getString("id"), user, RET_COLLECTED);
            }
        });

        server.on("/mobi/v6/hearthole/article_collect_del.json", removesMine("hearthole_collects", "article_id", "id"));
    }

    /** Answers for the heart hole article named by "id" (see OnRow). */
    abstract class OnArticle extends OnRow {
        OnArticle(boolean signedIn) {
            super(signedIn, "hearthole_articles", "id", RET_ARTICLE_GONE);
        }
    }

    static String dateline(JSONObject row) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(row.optLong("create_time") * 1000));
    }

    /** The replies of an article that stand, oldest first. */
    List<JSONObject> heartReplies(JSONObject article) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject reply : store.find("hearthole_replies", "article_id", article.optString("id"))) {
            if (reply.optInt("deleted") == 0) {
                rows.add(reply);
            }
        }
        return rows;
    }

    /** A heart hole reply as HeartReplyItemEntity reads it; an anonymous one has no author. */
    JSONObject heartReplyJson(JSONObject reply) throws Exception {
        JSONObject json = new JSONObject().put("pid", reply.getString("id")).put("content", reply.optString("content"))
                .put("timestamp", reply.optLong("create_time"))
                .put("good", store.find("hearthole_reply_likes", "reply_id", reply.getString("id")).size());
        JSONObject author = store.get("users", reply.optString("userid"));
        if (reply.optInt("anonymous") == 0 && author != null) {
            json.put("author", authorJson(author, "userid", "username", "usericon"));
        }
        return json;
    }

    /** A handler that keeps a click on the kind of thing (a banner, an advert, a group) that param names. */
    StubServer.Handler counts(final String kind, final String param) {
        return new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                if (r.param(param, "").isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, param + " missing");
                }
                JSONObject user = r.user();
                store.insert("clicks", new JSONObject().put("kind", kind).put("target", r.param(param))
                        .put("userid", user == null ? "" : user.getString("userid")));
                return StubServer.ok();
            }
        };
    }

    /** A handler that reports, as kind, the row of table that param names. */
    StubServer.Handler reports(final String kind, String table, String param) {
        return new OnRow(true, table, param, RET_GONE) {
            @Override
            JSONObject handle(StubServer.Request r, JSONObject row, JSONObject user) throws Exception {
                return report(kind, row.getString("id"), r, user);
            }
        };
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

    /**
     * Answers for the row of table that the request's param names, if it stands (its "deleted" is
     * not 1): a request without param is bad, one naming a row gone gets the gone ret.
     */
    abstract class OnRow implements StubServer.Handler {
        private final boolean signedIn;
        private final String table, param;
        private final int gone;

        OnRow(boolean signedIn, String table, String param, int gone) {
            this.signedIn = signedIn;
            this.table = table;
            this.param = param;
            this.gone = gone;
        }

        @Override
        public JSONObject handle(StubServer.Request r) throws Exception {
            JSONObject user = r.user();
            if (signedIn && user == null) {
                return StubServer.error(StubServer.RET_NOT_SIGNED_IN, "not signed in");
            }
            if (r.param(param, "").isEmpty()) {
                return StubServer.error(StubServer.RET_BAD_PARAM, param + " missing");
            }
            JSONObject row = store.get(table, r.param(param));
            return row == null || row.optInt("deleted") == 1 ? StubServer.error(gone, "gone") : handle(r, row, user);
        }

        abstract JSONObject handle(StubServer.Request r, JSONObject row, JSONObject user) throws Exception;
    }

    /** Answers for the post named by "tid" (see OnRow). */
    abstract class OnPost extends OnRow {
        OnPost(boolean signedIn) {
            super(signedIn, "posts", "tid", RET_GONE);
        }
    }

    /** Rows oldest first turned newest first. */
    static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> copy = new ArrayList<JSONObject>(rows);
        Collections.reverse(copy);
        return copy;
    }

    /** Adds {key: id, userid} to table unless the user has such a row already, which gets ret (0 is ok). */
    JSONObject addMine(String table, String key, String id, JSONObject user, int ret) throws Exception {
        if (has(table, key, id, user.getString("userid"))) {
            return ret == 0 ? StubServer.ok() : StubServer.error(ret, "there already");
        }
        store.insert(table, new JSONObject().put(key, id).put("userid", user.getString("userid")));
        return StubServer.ok();
    }

    /** A handler that removes the signed-in user's rows of table whose key is the request's param. */
    StubServer.Handler removesMine(final String table, final String key, final String param) {
        return new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                for (JSONObject row : store.find(table, key, r.param(param, ""))) {
                    if (row.optString("userid").equals(user.getString("userid"))) {
                        store.remove(table, row.getString("id"));
                    }
                }
                return StubServer.ok();
            }
        };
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
        final JSONObject viewer = r.user();
        return page(rows, r, post -> postJson(post, viewer));
    }

    interface Item {
        JSONObject of(JSONObject row) throws Exception;
    }

    /** The page of rows that "track" (an offset) starts, each as item makes it: data, track, hasMore. */
    static JSONObject page(List<JSONObject> rows, StubServer.Request r, Item item) throws Exception {
        int from = Math.max(0, Math.min(rows.size(), (int) parse(r.param("track", "0"), 0)));
        int to = Math.min(rows.size(), from + PAGE);
        JSONArray data = new JSONArray();
        for (JSONObject row : rows.subList(from, to)) {
            data.put(item.of(row));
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
            extra.put("vote", vote(store, post));
        }
        json.put("extra", extra);
        if (post.has("video")) {
            json.put("video", post.getJSONObject("video"));
        }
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

    /**
     * The "notices" a reply makes (ChatArea lists them as MsgReplyLogic reads them, type 1): one for
     * the author of the reply it answers (with that reply as "reply") and one for the post's author,
     * none for the replier herself and one for an author of both. An anonymous reply names no sender.
     */
    static void replyNotices(Store store, JSONObject post, JSONObject reply, JSONObject answered) throws Exception {
        String by = reply.optString("userid"), author = post.optString("userid");
        String answeredBy = answered == null ? null : answered.optString("userid");
        if (answeredBy != null && !answeredBy.equals(by)) {
            store.insert("notices", replyNotice(post, reply, answeredBy).put("reply",
                    new JSONObject().put("content", answered.optString("content")).put("deleted", "0")));
        }
        if (!author.equals(by) && !author.equals(answeredBy)) {
            store.insert("notices", replyNotice(post, reply, author));
        }
    }

    private static JSONObject replyNotice(JSONObject post, JSONObject reply, String to) throws Exception {
        JSONObject notice = new JSONObject().put("to_userid", to).put("type", 1).put("tid", post.getString("id"))
                .put("pid", reply.getString("id")).put("subject", post.optString("content"))
                .put("content", reply.optString("content"))
                .put("thread", new JSONObject().put("id", post.getString("id")).put("type", post.optInt("type", 2))
                        .put("content", post.optString("content")).put("deleted", "0"));
        return reply.optInt("anonymous") == 1 ? notice : notice.put("from_userid", reply.optString("userid"));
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
                .put("content", "新买的面霜，晒一下")
                .put("imgs", new JSONArray().put(new JSONObject().put("filename", "/post/cream.png")
                        .put("width", 640).put("height", 640)))
                .put("views", 30).put("city", "上海").put("cityCode", "310100").put("lat", 31.23).put("lng", 121.47)
                .put("create_time", now - 2400));
        store.insert("replies", new JSONObject().put("post_id", photo.getString("id")).put("userid", lily.getString("userid"))
                .put("content", "看起来很好用！").put("parent_id", "").put("reply_to", "").put("create_time", now - 1800));
        JSONObject article = store.insert("hearthole_articles", new JSONObject().put("title", "和闺蜜吵架以后")
                .put("desc", "一段友谊里最难的一次和好").put("img", "/hearthole/quarrel.png").put("label", "情感")
                .put("category", "情感").put("from", "蜜悦读").put("fromurl", "").put("urltype", "0").put("read", 20)
                .put("content", new JSONArray().put(new JSONObject().put("type", 0).put("detail", "那天我们因为一件小事吵得很凶。"))
                        .put(new JSONObject().put("type", 1).put("detail", "/hearthole/quarrel.png").put("link", "")
                                .put("linkType", "0").put("width", 640).put("height", 480))
                        .put(new JSONObject().put("type", 0).put("detail", "第二天她先发来了消息。")))
                .put("create_time", now - 7200));
        store.insert("hearthole_replies", new JSONObject().put("article_id", article.getString("id"))
                .put("userid", zi.getString("userid")).put("content", "我也有过这样的经历").put("anonymous", 1)
                .put("create_time", now - 3000));
        addPost(new JSONObject().put("userid", lily.getString("userid")).put("type", 4).put("fid", "3")
                .put("content", "周末去爬山还是去看电影？").put("agree", "爬山").put("disagree", "看电影").put("views", 5)
                .put("create_time", now - 1200));
        addPost(new JSONObject().put("userid", zi.getString("userid")).put("type", 2).put("fid", "1")
                .put("business", 1).put("content", "闺蜜小店上新：手工香皂").put("views", 3)
                .put("create_time", now - 600));
    }

    /** A vote post's counts and its two choices, as extra "vote" carries them. */
    static JSONObject vote(Store store, JSONObject post) throws Exception {
        int agree = 0, disagree = 0;
        for (JSONObject vote : store.find("post_votes", "post_id", post.getString("id"))) {
            agree += vote.optInt("vote") == 1 ? 1 : 0;
            disagree += vote.optInt("vote") == 2 ? 1 : 0;
        }
        return new JSONObject().put("agree", agree).put("disagree", disagree)
                .put("agreeTips", post.optString("agree")).put("disagreeTips", post.optString("disagree"));
    }
}
