/*
 * Static helpers for the "my topics" screens. One opens topic detail for a result. Two others turn
 * server JSON into a MineTopicEntity holding a paging track, a has-more flag, a topic count and a
 * list of MineTopicItemEntity. The two parsers differ only in where each entry's topic fields sit
 * and which keys hold the total count.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicLogic {
	public static void goToTopicDetailActivity(Activity activity, TopicItemEntity entity) {
		Intent intent = new Intent();
		intent.setClass(activity, TopicDetailActivity.class);
		intent.putExtra("topicEntity", entity);
		// The result comes back to the caller's onActivityResult under request code 16406.
		activity.startActivityForResult(intent, 16406);
	}
	
	public static MineTopicEntity parseRecommendTopicEntity(JSONObject jsonObj) throws JSONException {
		// getString and getJSONArray throw JSONException when "track" or "data" is missing, which
		// fails the whole parse. A missing hasMore defaults to 0.
		String track = jsonObj.getString("track");
		int hasMore = jsonObj.optInt("hasMore", 0);
		JSONArray usersArray = jsonObj.getJSONArray("data");
		int topicNum = jsonObj.has("topicFocusNum") ? jsonObj.optInt("topicFocusNum") : 0;
		// topicOwnNum takes precedence over topicFocusNum. {"topicFocusNum":3,"topicOwnNum":7}
		// gives 7, only topicFocusNum gives 3, and neither gives 0.
		topicNum = jsonObj.has("topicOwnNum") ? jsonObj.optInt("topicOwnNum") : topicNum;
		List<MineTopicItemEntity> entityList = new ArrayList<MineTopicItemEntity>();
		for(int i = 0; i < usersArray.length(); ++i) {
			JSONObject topicListJson = usersArray.getJSONObject(i);
			int count = topicListJson.optInt("count", 0);
			boolean isVoteRefresh = (topicListJson.optInt("isNewVote", 0) == 1) ? true : false;
			// In this feed the topic fields are nested under "topic", while count and isNewVote
			// sit on the outer entry.
			JSONObject topicJson = topicListJson.getJSONObject("topic");
			TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(topicJson);
			// Topics with check status 2 are dropped from the list. topicNum still holds the
			// server's count, so it can exceed the list size.
			if(topicItemEntity.getCheckStatus() != 2) {
				MineTopicItemEntity mineTopicItemEntity = new MineTopicItemEntity(topicItemEntity);
				mineTopicItemEntity.setVoteRefresh(isVoteRefresh);
				mineTopicItemEntity.setCount(count);
				entityList.add(mineTopicItemEntity);
			}
		}
		MineTopicEntity entity = new MineTopicEntity(entityList);
		// has-more is true only when the server sends exactly 1.
		entity.setTrack(track, (hasMore == 1 ? true : false));
		entity.setTopicNum(topicNum);
		return entity;
	}
	
	public static MineTopicEntity parseMineTopicEntity(JSONObject jsonObj) throws JSONException {
		String track = jsonObj.getString("track");
		int hasMore = jsonObj.optInt("hasMore", 0);
		JSONArray usersArray = jsonObj.getJSONArray("data");
		// The total comes from totalNum and is 0 when the key is absent.
		int topicNum = jsonObj.has("totalNum") ? jsonObj.optInt("totalNum") : 0;
		List<MineTopicItemEntity> entityList = new ArrayList<MineTopicItemEntity>();
		for(int i = 0; i < usersArray.length(); ++i) {
			JSONObject topicListJson = usersArray.getJSONObject(i);
			int count = topicListJson.optInt("count", 0);
			boolean isVoteRefresh = (topicListJson.optInt("isNewVote", 0) == 1) ? true : false;
			// Here the topic is parsed from the same object that carries count and isNewVote, with
			// no nested "topic" key.
			TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(topicListJson);
			if(topicItemEntity.getCheckStatus() != 2) {
				MineTopicItemEntity mineTopicItemEntity = new MineTopicItemEntity(topicItemEntity);
				mineTopicItemEntity.setVoteRefresh(isVoteRefresh);
				mineTopicItemEntity.setCount(count);
				entityList.add(mineTopicItemEntity);
			}
		}
		MineTopicEntity entity = new MineTopicEntity(entityList);
		entity.setTrack(track, (hasMore == 1 ? true : false));
		entity.setTopicNum(topicNum);
		return entity;
	}
}
