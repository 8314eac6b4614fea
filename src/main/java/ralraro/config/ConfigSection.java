/*
 * Server-sent settings are kept in one ConcurrentHashMap keyed by item name, over a static table
 * of defaults. applyConfig flattens every section into that map, so an item named the same in two
 * sections keeps whichever one the map iteration reaches last. Readers go through get, which falls
 * from the live value to the default and then to the caller's fallback; getLong then coerces
 * Numbers and numeric text.
 */
package ralraro.config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's settings: the values the server's config sections carry (all sections in one key
 * space), over built-in defaults.
 */
public class ConfigSection {

    private static final Map<String, Object> DEFAULTS = new HashMap<String, Object>();

    static {
        // Defaults are boxed Longs so getLong takes the Number path. The products are computed
        // once here: 300000 for NoneTcpRetryInterval and 86400000 for UpdateOptimumIpInterval.
        DEFAULTS.put("ConnectTimeout", 20000L);
        DEFAULTS.put("HandshakeTimeout", 20000L);
        DEFAULTS.put("RequestTimeout", 60000L);
        DEFAULTS.put("TimeoutRetryThreshold", 2L);
        DEFAULTS.put("WakeLockOnRecvLife", 1000L);
        DEFAULTS.put("TcpParallelConnCount", 2L);
        DEFAULTS.put("HttpParallelConnCount", 2L);
        DEFAULTS.put("NoneTcpRetryInterval", 5 * 60 * 1000L);
        DEFAULTS.put("UpdateOptimumIpInterval", 24 * 3600 * 1000L);
        DEFAULTS.put("CdnPort", 80L);
        DEFAULTS.put("TraceSucReportInterval", 10 * 60 * 1000L);
        DEFAULTS.put("TraceFailReportInterval", 60 * 1000L);
        DEFAULTS.put("BindWaitTimeMin", 20 * 1000L);
        DEFAULTS.put("BindWaitTimeMax", 120 * 1000L);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, which is why update skips entries where
     * either is null.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /** Takes every item of every section of a config map (section name -> items). */
    public void applyConfig(Map configMap) {
        if (configMap == null) {
            return;
        }
        for (Object section : configMap.values()) {
            if (section instanceof Map) {
                update((Map) section);
            }
        }
    }

    /** Takes the items of one flat map. */
    public void update(Map items) {
        if (items == null) {
            return;
        }
        for (Object o : items.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getKey() != null && e.getValue() != null) {
                // Keys are stored as String.valueOf of the key, so an Integer key 5 is later read
                // as "5". Later updates overwrite earlier ones, and nothing is ever removed.
                values.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
    }

    public Object get(String key, Object def) {
        Object v = values.get(key);
        if (v == null) {
            v = DEFAULTS.get(key);
        }
        // The caller's def applies only when there is neither a live value nor a default, so
        // get("ConnectTimeout", 5000L) returns 20000L before any config arrives.
        return v == null ? def : v;
    }

    public Object getValue(String key, Object def) {
        return get(key, def);
    }

    public long getLong(String key, long def) {
        Object v = get(key, null);
        if (v instanceof Number) {
            // A fractional Number is truncated by longValue, so 1.9 gives 1.
            return ((Number) v).longValue();
        }
        if (v != null) {
            try {
                // Other values go through toString and trim: " 30000 " gives 30000, while "30s"
                // gives def.
                return Long.parseLong(v.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getValue(String key, long def) {
        return getLong(key, def);
    }

    public long getValue(String key) {
        return getLong(key, 0L);
    }
}
