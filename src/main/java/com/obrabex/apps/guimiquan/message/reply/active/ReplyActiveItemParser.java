/*
 * Builds reply-activity rows from a JSON array, handing each entry's nested thread object to a
 * caller-supplied parser and keeping only rows whose parsed object is a post entity.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActiveItemParser {
    public interface IObjectParser<E> {
        public E parse(JSONObject postObject) throws JSONException;
    }

    public static <E> List<ReplyActiveItemEntity<E>> parseList(JSONArray array,
            IObjectParser<E> iObjectParser) {
        // A null array gives null, not an empty list; an empty array gives an empty list.
        if (array == null) {
            return null;
        }
        List<ReplyActiveItemEntity<E>> list = new ArrayList<ReplyActiveItemEntity<E>>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // A JSONException on one element is logged and skips only that element; null results
            // are skipped too.
            try {
                ReplyActiveItemEntity<E> entity = parse(array.getJSONObject(i),
                        iObjectParser);
                if (entity != null) {
                    list.add(entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static <E> ReplyActiveItemEntity<E> parse(JSONObject jsonObject,
            IObjectParser<E> iObjectParser) throws JSONException {
        // id and content default to empty strings when absent, but dateline and thread are
        // required and throw JSONException if missing.
        String id = "";
        if (jsonObject.has("id")) {
            id = jsonObject.getString("id");
        }
        String content = "";
        if (jsonObject.has("content")) {
            content = jsonObject.getString("content");
        }
        long dateline = jsonObject.getLong("dateline");
        List<String> userIcons = null;
        // Without a users key the icon list stays null; with one, every entry must carry an icon
        // string, or the whole row fails.
        if (jsonObject.has("users")) {
            userIcons = new ArrayList<String>();
            JSONArray usersArray = jsonObject.getJSONArray("users");
            int userSize = usersArray.length();

            for (int i = 0; i < userSize; i++) {
                userIcons.add(usersArray.getJSONObject(i)
                        .getString("icon"));
            }
        }

        // The caller's parser decides the passive object's concrete type; a null result drops the
        // row.
        E passiveObject = iObjectParser.parse(jsonObject
                .getJSONObject("thread"));
        if (passiveObject == null) {
            return null;
        }
        
        // Only PostItemBaseEntity instances are kept; any other type returns null, so parseList
        // drops the row.
        if (!(passiveObject instanceof PostItemBaseEntity)) {
            return null;
        }

        return new ReplyActiveItemEntity<E>(id, dateline, content,
                userIcons, passiveObject);
    }

}
