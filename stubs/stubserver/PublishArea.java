// Stand-in for the app's backend: the publishing paths (upload tokens and the upload host that
// receives the files, the topic picker's lists, the sticker shop and gathers).
package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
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
 * isGif, isLong, ext); those replies are what the app then sends as imagesInfo.
 */
public class PublishArea implements StubServer.Area {

    private static final String ACCESS_KEY = "stand-in";
    private static final String BUCKET = "gmq";
    private static final byte[] SECRET = "publish-area-secret".getBytes(StandardCharsets.UTF_8);

    @Override
    public void register(StubServer server) {
        final Store store = server.store();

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
                }
                return info;
            }
        });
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
