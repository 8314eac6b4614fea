// Stand-in for the app's backend: the publishing paths (upload tokens and the upload host that
// receives the files, the topic picker's lists, the sticker shop and gathers).
package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads: upload_token_get hands out, for each file name ("0.jpg" ...), a key and a token in the
 * upload host's form ("access key:signature:policy", the policy naming "bucket:key" and a deadline,
 * signed with this stand-in's secret). The app's upload SDK posts each file as a form (key, token,
 * crc32, file) to the root of its upload host, which in the custom-host environment is this server;
 * the file is checked against its token and crc, kept at "/" + key (so the CDN serves it) and
 * described in the reply as the lists describe a post's images (filename, width, height, size,
 * isGif, isLong, ext; a video's width, height and duration in ms, from its mp4 header); those replies are what the app then sends as imagesInfo, each with the ids
 * of the stickers put on that picture ("sticker"), which {@link #stickers} turns into the objects
 * the lists read.
 *
 * Stickers: table "stickers" {id, name, detail, about, img, bgImg, label, leftTime, getWay (0 free,
 * 1 got by sharing, 2 by an activity), level, status (1 on sale, 2 taken down), cate (1 word,
 * 2 emoji, 3 decoration), recommend (1: in the editor's strip), link, shortId, gatherId};
 * "sticker_owned" {sticker_id, userid}; "sticker_uses" {sticker_id, userid}. A gather lists the
 * pictures of "posts" (FeedArea's table: imgs, userid) that carry a sticker. Topics are
 * LoginArea's table "topics"; a user's recently used ones are those of the user's posts.
 */
public class PublishArea implements StubServer.Area {

    private static final String ACCESS_KEY = "stand-in";
    private static final String BUCKET = "gmq";
    private static final byte[] SECRET = "publish-area-secret".getBytes(StandardCharsets.UTF_8);

    @Override
    public void register(final StubServer server) {
        final Store store = server.store();
        try {
            for (Object[] t : new Object[][] {{"1", "小花", 0, 1, "3", 1}, {"2", "爱心", 1, 1, "3", 1},
                    {"3", "好开心", 0, 1, "1", 0}, {"4", "皇冠", 0, 2, "2", 0}}) {
                store.insert("stickers", new JSONObject().put("id", t[0]).put("name", t[1]).put("getWay", t[2])
                        .put("status", t[3]).put("cate", t[4]).put("recommend", t[5]).put("level", 0)
                        .put("detail", t[1] + "贴纸").put("about", "").put("label", "").put("leftTime", 0)
                        .put("img", server.url("/sticker/" + t[0] + ".png")).put("bgImg", server.url("/sticker/bg" + t[0] + ".png"))
                        .put("link", "").put("shortId", "s" + t[0]).put("gatherId", "g" + t[0]));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.on("/mobi/v1/qiniu/upload_token_get.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String scope = r.param("scope");
                String names = r.param("filename");
                if (scope == null || scope.isEmpty() || names == null || names.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "scope or filename missing");
                }
                JSONObject data = new JSONObject();
                JSONArray files = new JSONArray(names);
                for (int i = 0; i < files.length(); i++) {
                    String name = files.getString(i);
                    int dot = name.lastIndexOf('.');
                    String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
                    if (!ext.matches("\\.(jpe?g|png|gif|webp|bmp|amr|mp4|mov)")) {
                        return StubServer.error(123, "file type not allowed");
                    }
                    String key = scope + "/" + user.getString("userid") + "/"
                            + Long.toHexString(System.nanoTime()) + i + ext;
                    data.put(name, new JSONObject().put("key", key).put("token", token(key)));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/", new StubServer.Handler() {
            @Override
            public JSONObject handle(StubServer.Request r) throws Exception {
                String key = r.param("key");
                byte[] file = r.files.get("file");
                if (key == null || file == null || !tokenFits(r.param("token", ""), key)) {
                    return StubServer.error(401, "bad token");
                }
                CRC32 crc = new CRC32();
                crc.update(file);
                String sent = r.param("crc32");
                if (sent != null && !sent.isEmpty() && Long.parseLong(sent) != crc.getValue()) {
                    return StubServer.error(406, "crc32 mismatch");
                }
                store.putFile("/" + key, file);
                String ext = key.substring(key.lastIndexOf('.'));
                JSONObject info = new JSONObject().put("key", key).put("filename", key).put("size", file.length)
                        .put("ext", ext).put("isGif", ".gif".equals(ext));
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
                if (image != null) {
                    info.put("width", image.getWidth()).put("height", image.getHeight())
                            .put("isLong", image.getHeight() > 3 * image.getWidth());
                } else if (ext.matches("\\.(mp4|mov)")) {
                    probeVideo(ByteBuffer.wrap(file), info);
                }
                return info;
            }
        });

        server.on("/mobi/v6/topic/topics_match_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String content = r.param("content");
                if (content == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "content missing");
                }
                JSONArray data = new JSONArray();
                for (JSONObject topic : store.list("topics")) {
                    if (!topic.optString("title").isEmpty() && content.contains(topic.optString("title"))) {
                        data.put(topicJson(store, topic));
                    }
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/my/topic_recently_use_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                List<String> ids = new ArrayList<String>();
                for (JSONObject post : store.find("posts", "userid", user.getString("userid"))) {
                    String id = post.optString("topic_id");
                    if (!id.isEmpty() && store.get("topics", id) != null) {
                        ids.remove(id);
                        ids.add(0, id);
                    }
                }
                int[] page = page(ids.size(), r, Math.max(1, r.intParam("count", 20)));
                JSONArray data = new JSONArray();
                for (String id : ids.subList(page[0], page[1])) {
                    data.put(topicJson(store, store.get("topics", id)));
                }
                return paged(data, page, ids.size());
            }
        });

        server.on("/mobi/v6/sticker/operation_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONArray data = new JSONArray();
                for (JSONObject sticker : store.find("stickers", "recommend", "1")) {
                    data.put(stickerJson(store, sticker, user));
                }
                return StubServer.ok(data);
            }
        });

        server.on("/mobi/v6/sticker/category_list.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String cate = r.param("cate");
                if (cate == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "cate missing");
                }
                List<JSONObject> rows = cate.isEmpty() ? store.list("stickers") : store.find("stickers", "cate", cate);
                int[] page = page(rows.size(), r, 20);
                JSONArray data = new JSONArray();
                for (JSONObject sticker : rows.subList(page[0], page[1])) {
                    data.put(stickerJson(store, sticker, user));
                }
                return paged(data, page, rows.size());
            }
        });

        server.on("/mobi/v6/user/sticker_add.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject sticker = store.get("stickers", r.param("id"));
                if (sticker == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such sticker");
                }
                if (sticker.optInt("status") != 1) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "sticker taken down");
                }
                if (!owns(store, sticker, user)) {
                    store.insert("sticker_owned", new JSONObject().put("sticker_id", sticker.getString("id"))
                            .put("userid", user.getString("userid")));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/sticker/validate_status.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String ids = r.param("ids");
                if (ids == null || ids.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "ids missing");
                }
                JSONArray gone = new JSONArray();
                for (String id : ids.split("\\|")) {
                    JSONObject sticker = store.get("stickers", id);
                    if (sticker == null || sticker.optInt("status") != 1) {
                        gone.put(id);
                    }
                }
                return StubServer.ok(gone);
            }
        });

        server.on("/mobi/v6/sticker/use_report.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String ids = r.param("id");
                if (ids == null || ids.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "id missing");
                }
                for (String id : ids.split("\\|")) {
                    store.insert("sticker_uses", new JSONObject().put("sticker_id", id).put("userid", user.getString("userid")));
                }
                return StubServer.ok();
            }
        });

        server.on("/mobi/v6/sticker/detail.json", new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                JSONObject sticker = store.get("stickers", r.param("id"));
                if (sticker == null) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "no such sticker");
                }
                return StubServer.ok(new JSONObject().put("gatherId", sticker.optString("gatherId"))
                        .put("id", sticker.getString("id")).put("stickerName", sticker.optString("name"))
                        .put("about", sticker.optString("about")).put("stickerImg", sticker.optString("img"))
                        .put("detail", sticker.optString("detail")).put("stickerBgImg", sticker.optString("bgImg"))
                        .put("shortId", sticker.optString("shortId")).put("stickerLink", sticker.optString("link"))
                        .put("img", sticker.optString("img")).put("name", sticker.optString("name"))
                        .put("poster", sticker.optString("bgImg")).put("link", sticker.optString("link"))
                        .put("leftTime", sticker.optLong("leftTime")).put("isOwn", owns(store, sticker, user) ? 1 : 0)
                        .put("level", sticker.optInt("level")).put("getWay", sticker.optInt("getWay"))
                        .put("status", sticker.optInt("status")));
            }
        });

        server.on("/mobi/v7/sticker/gather_list.json", gather(store, false));
        server.on("/mobi/v7/sticker/gather_hot_list.json", gather(store, true));
    }

    /** From and to of the page of size rows that the request's track (an offset) asks for. */
    private static int[] page(int size, StubServer.Request r, int count) {
        int from = Math.min(size, Math.max(0, r.intParam("track", 0)));
        return new int[] {from, Math.min(size, from + count)};
    }

    /** A page's reply: the rows, the next track and hasMore. */
    private static JSONObject paged(JSONArray data, int[] page, int size) throws Exception {
        return StubServer.ok(data).put("track", String.valueOf(page[1])).put("hasMore", page[1] < size ? 1 : 0);
    }

    /** A topic as the topic picker reads it. */
    private static JSONObject topicJson(Store store, JSONObject topic) throws Exception {
        return new JSONObject().put("id", topic.getString("id")).put("img", topic.optString("img"))
                .put("title", topic.optString("title"))
                .put("focuses", store.find("topic_focus", "topic_id", topic.getString("id")).size());
    }

    private static boolean owns(Store store, JSONObject sticker, JSONObject user) throws Exception {
        for (JSONObject own : store.find("sticker_owned", "sticker_id", sticker.getString("id"))) {
            if (own.optString("userid").equals(user.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    /** A sticker as the sticker strip and the sticker house read it, with the user's isOwn and isGather. */
    private static JSONObject stickerJson(Store store, JSONObject sticker, JSONObject user) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : Arrays.asList("id", "name", "detail", "about", "img", "bgImg", "label", "link", "shortId")) {
            json.put(key, sticker.optString(key));
        }
        for (String key : Arrays.asList("leftTime", "getWay", "level", "status")) {
            json.put(key, sticker.optLong(key));
        }
        return json.put("isOwn", owns(store, sticker, user) ? 1 : 0)
                .put("isGather", gatherPictures(store, sticker.getString("id")).isEmpty() ? 0 : 1);
    }

    /**
     * The stickers of one picture as the lists read them ({id, name, gatherId}), from the ids the
     * app sends in a picture's imagesInfo (FeedArea's threads_add uses it too).
     */
    static JSONArray stickers(Store store, JSONArray ids) throws Exception {
        JSONArray stickers = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject sticker = store.get("stickers", ids.optString(i));
            if (sticker != null) {
                stickers.put(new JSONObject().put("id", sticker.getString("id")).put("name", sticker.optString("name"))
                        .put("gatherId", sticker.optString("gatherId")));
            }
        }
        return stickers;
    }

    /** The pictures of standing posts that carry sticker id, newest first: {post, img}. */
    private static List<JSONObject[]> gatherPictures(Store store, String id) throws Exception {
        List<JSONObject[]> pictures = new ArrayList<JSONObject[]>();
        for (JSONObject post : store.list("posts")) {
            JSONArray imgs = post.optJSONArray("imgs");
            for (int i = 0; imgs != null && i < imgs.length() && post.optInt("deleted") == 0; i++) {
                JSONArray stickers = imgs.getJSONObject(i).optJSONArray("sticker");
                for (int j = 0; stickers != null && j < stickers.length(); j++) {
                    JSONObject sticker = stickers.optJSONObject(j);
                    if (id.equals(sticker == null ? stickers.optString(j) : sticker.optString("id"))) {
                        pictures.add(0, new JSONObject[] {post, imgs.getJSONObject(i)});
                        break;
                    }
                }
            }
        }
        return pictures;
    }

    /** A page of a sticker's gather: all its pictures, or the hot ones (most liked posts first). */
    private static StubServer.Handler gather(final Store store, final boolean hot) {
        return new StubServer.SignedIn() {
            @Override
            protected JSONObject handle(StubServer.Request r, JSONObject user) throws Exception {
                String id = r.param("id");
                if (id == null || id.isEmpty()) {
                    return StubServer.error(StubServer.RET_BAD_PARAM, "id missing");
                }
                List<JSONObject[]> all = gatherPictures(store, id);
                List<JSONObject[]> rows = new ArrayList<JSONObject[]>(all);
                if (hot) {
                    Collections.sort(rows, new Comparator<JSONObject[]>() {
                        public int compare(JSONObject[] a, JSONObject[] b) {
                            return store.find("post_likes", "post_id", b[0].optString("id")).size()
                                    - store.find("post_likes", "post_id", a[0].optString("id")).size();
                        }
                    });
                }
                int[] page = page(rows.size(), r, 20);
                JSONArray data = new JSONArray();
                for (JSONObject[] picture : rows.subList(page[0], page[1])) {
                    JSONObject author = store.get("users", picture[0].optString("userid"));
                    JSONObject img = new JSONObject(picture[1].toString());
                    img.put("sticker", stickers(store, ids(img.optJSONArray("sticker"))));
                    data.put(new JSONObject().put("id", picture[0].optString("id")).put("img", img)
                            .put("author", new JSONObject().put("nickname", author == null ? "" : author.optString("nickname"))));
                }
                return paged(data, page, rows.size()).put("total", all.size()).put("hotTotal", all.size());
            }
        };
    }

    /** The ids of a picture's "sticker" array, whether it holds ids or sticker objects. */
    private static JSONArray ids(JSONArray stickers) {
        JSONArray ids = new JSONArray();
        for (int i = 0; stickers != null && i < stickers.length(); i++) {
            JSONObject sticker = stickers.optJSONObject(i);
            ids.put(sticker == null ? stickers.optString(i) : sticker.optString("id"));
        }
        return ids;
    }

    /**
     * Reads a video's size and length from its mp4 boxes: the movie header (mvhd: time scale and
     * duration) and the first track header (tkhd) with a picture size, walking into moov and trak.
     */
    private static void probeVideo(ByteBuffer mp4, JSONObject info) throws Exception {
        while (mp4.remaining() >= 8) {
            int start = mp4.position();
            long size = mp4.getInt() & 0xffffffffL;
            String type = new String(new byte[] {mp4.get(), mp4.get(), mp4.get(), mp4.get()}, StandardCharsets.ISO_8859_1);
            int end = size < 8 ? mp4.limit() : (int) Math.min(mp4.limit(), start + size);
            int version = mp4.remaining() > 0 ? mp4.get(mp4.position()) : 0;
            if (type.equals("moov") || type.equals("trak")) {
                ByteBuffer inner = mp4.duplicate();
                inner.limit(end);
                probeVideo(inner, info);
            } else if (type.equals("mvhd")) {
                long scale = mp4.getInt(start + (version == 1 ? 28 : 20)) & 0xffffffffL;
                long length = version == 1 ? mp4.getLong(start + 32) : mp4.getInt(start + 24) & 0xffffffffL;
                info.put("duration", scale == 0 ? 0 : length * 1000 / scale);
            } else if (type.equals("tkhd") && !info.has("width") && mp4.getInt(end - 8) != 0) {
                info.put("width", mp4.getInt(end - 8) >>> 16).put("height", mp4.getInt(end - 4) >>> 16);
            }
            mp4.position(end);
        }
    }

    /** The upload token for key, valid for an hour: access key, signature of the policy, the policy. */
    private static String token(String key) throws Exception {
        String policy = Base64.getUrlEncoder().encodeToString(new JSONObject().put("scope", BUCKET + ":" + key)
                .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    /** Whether token is one of ours, unexpired, for key. */
    private static boolean tokenFits(String token, String key) throws Exception {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[1].equals(sign(parts[2]))) {
            return false;
        }
        JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        return policy.optString("scope").equals(BUCKET + ":" + key)
                && policy.optLong("deadline") > System.currentTimeMillis() / 1000;
    }

    private static String sign(String policy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
    }
}
