/*
 * Holds one reply parsed from a JSON object, for use by the list and menu code; only the like
 * count can change after construction.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity;

import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyAuthorEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply of an article: id, text, time in seconds, like count and author. A reply without
 * "author" gets the anonymous author.
 */
public class HeartReplyItemEntity implements IHeartReplyItemEntity {

	private String pid;
	private String content;
	private long timestamp;
	/**
	 * Starts at the parsed "good" value and is raised in place by increaseLikeNum, so the count
	 * only sticks on this same instance.
	 */
	private int likeNum;
	private boolean isAnonymous;
	private GmsDetailReplyAuthorEntity authorEntity;

	public HeartReplyItemEntity(String pid, String content, long timestamp, int likeNum,
			boolean isAnonymous, GmsDetailReplyAuthorEntity authorEntity) {
		this.pid = pid;
		this.content = content;
		this.timestamp = timestamp;
		this.likeNum = likeNum;
		this.isAnonymous = isAnonymous;
		this.authorEntity = authorEntity;
	}

	public static HeartReplyItemEntity parse(JSONObject json) throws JSONException {
		// When the JSON has no "author" object, a default author entity is built, so a parsed
		// reply never has a null author.
		GmsDetailReplyAuthorEntity author = json.has("author")
				? GmsDetailReplyAuthorEntity.parse(json.getJSONObject("author")) : new GmsDetailReplyAuthorEntity();
		// The like count is read from the "good" key; isAnonymous is not read from the JSON but
		// derived from the author entity's id.
		return new HeartReplyItemEntity(JsonUtil.getString(json, "pid"), JsonUtil.getString(json, "content"),
				JsonUtil.getLong(json, "timestamp"), JsonUtil.getInt(json, "good"),
				"".equals(author.getAuthorId()), author);
	}

	public String getPid() {
		return pid;
	}

	public String getContent() {
		return content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getLikeNum() {
		return likeNum;
	}

	/** Counts one more like and returns the new count. */
	public int increaseLikeNum() {
		return ++likeNum;
	}

	public boolean isAnonymous() {
		return isAnonymous;
	}

	public GmsDetailReplyAuthorEntity getAuthorEntity() {
		return authorEntity;
	}
}
