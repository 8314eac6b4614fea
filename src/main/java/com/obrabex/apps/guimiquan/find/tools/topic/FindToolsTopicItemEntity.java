/*
 * Builds recommended-topic cards from a JSON array. Each element's topic object goes through
 * CommonItemParser.parseTopic, and its post texts are collected in order into a list the entity
 * creates up front, so getPostContents never returns null.
 */
package com.obrabex.apps.guimiquan.find.tools.topic;

import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended topic card: the topic under "topic" and the texts of a few of its posts, each
 * the "content" of one object in "posts", which the card scrolls through.
 */
public class FindToolsTopicItemEntity {
    private TopicItemEntity topicItemEntity;
    private List<String> postContents = new ArrayList<>();

    public static List<FindToolsTopicItemEntity> parseList(JSONArray array) throws JSONException {
        List<FindToolsTopicItemEntity> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            FindToolsTopicItemEntity entity = new FindToolsTopicItemEntity();
            // getJSONObject makes "topic" required: a missing or non-object value throws and stops
            // the whole parse.
            entity.topicItemEntity = CommonItemParser.parseTopic(json.getJSONObject("topic"));
            JSONArray posts = json.optJSONArray("posts");
            // "posts" is optional: a missing array leaves the list empty, and a post without
            // "content" adds an empty string through optString.
            for (int j = 0; posts != null && j < posts.length(); j++) {
                entity.postContents.add(posts.getJSONObject(j).optString("content"));
            }
            list.add(entity);
        }
        return list;
    }

    public TopicItemEntity getTopicItemEntity() {
        return topicItemEntity;
    }

    public List<String> getPostContents() {
        return postContents;
    }
}
