/*
 * Converts a stored entry between its fields and the JSON string kept per key: createFromJson
 * reads it back, getDataMsg writes it out, and exist tells a real entry from an empty one by a
 * non-null value. The times are plain longs that start at 0 and change only through the setters;
 * nothing here reads the clock. The class is package-private, so only the kvstorage package builds
 * or reads these records.
 */
package com.obrabex.apps.guimiquan.common.kvstorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored value with its create, update and touch times (ms), kept as JSON under its key.
 * A MetaData made from the key alone stands for a key with nothing stored (exist() false).
 */
class MetaData {

    private static final String FIELD_VALUE = "value";
    private static final String FIELD_CREATE_TIME = "create_time";
    private static final String FIELD_UPDATE_TIME = "update_time";
    private static final String FIELD_TOUCH_TIME = "touch_time";

    private final String _key;
    private String _value;
    private long _createTime;
    private long _updateTime;
    private long _touchTime;

    public MetaData(String key) {
        _key = key;
    }

    public MetaData(String key, String value) {
        _key = key;
        _value = value;
    }

    /** The entry stored under key, null when the JSON does not parse. */
    public static MetaData createFromJson(String key, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A record without "value" parses with a null value, so exist() reports it as absent.
            MetaData meta = new MetaData(key, object.has(FIELD_VALUE) ? object.getString(FIELD_VALUE) : null);
            // optLong gives 0 when a time is missing or not a number, so records without times
            // still load.
            meta._createTime = object.optLong(FIELD_CREATE_TIME);
            meta._updateTime = object.optLong(FIELD_UPDATE_TIME);
            meta._touchTime = object.optLong(FIELD_TOUCH_TIME);
            return meta;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The JSON to store, null when there is no value. */
    public String getDataMsg() {
        // An entry made from the key alone has no value and yields null, so it is never written as
        // JSON.
        if (_value == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            // For value "v" with times 1, 2 and 3 the result holds "value":"v", "create_time":1,
            // "update_time":2 and "touch_time":3.
            object.put(FIELD_VALUE, _value);
            object.put(FIELD_CREATE_TIME, _createTime);
            object.put(FIELD_UPDATE_TIME, _updateTime);
            object.put(FIELD_TOUCH_TIME, _touchTime);
            return object.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The only presence test; KvStorage.get checks it before refreshing the touch time.
     */
    public boolean exist() {
        return _value != null;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }

    public long getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(long createTime) {
        _createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }

    public long getTouchTime() {
        return _touchTime;
    }

    public void setTouchTime(long touchTime) {
        _touchTime = touchTime;
    }
}
