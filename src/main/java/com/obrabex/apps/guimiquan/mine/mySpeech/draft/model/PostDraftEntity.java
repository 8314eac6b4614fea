/*
 * Holds one post draft: its content as a JSON string whose "body" array holds typed items, plus
 * the topic, the server id, the server timestamps and a version. parse and parseList build
 * entities from the server's list items. getImgList and filterNotExistImgList read or rebuild the
 * "body" array, and getTitle takes the title lazily from the same JSON. The class defines no
 * equals or hashCode, so maps and lists that hold entities compare them by identity.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft.model;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDraftEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String contentJson;
    private String topicName;
    private String topicId;
    private String title;
    private long createTime;//服务器时间，草稿创建时间
    private long modifyTime;//服务器时间，草稿最后一次修改
    /**
     * When editing, this is sent back to the server increased by one (see
     * generateEditDraftParams), and the field itself is not changed.
     */
    private int version;

    public PostDraftEntity(String _id, String _contentJson, String _topicId, String _topicName, long _createTime, long _modifyTime, int _version) {
        id = _id;
        contentJson = _contentJson;
        topicId = _topicId;
        topicName = _topicName;
        createTime = _createTime;
        modifyTime = _modifyTime;
        version = _version;
    }

    /**
     * A createTime of 0 marks a draft that has no server record yet. Uploads use this to choose
     * between the add endpoint and the edit endpoint.
     */
    public boolean isCreated() {
        return createTime != 0;
    }

    public String getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * The title is read from the "title" key of contentJson the first time it is empty. On bad
     * JSON or a missing key, the stack trace is printed and the current value, possibly null, is
     * returned, and the parse is tried again on the next call.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            try {
                JSONObject contentObject = new JSONObject(contentJson);
                title = contentObject.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return title;
    }

    public void setId(String _id) {
        id = _id;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getContentJson() {
        return contentJson;
    }

    /**
     * Called once for each "body" item. The callback decides whether to copy the item into
     * resultLs, and it may throw to abort the whole filter.
     */
    public interface ParseImgListCallback {
        void onGetItem(JSONObject json, JSONArray resultLs) throws JSONException;
    }

    /**
     * Rebuilds "body" from only the items the callback copies, and leaves the other top-level keys
     * as they are. If contentJson is not valid JSON, has no "body" array, or the callback throws,
     * the input string is returned unchanged rather than a partly filtered one.
     */
    public static String filterNotExistImgList(String contentJson, ParseImgListCallback callback) {
        try {
            JSONObject contentObject = new JSONObject(contentJson);
            JSONArray resultLs = new JSONArray();
            JSONArray oldLs = contentObject.getJSONArray("body");
            for (int i = 0; i < oldLs.length(); i++) {
                callback.onGetItem(oldLs.getJSONObject(i), resultLs);
            }
            contentObject.put("body", resultLs);
            return contentObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return contentJson;
        }
    }

    public void setContentJson(String _contentJson) {
        contentJson = _contentJson;
    }

    // 获取出来的路径没有转换成sd路径
    public List<String> getImgList() {
        // Collects the "filename" of each item whose "type" is "img", in body order, so index i is
        // the i-th image item, which is how replacePathWithUrl counts. A JSON error, such as an
        // item with no "type", stops the scan and returns what was collected so far.
        List<String> result = new ArrayList<String>();

        try {
            JSONObject contentObject = new JSONObject(contentJson);
            JSONArray oldLs = contentObject.getJSONArray("body");
            for (int i = 0; i < oldLs.length(); i++) {
                JSONObject object = oldLs.getJSONObject(i);
                if (object.getString("type").equals("img")) {
                    result.add(JsonUtil.getString(object,"filename"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The server's "content" field is itself a JSON-encoded string. It is parsed and
     * re-serialized, so contentJson holds JSON object text. Any missing field throws to the
     * caller, and the title is not read here.
     */
    public static PostDraftEntity parse(JSONObject object) throws JSONException {
        String id = object.getString("id");
        JSONObject feedObj = new JSONObject(object.getString("content"));
        long modifyTime = object.getLong("mtime");
        long createTime = object.getLong("ctime");
        String topicName = object.getString("topicName");
        String topicId = object.getString("topicId");
        int version = object.getInt("version");

        PostDraftEntity postDraftEntity = new PostDraftEntity(
                id, feedObj.toString(), topicId, topicName, createTime, modifyTime, version);
        return postDraftEntity;
    }

    public static List<PostDraftEntity> parseList(JSONArray array) throws JSONException {
        List<PostDraftEntity> result = new ArrayList<PostDraftEntity>();
        // A null or empty array gives an empty list. One malformed item throws and fails the whole
        // list.
        if (array == null || array.length() == 0) {
            return result;
        }
        for (int count = 0; count < array.length(); ++count) {
            PostDraftEntity postDraftEntity = PostDraftEntity.parse(array.getJSONObject(count));
            result.add(postDraftEntity);
        }
        return result;
    }
}
