/*
 * Turns a reply-detail JSON object into two lists of reply items: the best list from the
 * "goodPost" array and the latest list from "post". Each element of both arrays goes through
 * HeartReplyItemEntity.parse. The results are stored as IHeartReplyItemEntity and exposed through
 * plain getters and setters.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复对象，包括了精选与最新两种类型
 */
public class HeartReplyEntity {
	private List<IHeartReplyItemEntity> bestReplyList = null;
	private List<IHeartReplyItemEntity> latestReplyList = null;

	public List<IHeartReplyItemEntity> getBestReplyList() {
		return bestReplyList;
	}

	public void setBestReplyList(List<IHeartReplyItemEntity> bestReplyList) {
		this.bestReplyList = bestReplyList;
	}

	public List<IHeartReplyItemEntity> getLatestReplyList() {
		return latestReplyList;
	}

	public void setLatestReplyList(List<IHeartReplyItemEntity> latestReplyList) {
		this.latestReplyList = latestReplyList;
	}
	
	/**
	 * If a key is missing, that list stays null rather than empty, so callers must null-check both
	 * getters. An empty array gives an empty list. A non-object element makes getJSONObject throw
	 * JSONException, which aborts the whole parse.
	 */
	public static HeartReplyEntity parse(JSONObject detailObject) throws JSONException {
		HeartReplyEntity replyEntity = new HeartReplyEntity();
		if (detailObject.has("goodPost")) {
			JSONArray jBestList = detailObject.getJSONArray("goodPost");
			List<IHeartReplyItemEntity> bestList = new ArrayList<IHeartReplyItemEntity>();
			int bestLen = jBestList.length();
			for(int index = 0; index < bestLen; index++) {
				JSONObject jBest = jBestList.getJSONObject(index);
				HeartReplyItemEntity bestEntity = HeartReplyItemEntity.parse(jBest);
				// Items whose parse returns null are dropped. A three-element goodPost array with
				// one such entry therefore gives a best list of two.
				if(bestEntity != null) {
					bestList.add(bestEntity);
				}
			}
			replyEntity.setBestReplyList(bestList);
		}
		
		if (detailObject.has("post")) {
			JSONArray jLatestList = detailObject.getJSONArray("post");
			List<IHeartReplyItemEntity> latestList = new ArrayList<IHeartReplyItemEntity>();
			int latestLen = jLatestList.length();
			for(int index = 0; index < latestLen; index++) {
				JSONObject jLatest = jLatestList.getJSONObject(index);
				HeartReplyItemEntity replyItemEntity = HeartReplyItemEntity.parse(jLatest);
				if(replyItemEntity != null) {
					latestList.add(replyItemEntity);
				}
			}
			replyEntity.setLatestReplyList(latestList);
		}
		
		return replyEntity;
	}
}
