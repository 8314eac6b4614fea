// Stand-in for the app's backend: the in-memory store behind StubServer. It keeps what the app
// posts (users, posts, replies, likes, topics, groups, messages, records, orders ...) as JSON rows
// in named tables, plus the config sections, the phone codes and the uploaded files.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/** Rows handed out are copies; changes go through insert/update/remove. All methods are thread-safe. */
public final class Store {

    private final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
    private final Map<Integer, JSONObject> configSections = new HashMap<Integer, JSONObject>();
    private final Map<String, String> phoneCodes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Random random = new Random();
    private long nextId = 10001;
    private byte[] placeholder;

    Store() {
    }

    // ---- tables -------------------------------------------------------------------------------

    /** Adds a row; gives it an "id" (unless it has one) and a "create_time" in seconds. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        JSONObject copy = copy(row);
        try {
            if (!copy.has("id")) {
                copy.put("id", String.valueOf(nextId++));
            }
            if (!copy.has("create_time")) {
                copy.put("create_time", System.currentTimeMillis() / 1000);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        table(table).put(copy.optString("id"), copy);
        return copy(copy);
    }

    public synchronized JSONObject get(String table, String id) {
        JSONObject row = id == null ? null : table(table).get(id);
        return row == null ? null : copy(row);
    }

    /** All rows of a table, oldest first. */
    public synchronized List<JSONObject> list(String table) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : table(table).values()) {
            rows.add(copy(row));
        }
        return rows;
    }

    /** Rows whose field key reads as value. */
    public synchronized List<JSONObject> find(String table, String key, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : table(table).values()) {
            if (row.has(key) && row.optString(key).equals(value)) {
                rows.add(copy(row));
            }
        }
        return rows;
    }

    public synchronized JSONObject first(String table, String key, String value) {
        List<JSONObject> rows = find(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Puts the given fields into row id; returns the updated row, or null if there is none. */
    public synchronized JSONObject update(String table, String id, JSONObject fields) {
        JSONObject row = id == null ? null : table(table).get(id);
        if (row == null) {
            return null;
        }
        try {
            for (Iterator<String> it = fields.keys(); it.hasNext();) {
                String key = it.next();
                row.put(key, fields.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return copy(row);
    }

    public synchronized boolean remove(String table, String id) {
        return id != null && table(table).remove(id) != null;
    }

    private Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<String, JSONObject>();
            tables.put(name, table);
        }
        return table;
    }

    private static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users --------------------------------------------------------------------------------

    /** Adds a user to table "users": its id is also its "userid", and it gets an auth and a pauth. */
    public synchronized JSONObject addUser(JSONObject fields) {
        JSONObject user = copy(fields);
        try {
            String id = String.valueOf(nextId++);
            user.put("id", id);
            user.put("userid", id);
            user.put("auth", token());
            user.put("pauth", token());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return insert("users", user);
    }

    public synchronized JSONObject userByAuth(String auth) {
        return auth == null || auth.isEmpty() ? null : first("users", "auth", auth);
    }

    private String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(nextId++);
    }

    // ---- config -------------------------------------------------------------------------------

    /** Puts key into the config section of one bit of the "type" mask of config/latest.json. */
    public synchronized void putConfig(int bit, String key, Object value) {
        JSONObject section = configSections.get(bit);
        if (section == null) {
            section = new JSONObject();
            configSections.put(bit, section);
        }
        try {
            section.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sections of every bit set in type, merged into one object. */
    public synchronized JSONObject config(int type) {
        JSONObject merged = new JSONObject();
        try {
            for (Map.Entry<Integer, JSONObject> entry : configSections.entrySet()) {
                if ((type & entry.getKey()) != 0) {
                    JSONObject section = copy(entry.getValue());
                    for (Iterator<String> it = section.keys(); it.hasNext();) {
                        String key = it.next();
                        merged.put(key, section.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return merged;
    }

    // ---- plain values (splash entry, maintenance switch ...) ----------------------------------

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object value(String key) {
        return values.get(key);
    }

    // ---- phone codes --------------------------------------------------------------------------

    /** Makes a new 6-digit code for phone (the stand-in for the SMS: it is logged, and tests read it). */
    public synchronized String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        System.out.println("stub server: code for " + phone + " is " + code);
        return code;
    }

    public synchronized String code(String phone) {
        return phoneCodes.get(phone);
    }

    public synchronized boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(phoneCodes.get(phone));
    }

    // ---- files --------------------------------------------------------------------------------

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /**
     * The bytes for an image request: a stored file at that path (size suffixes after "!" are
     * ignored), else a placeholder for any path ending in an image type, else null.
     */
    public synchronized byte[] image(String path) {
        int bang = path.indexOf('!');
        String plain = bang < 0 ? path : path.substring(0, bang);
        if (files.containsKey(plain)) {
            return files.get(plain);
        }
        if (!plain.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
            return null;
        }
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    img.setRGB(x, y, 0xF48FB1);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            placeholder = out.toByteArray();
        }
        return placeholder;
    }
}
