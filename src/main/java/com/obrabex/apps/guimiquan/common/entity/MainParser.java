/*
 * Turns JSON reply records into MySpeechReplyEntity objects, and label arrays into LabelEntity
 * lists. parseReplyPojo walks the array and hands each element to parseOneReplyPojo. That method
 * reads the flat reply fields, then builds the author, quoted thread and quoted reply parts only
 * when their keys are present. It creates the entity and then attaches image and mention lists
 * through setters. Thread parsing goes to CommonItemParser unless the thread is flagged deleted. A
 * JSONException from any getJSONObject or getJSONArray call aborts the whole list, not just one
 * element.
 */
package com.obrabex.apps.guimiquan.common.entity;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechReplyEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechReplyEntityAuthor;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechReplyEntityReply;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainParser {
	
	/**
	 * Keeps array order, and an empty array yields an empty list. One malformed element throws,
	 * and no partial list is returned.
	 */
	public static List<MySpeechReplyEntity> parseReplyPojo(JSONArray replyArray) throws JSONException{
		List<MySpeechReplyEntity> replyList = new ArrayList<MySpeechReplyEntity>();
		for(int i = 0; i < replyArray.length(); i++){
			JSONObject reply = replyArray.getJSONObject(i);
			MySpeechReplyEntity pojo = parseOneReplyPojo(reply);
			replyList.add(pojo);
		}
		return replyList;
	}
	
	/**
	 * Optional parts stay null when their key is absent, so callers must handle a null author,
	 * post or quoted reply.
	 */
	public static MySpeechReplyEntity parseOneReplyPojo(JSONObject reply) throws JSONException {
		String pid = JsonUtil.getString(reply, "pid");
		String content = JsonUtil.getString(reply, "content"); 
		String dateline = JsonUtil.getString(reply, "dateline"); 
		String tid = JsonUtil.getString(reply, "tid"); 
		int isDeleted = JsonUtil.getInt(reply, "deleted"); 
		MySpeechReplyEntityAuthor mySpeechReplyEntityAuthor = null; 
		if(reply.has("author")){
			JSONObject author = reply.getJSONObject("author");
			String nickName = JsonUtil.getString(author, "nickname");
			String authorId = JsonUtil.getString(author, "id");
			String icon = JsonUtil.getString(author, "icon");
			int level = JsonUtil.getInt(author, "level");
			boolean isBusiness = JsonUtil.getBoolean(author, "isBusiness");
			boolean isSeller = JsonUtil.getBoolean(author, "isSeller");
			mySpeechReplyEntityAuthor = new MySpeechReplyEntityAuthor(nickName,authorId,icon,level,isBusiness, isSeller);
		}
		
		PostItemBaseEntity post = null;
		if(reply.has("thread")){
			JSONObject postObject = reply.getJSONObject("thread");
			// optInt gives 0 when "deleted" is missing or not numeric, so only an explicit
			// non-zero flag skips full parsing. In that case a stub keyed by the reply's own tid
			// carries the flag.
			int deleted = postObject.optInt("deleted");
			if(deleted != 0) {
				post = new PostItemBaseEntity(tid);
				post.setIsDeleted(deleted);
			} else {
				post = CommonItemParser.parsePost(postObject);
			}
		}
		MySpeechReplyEntityReply mySpeechReplyEntityReply = null;
		if(reply.has("reply")){
			JSONObject replyObject = reply.getJSONObject("reply");
			String replyPid = JsonUtil.getString(replyObject, "pid");
			String replyContent = JsonUtil.getString(replyObject, "content"); 
			boolean isReplyDeleted = JsonUtil.getBoolean(replyObject, "deleted");
			JSONObject userObject;
			// Defaults used when the quoted reply has no usable author: empty nickname and id, and
			// status 0.
			int replyUserStatus = 0;
			String atFriendNickName = "";
			String atFriendId = "";
			// optJSONObject returns null for a value that is not an object. An author given as a
			// plain string therefore keeps the defaults instead of throwing.
			if(replyObject.has("author") && (userObject = replyObject.optJSONObject("author")) != null){
				atFriendNickName = JsonUtil.getString(userObject, "nickname");
				atFriendId = JsonUtil.getString(userObject, "id");
				replyUserStatus = JsonUtil.getInt(userObject, "homeStatus");
			}
			mySpeechReplyEntityReply = new MySpeechReplyEntityReply(replyPid,replyContent,isReplyDeleted,atFriendNickName,atFriendId,replyUserStatus);
		}
		
		// The entity is built before images and mentions. Their setters are called afterwards, and
		// only when those keys are present.
		MySpeechReplyEntity pojo = new MySpeechReplyEntity(pid,content,dateline,tid,isDeleted,mySpeechReplyEntityAuthor,mySpeechReplyEntityReply,post);
		
		
		//回复图片
		if(reply.has("imgs")){
			JSONArray imgArray = reply.optJSONArray("imgs");
			// optJSONArray yields null for a value that is not an array, and then setImgs is
			// skipped entirely.
			if(imgArray != null) {
				List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
				for(int j = 0; j < imgArray.length(); j++){
					JSONObject imgObject = imgArray.getJSONObject(j);
					String img = JsonUtil.getString(imgObject, "filename");
					boolean isGif = JsonUtil.getBoolean(imgObject, "isGif");
					boolean isLong = JsonUtil.getBoolean(imgObject, "isLong");
					int width = JsonUtil.getInt(imgObject, "width");
					int height = JsonUtil.getInt(imgObject, "height");
						
					int imageSize = imgObject.optInt("size");
					// Size is kept only for images flagged as large. For example, size 2048 with
					// isLarge 1 stays 2048, while with isLarge 0 or missing it becomes 0.
					if(imgObject.optInt("isLarge") <= 0) {
						imageSize = 0;
					}
					// Stickers are read from imgObject, so each image gets its own sticker list.
					List<StickerEntity> stickerList = CommonItemParser.parseStickerList(imgObject);
					PostImgEntity imgEntity = new PostImgEntity(img, isGif, isLong, width, height, imageSize, stickerList);
					imgList.add(imgEntity);
				}
				pojo.setImgs(imgList);
			}
		}

		//at好友列表
		if(reply.has("at")){
			List<GmsAtFriendsEntity> atFriendsEntities = new ArrayList<GmsAtFriendsEntity>();
			// Unlike images, "at" is read with getJSONArray. A value that is not an array throws,
			// and the whole reply fails.
			JSONArray array = reply.getJSONArray("at");
			for(int j = 0; j < array.length(); j++){
				JSONObject eachAtFriendObject = array.getJSONObject(j);
				String uid = JsonParamAnalyze.getString(eachAtFriendObject, "id");
				String userName = JsonParamAnalyze.getString(eachAtFriendObject, "name");
				String remark = JsonParamAnalyze.getString(eachAtFriendObject, "remark");
				// Status falls back to 0 when homeStatus is absent.
				int userStatus = eachAtFriendObject.optInt("homeStatus", 0);
				atFriendsEntities.add(new GmsAtFriendsEntity(uid, userName, remark, userStatus));
			}
			pojo.setAtFriendsEntities(atFriendsEntities);
		}
		return pojo;
	}

	public static List<LabelEntity> parseLabelList(JSONArray array) throws JSONException{
		List<LabelEntity> labelList = new ArrayList<LabelEntity>();
		int len = array.length();
		for (int i=0; i<len; i++){
			LabelEntity entity = LabelEntity.parseToLabelEntity(array.getJSONObject(i));
			// Entries for which parseToLabelEntity returns null are dropped, so the result can be
			// shorter than the input array.
			if (null != entity){
				labelList.add(entity);
			}
		}
		return labelList;
	}
	
	

}
