/*
 * Label value whose fields can only be set at construction or by this class. Static helpers
 * convert it for the server: parse from JSON, write back to JSON, and join several labels into one
 * pipe-separated string, either by id or by name. Parsed labels start as not removable, and the
 * second parser sets the flag on the result.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user label (identity, interest or state): its id and name, and whether the user may delete
 * it (custom state labels).
 */
public class LabelEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private boolean removable;

    public LabelEntity(String id, String name, boolean removable) {
        this.id = id;
        this.name = name;
        this.removable = removable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRemovable() {
        return removable;
    }

    /**
     * A null object gives null.
     */
    public static LabelEntity parseToLabelEntity(JSONObject jsonObj) throws JSONException {
        if (null == jsonObj) {
            return null;
        }
        // getString throws JSONException when id or name is missing, so a partial object never
        // becomes a label.
        return new LabelEntity(jsonObj.getString("id"), jsonObj.getString("name"), false);
    }

    /**
     * Labels the user made himself, which he may delete again.
     */
    public static LabelEntity parseToLabelEntityWithRemovableTrue(JSONObject jsonObj) throws JSONException {
        LabelEntity label = parseToLabelEntity(jsonObj);
        if (null != label) {
            // Set on the field directly, as there is no setter; a null from a null object passes
            // through unchanged.
            label.removable = true;
        }
        return label;
    }

    public static JSONObject parseToJsonObject(LabelEntity label) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // Only id and name are written; removable is dropped, so parsing the result back with
        // parseToLabelEntity gives false.
        jsonObj.put("id", label.id);
        jsonObj.put("name", label.name);
        return jsonObj;
    }

    /**
     * Joins the label ids as "a|b|c", the form the server takes label ids in.
     */
    public static String appendLabelList(List<LabelEntity> labelList) {
        StringBuilder sb = new StringBuilder();
        for (LabelEntity label : labelList) {
            // The separator goes before every id but the first: ids 3, 7 and 9 give 3|7|9, and an
            // empty list gives an empty string.
            if (sb.length() > 0) {
                sb.append("|");
            }
            sb.append(label.id);
        }
        return sb.toString();
    }

    /**
     * State labels may be the user's own, which have no id on the server: they are sent by name,
     * as "a|b|c".
     */
    public static String appendStateLabelList(List<LabelEntity> labelList) {
        StringBuilder sb = new StringBuilder();
        for (LabelEntity label : labelList) {
            if (sb.length() > 0) {
                sb.append("|");
            }
            // Same join as appendLabelList but over names: names A and B give A|B.
            sb.append(label.name);
        }
        return sb.toString();
    }
}
