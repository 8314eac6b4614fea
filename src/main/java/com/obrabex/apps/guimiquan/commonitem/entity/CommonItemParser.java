/*
 * Turns the JSON of a feed response into typed list items: pinned system adverts first, then one
 * entity per entry of the "data" array. parseList is the entry point. It passes each entry to
 * parseEntity, which routes on "itemType". For itemType 1, parseData routes again on "type" to
 * topic, heart or post parsers. The post parsers build the entity and then fill it through a chain
 * of render methods. The chain always runs renderPostData first, then renderPostTextData's text,
 * image and mention fields, then any type-specific fields. The class is stateless, and every
 * method is static.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import com.obrabex.apps.guimiquan.common.customText.render.TextRenderFactory;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.common.entity.PostReplyEntity;
import com.obrabex.apps.guimiquan.common.entity.PostStatusEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleContentEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleImgEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleStringEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonItemParser {

	/**
	 * Any exception from either stage is caught, so the caller gets an empty list rather than a
	 * partial one. Pin items already parsed are discarded too.
	 */
	public static List<BaseItemEntity> parseList(JSONObject responseData) {
		// 分拣数据
		try {
			// 优先解析系统位
			List<BaseItemEntity> entityList = parseSystemIfExist(responseData);
			// "data" is required here. Without it getJSONArray throws, and the whole response
			// yields an empty list.
			JSONArray dataArray = responseData.getJSONArray("data");

			// Appending after the pins keeps the pinned advert, when there is one, at index 0 of
			// the result.
			entityList.addAll(parseArray(dataArray));
			return entityList;
		} catch (Exception e) {
			// The failure is only logged. Callers cannot tell a malformed response from one with
			// no items.
			e.printStackTrace();
			SwitchLogger.d("CommonItemParser", e.toString());
			// A fresh list is returned, never null, so callers can iterate without a null check.
			return new ArrayList<BaseItemEntity>();
		}
	}

	/**
	 * 解析系统广告位
	 */
	private static List<BaseItemEntity> parseSystemIfExist(
			JSONObject responseData) throws JSONException {
		// The list always exists and holds at most one element, the single advert wrapper from
		// parseSystem. parseList can therefore addAll onto it directly.
		List<BaseItemEntity> advertList = new ArrayList<BaseItemEntity>();
		if (responseData.has("pins")) {
			JSONArray pinsArray = responseData.getJSONArray("pins");
			BaseItemEntity systemItem = parseSystem(pinsArray);
			if (null != systemItem) {
				advertList.add(systemItem);
			}
		}
		return advertList;
	}

	/**
	 * 解析列表
	 */
	private static List<BaseItemEntity> parseArray(JSONArray arrayData)
			throws JSONException {
		// Entries whose itemType parseEntity does not recognise come back null and are dropped.
		// Entries that are not JSON objects make getJSONObject throw, which aborts the whole list.
		List<BaseItemEntity> postList = new ArrayList<BaseItemEntity>();
		for (int i = 0; i < arrayData.length(); i++) {
			BaseItemEntity parseredEntity = parseEntity(arrayData
					.getJSONObject(i));
			if(null != parseredEntity){
				postList.add(parseredEntity);
			}
		}
		return postList;
	}

	/**
	 * 系统位解析出的广告列表
	 */
	private static BaseItemEntity parseSystem(JSONArray arrayData)
			throws JSONException {
		// All pins are folded into one AdvertItemEntity, so the feed shows them as a single item.
		// For example, three pins give one entity holding three AdvertSystemItemEntity objects.
		if (arrayData.length() > 0) {
			AdvertItemEntity advertItemEntity = new AdvertItemEntity();
			List<AdvertSystemItemEntity> itemList = new ArrayList<AdvertSystemItemEntity>();
			for (int i = 0, length = arrayData.length(); i < length; i++) {
				AdvertSystemItemEntity advert = parseSystemItem(arrayData
						.getJSONObject(i));
				if (null != advert) {
					itemList.add(advert);
				}
			}
			advertItemEntity.setAdvertEntities(itemList);
			return advertItemEntity;
		}
		// An empty "pins" array yields no item at all, rather than an advert entity with an empty
		// list.
		return null;
	}

	/**
	 * 系统广告位解析出来的广告对象实体
	 */
	private static AdvertSystemItemEntity parseSystemItem(JSONObject jobj)
			throws JSONException {
		// "id", "pinFigure" and "link" are all required. A missing one throws JSONException, which
		// makes parseList return an empty list.
		AdvertSystemItemEntity advert = new AdvertSystemItemEntity();
		advert.setId(jobj.getString("id"));
		advert.setPinFigure(jobj.getString("pinFigure"));
		advert.setLink(jobj.getString("link"));
		return advert;
	}

	/**
	 * 对外暴露的解析单条数据的方法，未知类型返回null
	 */
	public static BaseItemEntity parseEntity(JSONObject jObjData)
			throws JSONException {
		// optInt falls back to 1 when "itemType" is absent or not numeric, so plain entries are
		// treated as normal data. For example, {"type":5,"tid":"a"} goes to parseData and then to
		// parsePostPhoto.
		int cellType = jObjData.optInt("itemType", 1);
		switch (cellType) {
		// Types 2 and 8 share parseAdvertTopic, and types 10 and 11 share parseLive. Any other
		// value, including 7, falls through to the null return.
		case 1:
			return parseData(jObjData);
		case 2:
			return parseAdvertTopic(jObjData);
		case 3:
			return parseAdvertPost(jObjData);
		case 4:
			return parseImageAD(jObjData);
		case 5:
			return parseGroup(jObjData);
		case 6:
			return parseAdvertGdt(jObjData);
		// 热门话题类型
		case 8:
			return parseAdvertTopic(jObjData);
		case 9:
			return parseTopicGroup(jObjData);
		case 10:
			return parseLive(jObjData); // 对应的数据对象为LiveItemEntity
		case 11:
			return parseLive(jObjData); // 对应的数据对象为LiveItemEntity

		}
		// Returning null here is what makes parseArray skip unknown item types instead of failing.
		return null;
	}

	/**
	 * The article body arrives as a JSON string inside "content", so it is parsed a second time.
	 * Base post fields are filled whether or not "content" exists.
	 */
	public static PostItemBaseEntity parseArticle(JSONObject jobj)
			throws JSONException {
		String itemId = jobj.getString("tid");
		ArticleItemEntity itemEntity = new ArticleItemEntity(itemId);

		if (jobj.has("content")) {
			String contentStr = jobj.getString("content");

			// If "content" is not valid JSON text, this constructor throws JSONException up to the
			// caller.
			JSONObject contentJobj = new JSONObject(contentStr);

			String title = JsonUtil.getString(contentJobj, "title");

			List<ArticleContentEntity> list = new ArrayList<ArticleContentEntity>();

			// Once "content" is present, "body" is required. So is "type" on every body element.
			JSONArray bodyJAry = contentJobj.getJSONArray("body");
			for (int i = 0; i < bodyJAry.length(); i++) {
				JSONObject bodyItem = bodyJAry.getJSONObject(i);
				// Only "txt" and "img" elements become content entities. Elements of any other
				// type are silently skipped, and the list keeps the order of the remaining ones.
				if (bodyItem.getString("type").equals("txt")) {
					list.add(ArticleStringEntity.parse(bodyItem));
				} else if (bodyItem.getString("type").equals("img")) {
					list.add(ArticleImgEntity.parse(bodyItem,
							parseStickerList(bodyItem)));
				}
			}

			itemEntity.setTitle(title);
			itemEntity.setContentEntityList(list);
		}
		// Runs after the body so the shared post fields are filled the same way as for any other
		// post.
		renderPostData(itemEntity, jobj);
		return itemEntity;
	}

	/**
	 * Dispatches on "type": 1 gives a topic, 3 gives a heart item, and anything else goes to
	 * parsePost, which reads "type" again.
	 */
	public static BaseItemEntity parseData(JSONObject jobj)
			throws NumberFormatException, JSONException {
		// A missing "type" becomes 0, so such entries reach the generic post branch in parsePost.
		int dataType = jobj.optInt("type");
		switch (dataType) {
		case 1:
			return parseTopic(jobj);
		case 3:
			return parseHeart(jobj);
		default:
			return parsePost(jobj);
		}
	}

	// 帖子类型 2 : 文字 4 : 投票 5 : 图片 6 : 视频 7 : 文章 8 : 直播回放
	public static PostItemBaseEntity parsePost(JSONObject jObjData) throws JSONException {
		// The cases here are reached from parseData only for values other than 1 and 3. Types 2,
		// 4, 5, 6, 7 and 8 get dedicated entities.
		int postType = jObjData.optInt("type");
		switch (postType) {
		case 2:
			return parsePostText(jObjData);
		case 4:
			return parsePostVote(jObjData);
		case 5:
			return parsePostPhoto(jObjData);
		case 6:
			return parsePostVideo(jObjData);
		case 7: // 帖子文章
			return parseArticle(jObjData);
		case 8: // 直播回放
			return parseLiveVideo(jObjData);
		}
		// For unlisted types, including 0, a plain base post is built. optString means a missing
		// "tid" does not throw here, unlike the typed branches.
		String postId = jObjData.optString("tid");
		PostItemBaseEntity itemEntity = new PostItemBaseEntity(postId);
		renderPostData(itemEntity, jObjData);
		return itemEntity;
	}

	/**
	 * "tid" is required. "liveVideo" is optional, but when it is present its "cover", "duration"
	 * and "resource" are all required.
	 */
	private static PostItemBaseEntity parseLiveVideo(JSONObject jObjData) throws JSONException {
		String postId = jObjData.getString("tid");
		LivePlaybackItemEntity liveVideoEntity = new LivePlaybackItemEntity(postId);
		if (jObjData.has("liveVideo")) {
			JSONObject liveVideoJobj = jObjData.getJSONObject("liveVideo");
			String cover = liveVideoJobj.getString("cover");
			long duration = liveVideoJobj.getLong("duration");
			String resource = liveVideoJobj.getString("resource");
			liveVideoEntity.setCover(cover);
			liveVideoEntity.setDuration(duration);
			liveVideoEntity.setResource(resource);
		}
		// The playback item is passed to renderPostTextData, so it also receives content, images
		// and mentions, like a text post.
		renderPostTextData(liveVideoEntity, jObjData);
		return liveVideoEntity;
	}

	/**
	 * "tid" is required. Together with the other typed post parsers, this is where a post without
	 * an id throws.
	 */
	public static TextItemEntity parsePostText(JSONObject receivedJObj)
			throws JSONException {
		String textId = receivedJObj.getString("tid");
		TextItemEntity textEntity = new TextItemEntity(textId);
		renderPostTextData(textEntity, receivedJObj);
		return textEntity;
	}

	public static VoteItemEntity parsePostVote(JSONObject receivedJObj)
			throws JSONException {
		String postId = receivedJObj.getString("tid");
		VoteItemEntity postEntity = new VoteItemEntity(postId);
		renderPostVoteData(postEntity, receivedJObj);
		return postEntity;
	}

	public static PhotoItemEntity parsePostPhoto(JSONObject receivedJObj)
			throws JSONException {
		String postId = receivedJObj.getString("tid");
		PhotoItemEntity photoEntity = new PhotoItemEntity(postId);
		renderPostPhotoData(photoEntity, receivedJObj);
		return photoEntity;
	}

	/**
	 * The text fields are filled first, and then the optional "video" block is added by
	 * renderPostVideoData.
	 */
	public static VideoItemEntity parsePostVideo(JSONObject receivedJObj)
			throws JSONException {
		String postId = receivedJObj.getString("tid");
		VideoItemEntity videoEntity = new VideoItemEntity(postId);
		renderPostVideoData(videoEntity, receivedJObj);
		return videoEntity;
	}

	/**
	 * The id is read through JsonUtil rather than getString, and all other fields come from
	 * renderTopicData.
	 */
	public static TopicItemEntity parseTopic(JSONObject received)
			throws NumberFormatException, JSONException {
		// 获取数据
		String topicItemId = JsonUtil.getString(received, "tid");
		TopicItemEntity data = new TopicItemEntity(topicItemId);

		// 染色数据
		renderTopicData(data, received);

		return data;
	}

	/**
	 * "id", "name", "icon" and the nested "master.name" are all required. A missing key throws.
	 */
	private static BaseItemEntity parseGroup(JSONObject received)
			throws JSONException {
		// 获取数据
		String groupId = received.getString("id");
		GroupItemEntity data = new GroupItemEntity(groupId);

		// 染色数据
		data.setName(received.getString("name"));
		data.setIcon(received.getString("icon"));
		data.setMasterName(received.getJSONObject("master").getString("name"));
		return data;
	}

	/**
	 * Reads nothing from the JSON. It returns an entity with a fixed id, whose content comes from
	 * elsewhere.
	 */
	private static BaseItemEntity parseAdvertGdt(JSONObject received) {
		String id = "";
		AdvertGdtItemEntity item = new AdvertGdtItemEntity(id);
		return item;
	}

	/**
	 * Every field is read with a strict getter, so a missing "advertiseId", "img", "link" or
	 * "label" throws.
	 */
	private static BaseItemEntity parseImageAD(JSONObject received)
			throws JSONException {
		AdvertImageItemEntity item = new AdvertImageItemEntity(
				received.getString("advertiseId"));
		item.setImg(received.getString("img"));
		item.setLink(received.getString("link"));
		item.setLabel(received.getInt("label"));
		// The category is the item's own "itemType", which is 4 when the entry was routed here by
		// parseEntity.
		item.setCategory(received.getInt("itemType"));
		return item;
	}

	/**
	 * All fields except "ispin" are required strings. "label", "read" and "category" are kept as
	 * strings, not converted to numbers.
	 */
	private static HeartItemEntity parseHeart(JSONObject received)
			throws JSONException {
		String id = received.getString("id");
		HeartItemEntity postEntity = new HeartItemEntity(id);
		postEntity.setImg(received.getString("img"));
		postEntity.setTitle(received.getString("title"));
		postEntity.setDesc(received.getString("desc"));
		postEntity.setLabel(received.getString("label"));
		postEntity.setRead(received.getString("read"));
		postEntity.setCategory(received.getString("category"));

		// "ispin" is optional. When it is absent the setter is not called, and the entity keeps
		// its default.
		if (received.has("ispin")) {
			postEntity.setIspin(received.getString("ispin"));
		}
		// The background value does not come from the JSON. It is taken from
		// GmqUtil.getRandomDiscrete with 16 as its argument.
		postEntity.setCateGoryBg(GmqUtil.getRandomDiscrete(16));

		return postEntity;
	}

	/**
	 * Builds the post exactly as for a normal item, then adds the advert "label" and "advertiseId"
	 * on top.
	 */
	private static PostItemBaseEntity parseAdvertPost(JSONObject received)
			throws NumberFormatException, JSONException {

		// 数据解析
		PostItemBaseEntity itemEntity = parsePost(received);
		if (itemEntity == null) {
			return null;
		}
		// The advert fields are set after parsePost, so every post subtype it returns can carry
		// them.
		itemEntity.setLabel(JsonUtil.getInt(received, "label"));
		itemEntity.setAdvertiseId(JsonUtil.getString(received, "advertiseId"));
		return itemEntity;
	}

	/**
	 * Shared by itemType 2 and 8. It parses a normal topic and then adds the advert label and id.
	 */
	private static TopicItemEntity parseAdvertTopic(JSONObject received)
			throws NumberFormatException, JSONException {
		// 数据解析
		TopicItemEntity topicEntity = parseTopic(received);
		if (topicEntity == null) {
			return null;
		}
		topicEntity.setLabel(JsonUtil.getInt(received, "label"));
		topicEntity
				.setAdvertiseId(JsonUtil.getString(received, "advertiseId"));
		return topicEntity;
	}

	private static BaseItemEntity parseTopicGroup(JSONObject received)
			throws JSONException {
		return TopicGroupItemEntity.parse(received);
	}

	/**
	 * Used for both itemType 10 and 11. LiveItemEntity decides how the two differ.
	 */
	private static BaseItemEntity parseLive(JSONObject received)
			throws JSONException {
		return LiveItemEntity.parse(received);
	}
	
	/**
	 * Collects each entry's "usericon" in array order. An entry without "usericon" throws, and an
	 * empty array gives an empty list.
	 */
	private static List<String> parseFocusUser(JSONArray array) throws JSONException{
		List<String> imgUrlList = new ArrayList<String>();
		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject headImgObj = array.getJSONObject(i);
			String imgUrl = headImgObj.getString("usericon");
			imgUrlList.add(imgUrl);
		}
		return imgUrlList;
	}

	/**
	 * Fills a topic in independent sections: flat fields first, then the optional "author",
	 * "lastpost", "status", "my", "location" and "extra" objects. Each optional section is skipped
	 * when its key is absent.
	 */
	public static void renderTopicData(TopicItemEntity topicEntity,
			JSONObject receivedJObj) throws JSONException {
		topicEntity.setContent(JsonUtil.getString(receivedJObj, "content"));
		topicEntity.setClassName(JsonUtil.getString(receivedJObj, "className"));
		topicEntity.setPostTimeStamp(JsonUtil.getLong(receivedJObj, "timestamp"));
		topicEntity.setIsDeleted(receivedJObj.optInt("deleted"));
		topicEntity.setBusiness(JsonUtil.getBoolean(receivedJObj, "isBusiness"));
		topicEntity.setPin(JsonUtil.getBoolean(receivedJObj, "isPin"));
		topicEntity.setClassId(JsonUtil.getString(receivedJObj, "classid"));

		if (receivedJObj.has("author")) {
			JSONObject authorJObj = receivedJObj.getJSONObject("author");
			String userId = JsonUtil.getString(authorJObj, "id");
			String userIcon = JsonUtil.getString(authorJObj, "icon");
			String remark = JsonUtil.getString(authorJObj, "remark");
			String userName = JsonUtil.getString(authorJObj, "nickname");
			int postUserOrgType = authorJObj.optInt("level");
			// "homeStatus" defaults to 0 when missing, while "level" uses optInt's own default of
			// 0.
			int homeStatus = authorJObj.optInt("homeStatus", 0);
			boolean isBusiness = JsonUtil.getBoolean(authorJObj, "isBusiness");
			PostAuthorEntity authorEntity = new PostAuthorEntity(userId,
					userName, userIcon, postUserOrgType, homeStatus,
					isBusiness, remark);
			topicEntity.setAuthorEntity(authorEntity);
		}

		if (receivedJObj.has("lastpost")) {
			JSONObject lastPostJObj = receivedJObj.getJSONObject("lastpost");
			String poster = JsonUtil.getString(lastPostJObj, "poster");
			long postTimestamp = JsonUtil.getLong(lastPostJObj, "postTimestamp");
			topicEntity.setLastPostEntity(new PostLastPostEntity(poster,
					postTimestamp));
		}

		if (receivedJObj.has("status")) {
			JSONObject statusJObj = receivedJObj.getJSONObject("status");
			int topicViews = JsonUtil.getInt(statusJObj, "views");
			int topicReplies = JsonUtil.getInt(statusJObj, "replies");
			int topicCollects = JsonUtil.getInt(statusJObj, "collects");
			int topicFeeds = JsonUtil.getInt(statusJObj, "feeds");
			int topicGood = JsonUtil.getInt(statusJObj, "good");
			int topicHotScore = JsonUtil.getInt(statusJObj, "hotScore");
			boolean showHotIcon = JsonUtil.getBoolean(statusJObj, "showHotIcon");
			topicEntity.setStatusEntity(new PostStatusEntity(topicViews,
					topicReplies, topicCollects, topicFeeds, topicGood,
					topicHotScore, showHotIcon));
		}

		if (receivedJObj.has("my")) {
			JSONObject myJObj = receivedJObj.getJSONObject("my");
			boolean isTopicCollected = JsonUtil.getBoolean(myJObj, "isCollect");
			boolean isTopicFocused = JsonUtil.getBoolean(myJObj, "isFocused");
			boolean isTopicOwned = JsonUtil.getBoolean(myJObj, "isOwned");
			boolean isTopicVotedGood = JsonUtil.getBoolean(myJObj, "isVotedGood");
			boolean isTopicBlack = JsonUtil.getBoolean(myJObj, "isBlack");
			// "isTopicFocused" is optional and counts as false when absent. The other "my" flags
			// are always read through JsonUtil.
			boolean isTopicFocusedAuthor = false;
			if(myJObj.has("isTopicFocused")){
				isTopicFocusedAuthor = JsonUtil.getBoolean(myJObj, "isTopicFocused");
			}
			topicEntity.setMyEntity(new PostMyEntity(isTopicCollected,
					isTopicFocused, isTopicOwned, isTopicVotedGood,isTopicFocusedAuthor, isTopicBlack));
		}

		if (receivedJObj.has("location")) {
			JSONObject locationJObj = receivedJObj.getJSONObject("location");
			String addr = JsonUtil.getString(locationJObj, "addr");
			String cityCode = JsonUtil.getString(locationJObj, "cityCode");
			// When "location" is present, "loc" with numeric "lat" and "lng" is required.
			// Otherwise getDouble throws.
			JSONObject locJObj = locationJObj.getJSONObject("loc");
			double lat = locJObj.getDouble("lat");
			double lng = locJObj.getDouble("lng");
			topicEntity.setLocationEntity(new PostLocationEntity(cityCode, addr,
					lat, lng));
		}
		if (receivedJObj.has("extra")) {
			JSONObject extraJObj = receivedJObj.getJSONObject("extra");

			topicEntity.setHotFollows(JsonUtil.getInt(extraJObj, "hotFollows"));
			topicEntity.setFollows(JsonUtil.getInt(extraJObj, "follows"));
			topicEntity.setTodayFollows(JsonUtil.getInt(extraJObj, "todayFollows"));
			topicEntity.setTodayGood(JsonUtil.getInt(extraJObj, "todayGood"));
			// The server key "todayPost" feeds the today-reply count.
			topicEntity.setTodayReply(JsonUtil.getInt(extraJObj, "todayPost"));
			topicEntity.setFocuses(JsonUtil.getInt(extraJObj, "focuses"));
			topicEntity.setHeats(JsonUtil.getLong(extraJObj, "heats"));
			topicEntity.setCheckStatus(JsonUtil.getInt(extraJObj, "checkStatus"));
			topicEntity.setTopicTitle(JsonUtil.getString(extraJObj, "topic"));
			topicEntity.setLastFollow(JsonUtil.getLong(extraJObj, "lastFollow"));
			topicEntity.setTopicImg(JsonUtil.getString(extraJObj, "img"));
			topicEntity.setAbandon(JsonUtil.getBoolean(extraJObj, "isAbandon"));
			// The focus-user icons are set only when "focusUser" exists. Otherwise the setter is
			// not called.
			if(extraJObj.has("focusUser")){
				JSONArray array = extraJObj.getJSONArray("focusUser");
				topicEntity.setFocusUserUrlList(parseFocusUser(array));
			}
		}
	}

	/**
	 * Shared by text, photo, video, vote and live-playback posts. The base post fields are filled
	 * first, and then content, images and mentions are added.
	 */
	public static void renderPostTextData(TextItemEntity textEntity,
			JSONObject receivedJObj) throws JSONException {
		renderPostData(textEntity, receivedJObj);
		String content = JsonUtil.getString(receivedJObj, "content");
		// The render spans are parsed only when "contentRender" is present. Otherwise null is
		// passed alongside the plain content.
		textEntity.setContent(content, receivedJObj.has("contentRender")
				? TextRenderFactory.parse(receivedJObj.getJSONArray("contentRender"))
				: null);

		if (receivedJObj.has("imgs")) {
			JSONArray imgsArr = receivedJObj.getJSONArray("imgs");
			List<PostImgEntity> imgEntitys = new ArrayList<PostImgEntity>();
			for (int imgs = 0; imgs < imgsArr.length(); imgs++) {
				JSONObject imgsJObj = imgsArr.getJSONObject(imgs);
				String fileName = JsonUtil.getString(imgsJObj, "filename");
				boolean isGif = JsonUtil.getBoolean(imgsJObj, "isGif");
				boolean isLong = JsonUtil.getBoolean(imgsJObj, "isLong");
				int width = JsonUtil.getInt(imgsJObj, "width");
				int height = JsonUtil.getInt(imgsJObj, "height");
				// "size" is kept only for large images. For example, size 2048 with "isLarge":0 or
				// no "isLarge" key becomes 0, while "isLarge":1 keeps 2048.
				int size = imgsJObj.optInt("size");
				// 非大图不记录大小
				if (imgsJObj.optInt("isLarge") <= 0) {
					// Zero is the value stored for every image that is not large.
					size = 0;
				}

				// Each image carries its own stickers, and the list is empty rather than null when
				// the image has none.
				List<StickerEntity> stickerList = parseStickerList(imgsJObj);
				imgEntitys.add(new PostImgEntity(fileName, isGif, isLong, width,
						height, size, stickerList));
			}
			textEntity.setImgEntitys(imgEntitys);
		}

		if (receivedJObj.has("at")) {
			JSONArray atFriendsJArr = receivedJObj.getJSONArray("at");
			List<GmsAtFriendsEntity> atFriendsList = new ArrayList<GmsAtFriendsEntity>();
			for (int i = 0; i < atFriendsJArr.length(); i++) {
				JSONObject atFriendsJObj = atFriendsJArr.getJSONObject(i);
				String id = JsonUtil.getString(atFriendsJObj, "id");
				String name = JsonUtil.getString(atFriendsJObj, "name");
				String remark = JsonUtil.getString(atFriendsJObj, "remark");
				// A mentioned user without "homeStatus" gets 0.
				int homeStatus = atFriendsJObj.optInt("homeStatus", 0);
				atFriendsList
						.add(new GmsAtFriendsEntity(id, name, remark, homeStatus));
			}
			textEntity.setAtFriendsList(atFriendsList);
		}

	}

	/**
	 * Always returns a list, which is empty when "sticker" is absent. It is used both for post
	 * images and for article image blocks.
	 */
	public static List<StickerEntity> parseStickerList(JSONObject imgsJObj)
			throws JSONException {
		List<StickerEntity> stickerList = new ArrayList<StickerEntity>();

		if (imgsJObj.has("sticker")) {
			JSONArray stickerJAry = imgsJObj.getJSONArray("sticker");

			for (int j = 0; j < stickerJAry.length(); j++) {
				JSONObject stickerJObj = stickerJAry.getJSONObject(j);

				String stickerId = JsonUtil.getString(stickerJObj, "id");
				String stickerName = JsonUtil.getString(stickerJObj, "name");
				String stickerGatherId = JsonUtil.getString(stickerJObj,
						"gatherId");

				// Note the argument order: the gather id comes first, then the sticker id and the
				// name.
				stickerList.add(new StickerEntity(stickerGatherId, stickerId,
						stickerName));
			}

		}

		return stickerList;
	}

	/**
	 * Photo posts need nothing beyond the shared text rendering.
	 */
	private static void renderPostPhotoData(PhotoItemEntity photoEntity,
			JSONObject receivedJObj) throws JSONException {
		renderPostTextData(photoEntity, receivedJObj);
	}

	private static void renderPostVideoData(VideoItemEntity videoEntity,
			JSONObject receivedJObj) throws JSONException {
		renderPostTextData(videoEntity, receivedJObj);

		if (receivedJObj.has("video")) {
			JSONObject videoJObj = receivedJObj.getJSONObject("video");
			VideoEntity video = new VideoEntity();
			video.setResource(videoJObj.getString("resource"));
			// Rotation is true only when "rotate" is exactly 1. Any other integer means not
			// rotated, and a missing key throws.
			video.setRotate(videoJObj.getInt("rotate") == 1);
			video.setWidth(videoJObj.getInt("width"));
			video.setHeight(videoJObj.getInt("height"));
			video.setDuration(videoJObj.getInt("duration"));
			videoEntity.setVideo(video);
		}
	}

	/**
	 * Both counts default to 0 when "extra" is absent. For example,
	 * {"extra":{"vote":{"agree":3,"disagree":1}}} sets 3 and 1.
	 */
	private static void renderPostVoteData(VoteItemEntity voteItemEntity,
			JSONObject receivedJObj) throws JSONException {
		int approve = 0;
		int oppose = 0;

		if (receivedJObj.has("extra")) {
			JSONObject extraJObj = receivedJObj.getJSONObject("extra");
			// When "extra" exists, the nested "vote" object with "agree" and "disagree" is
			// required. renderPostData also reads "extra" for topic fields.
			JSONObject voteJObj = extraJObj.getJSONObject("vote");
			approve = voteJObj.getInt("agree");
			oppose = voteJObj.getInt("disagree");
		}
		voteItemEntity.setApproveNum(approve);
		voteItemEntity.setOpposeNum(oppose);
		// The vote counts are set before the shared text fields are filled.
		renderPostTextData(voteItemEntity, receivedJObj);
	}

	/**
	 * Fills the fields common to every post. Each nested block is optional and is read only when
	 * its key exists. Inside a present block, getters that are not JsonUtil are strict.
	 */
	private static void renderPostData(PostItemBaseEntity postEntity,
			JSONObject receivedJObj) throws JSONException {

		postEntity.setTimestamp(JsonUtil.getLong(receivedJObj, "timestamp"));

		// This top-level "deleted" marks the post itself. The "deleted" inside "extra" is stored
		// separately as the topic's state.
		postEntity.setIsDeleted(receivedJObj.optInt("deleted"));
		postEntity.setBusiness(JsonUtil.getBoolean(receivedJObj, "isBusiness"));
		postEntity.setPin(JsonUtil.getBoolean(receivedJObj, "isPin"));

		postEntity.setClassId(JsonUtil.getString(receivedJObj, "classid"));

		// Sets the anonymous user id and a blacklist flag taken from the anonymity block.
		if (receivedJObj.has("isanonymous")) {
			JSONObject isanonymousJObj = receivedJObj
					.getJSONObject("isanonymous");
			postEntity.setAnonymousUserId(JsonUtil.getString(isanonymousJObj, "id"));
			postEntity.setBlackByTopicOwner(JsonUtil.getBoolean(isanonymousJObj, "isBlackedTopic"));
		}

		if (receivedJObj.has("author")) {
			JSONObject authorJObj = receivedJObj.getJSONObject("author");
			String userId = JsonUtil.getString(authorJObj, "id");
			String userIcon = JsonUtil.getString(authorJObj, "icon");
			String remark = JsonUtil.getString(authorJObj, "remark");
			String userName = JsonUtil.getString(authorJObj, "nickname");
			int postUserOrgType = authorJObj.optInt("level");
			int homeStatus = authorJObj.optInt("homeStatus", 0);
			boolean isBusiness = JsonUtil.getBoolean(authorJObj, "isBusiness");
			boolean isOnline = JsonUtil.getBoolean(authorJObj, "isOnline");
			boolean hasMiTangMedal = JsonUtil
					.getBoolean(authorJObj, "hasMitangMedal");
			// The author block sets the same blacklist flag after the anonymity block. When both
			// exist, the value under "author" wins.
			PostAuthorEntity authorEntity = new PostAuthorEntity(userId,
					userName, userIcon, postUserOrgType,homeStatus, isBusiness, remark,
					isOnline, hasMiTangMedal);
			// 是否被楼主拉黑
			postEntity
					.setBlackByTopicOwner(JsonUtil.getBoolean(authorJObj, "isBlackedTopic"));
			postEntity.setAuthorEntity(authorEntity);
		}

		if (receivedJObj.has("lastpost")) {
			JSONObject lastPostJObj = receivedJObj.getJSONObject("lastpost");
			String poster = JsonUtil.getString(lastPostJObj, "poster");
			JsonUtil.getString(lastPostJObj, "posttime");
			// Only "poster" and "postTimestamp" reach the last-post entity.
			long postTimestamp = JsonUtil.getLong(lastPostJObj, "postTimestamp");
			postEntity.setLastPostEntity(new PostLastPostEntity(poster,
					postTimestamp));
		}

		if (receivedJObj.has("status")) {
			JSONObject statusJObj = receivedJObj.getJSONObject("status");
			int topicViews = JsonUtil.getInt(statusJObj, "views");
			int topicReplies = JsonUtil.getInt(statusJObj, "replies");
			int topicCollects = JsonUtil.getInt(statusJObj, "collects");
			int topicFeeds = JsonUtil.getInt(statusJObj, "feeds");
			int topicGood = JsonUtil.getInt(statusJObj, "good");
			int topicHotScore = JsonUtil.getInt(statusJObj, "hotScore");
			boolean showHotIcon = JsonUtil.getBoolean(statusJObj, "showHotIcon");
			postEntity.setStatusEntity(new PostStatusEntity(topicViews,
					topicReplies, topicCollects, topicFeeds, topicGood,
					topicHotScore, showHotIcon));
		}

		if (receivedJObj.has("my")) {
			JSONObject myJObj = receivedJObj.getJSONObject("my");
			boolean isTopicCollected = JsonUtil.getBoolean(myJObj, "isCollect");
			boolean isTopicFocused = JsonUtil.getBoolean(myJObj, "isFocused");
			boolean isTopicOwned = JsonUtil.getBoolean(myJObj, "isOwned");
			boolean isTopicVotedGood = JsonUtil.getBoolean(myJObj, "isVotedGood");
			boolean isTopicBlack = JsonUtil.getBoolean(myJObj, "isBlack");
			boolean isTopicFocusedAuthor = false;
			if(myJObj.has("isTopicFocused")){
				isTopicFocusedAuthor = JsonUtil.getBoolean(myJObj, "isTopicFocused");
			}
			postEntity.setMyEntity(new PostMyEntity(isTopicCollected,
					isTopicFocused, isTopicOwned, isTopicVotedGood,
					isTopicFocusedAuthor, isTopicBlack));
		}

		if (receivedJObj.has("location")) {
			JSONObject locationJObj = receivedJObj.getJSONObject("location");
			String addr = JsonUtil.getString(locationJObj, "addr");
			String cityCode = JsonUtil.getString(locationJObj, "cityCode");
			JSONObject locJObj = locationJObj.getJSONObject("loc");
			double lat = locJObj.getDouble("lat");
			double lng = locJObj.getDouble("lng");
			postEntity.setLocationEntity(new PostLocationEntity(cityCode, addr,
					lat, lng));
		}

		// "parentid" becomes the topic id, which links a post to the topic it belongs to.
		if (receivedJObj.has("extra")) {
			JSONObject extraJObj = receivedJObj.getJSONObject("extra");
			postEntity.setTopicTitle(JsonUtil.getString(extraJObj, "topic"));
			postEntity.setTopicId(JsonUtil.getString(extraJObj, "parentid"));
			postEntity.setFollowNum(JsonUtil.getInt(extraJObj, "follows"));
			postEntity.setTopicDeleted(JsonUtil.getInt(extraJObj, "deleted"));
			postEntity.setTopicOwnerId(JsonUtil.getString(extraJObj, "topicOwner"));
			postEntity.setHotBySystem(JsonUtil.getBoolean(extraJObj, "isSysHotFollow"));
			postEntity.setHotByTopicOwner(JsonUtil.getBoolean(extraJObj, "isOwnerAddHotFollow"));
			postEntity.setTopicDisable(JsonUtil.getBoolean(extraJObj, "topicDisable"));
		}

		// Reply parsing is handed to PostReplyEntity, and the resulting list is stored as-is.
		if (receivedJObj.has("postList")) {
			JSONArray replyJAry = receivedJObj.getJSONArray("postList");
			List<PostReplyEntity> replyEntityList = PostReplyEntity.parse(replyJAry);
			postEntity.setPostReplyEntities(replyEntityList);
		}

		return;
	}

}
