/*
 * Serializable summary of a reply shown under a post: id, text, author name and id, an image flag
 * and mentioned users. The static parse builds one entry per array element, in array order.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReplyEntity implements Serializable{
	
	private String id;
	private String content; //回复内容
	private String authorName;//作者昵称
	private String authorId;//作者ID
	private boolean hasImg;//是否含有图片
	private List<GmsAtFriendsEntity> atFriendList;
	
	public PostReplyEntity(String id, String content, String authorName, String authorId, boolean hasImg, List<GmsAtFriendsEntity> atFriendList){
		this.id = id;
		this.content = content;
		this.authorName = authorName;
		this.authorId = authorId;
		this.hasImg = hasImg;
		this.atFriendList = atFriendList;
	}

	public String getContent() {
		return content;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorId() {
		return authorId;
	}

	public boolean isHasImg() {
		return hasImg;
	}

	public List<GmsAtFriendsEntity> getAtFriendList() {
		return atFriendList;
	}
	
	/**
	 * An element that is not an object, a non-object author or a non-array "at" throws
	 * JSONException, and no list is returned.
	 */
	public static List<PostReplyEntity> parse(JSONArray replyArray) throws JSONException{
		List<PostReplyEntity> replyList = new ArrayList<PostReplyEntity>();
		for (int i = 0; i < replyArray.length(); i++) {
			JSONObject eachReply = replyArray.getJSONObject(i);
			String id =JsonUtil.getString(eachReply, "pid");
			String content = JsonUtil.getString(eachReply, "content");
			String authorName = "";
			String authorId = "";
			// Without an author key the id stays empty and the name becomes the fixed anonymous
			// label.
			if(eachReply.has("author")){
				JSONObject author = eachReply.getJSONObject("author");
				authorId = JsonUtil.getString(author, "id");
				authorName = JsonUtil.getString(author, "nickname");
			}else{
				authorName = "匿名";
			}
			
			boolean hasImg = JsonUtil.getBoolean(eachReply, "hasImg");
			
			// Never null: it stays empty when there is no "at" key, so callers can iterate without
			// a check.
			List<GmsAtFriendsEntity> atFriendList = new ArrayList<GmsAtFriendsEntity>();
			if(eachReply.has("at")){
				JSONArray atFriends = eachReply.getJSONArray("at");
				for(int j = 0; j < atFriends.length(); j++){
					JSONObject eachAtFriend = atFriends.getJSONObject(j);
					String uid = JsonUtil.getString(eachAtFriend, "id");
					String atUserName = JsonUtil.getString(eachAtFriend, "name");
		    		// Mentions here get an empty remark and status 0, whereas MainParser reads
		    		// remark and homeStatus.
		    		atFriendList.add(new GmsAtFriendsEntity(uid, atUserName, "", 0));
				}
			}
			
			replyList.add(new PostReplyEntity(id, content, authorName, authorId, hasImg, atFriendList));
		}
		return replyList;
	}
}
