/*
 * Parses one reply object into an entity that also holds the reply's like count, deleted flag and
 * nested secondary replies. parse reads the plain fields first. It then builds the author, the
 * at-friend list, the secondary replies and the images, each only when its key is present, and
 * passes them all to the full constructor. Display names for mentions come from the local friend
 * model at parse time. After parsing, the like count and deleted flag change only through
 * increaseLikeNum and setIsDeleted.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.customText.render.TextRenderFactory;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 该实体是响应评论的entity，GmsDetailSecondaryReplyEntity hold在其中
 */
public class GmsDetailReplyItemEntity extends GmsDetailReplyBaseEntity {

	private static final long serialVersionUID = 1L;

    private int likeNum;
    private boolean isDeleted;

    private List<GmsDetailSecondaryReplyEntity> secondaryReplyList;

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public List<GmsDetailSecondaryReplyEntity> getSecondaryReplyList() {
        return secondaryReplyList;
    }

    /**
     * isEmpty covers both null and "". A reply parsed without an author object gets the default
     * author with id "", so it counts as anonymous.
     */
    public boolean isAnonymous() {
        return TextUtils.isEmpty(getAuthor().getAuthorId());
    }

    public boolean isDeleted(){
    	return isDeleted;
    }

	public int getLikeNum() {
		return likeNum;
	}

	/**
	 * Pre-increment returns the new count: 5 becomes 6, and 6 is returned.
	 */
	public int increaseLikeNum(){
    	return ++likeNum;
    }

    public GmsDetailReplyItemEntity(String pId, String content, List<ITextRender> textRenderList,
                                    long timestamp, int likeNum, boolean isDeleted, GmsDetailReplyAuthorEntity author, List<GmsAtFriendsEntity> atFriendList,
                                    List<PostImgEntity> imageList,  List<GmsDetailSecondaryReplyEntity> secondaryReplyList) {
        super(pId, content, textRenderList, timestamp, author, atFriendList, imageList);
        
        this.likeNum = likeNum;
        this.isDeleted = isDeleted;
        this.secondaryReplyList = secondaryReplyList;
	}

    /**
     * This copies only the base fields, and the list references are shared with the source. The
     * like count stays 0, isDeleted false and the secondary reply list null until they are set.
     */
    public GmsDetailReplyItemEntity(GmsDetailReplyBaseEntity baseEntity) {
        super(baseEntity.getpId(), baseEntity.getContent(), baseEntity.getTextRenderList(), baseEntity.getTimestamp(), baseEntity.getAuthor(),
             baseEntity.getAtFriendList(), baseEntity.getImageList());
    }

	public static GmsDetailReplyItemEntity parse(JSONObject jsonObj) throws JSONException{
		String pId = JsonUtil.getString(jsonObj, "pid");
        String content = JsonUtil.getString(jsonObj, "content");
        List<ITextRender> textRenderList = null;
        // Without contentRender, the render list stays null and the TextEntity is built with null
        // renders.
        if (jsonObj.has("contentRender")) {
            JSONArray contentRenderListJSON = jsonObj.getJSONArray("contentRender");
            textRenderList = TextRenderFactory.parse(contentRenderListJSON);
        }
        long timestamp = JsonUtil.getLong(jsonObj, "timestamp");
        boolean isDeleted = JsonUtil.getBoolean(jsonObj, "deleted");

        // The like count comes from the good key. When the author key is absent, the author falls
        // back to the default entity, so getAuthor is never null for a parsed reply.
        int likeNum = JsonUtil.getInt(jsonObj, "good");
		// 解析回复者信息
		GmsDetailReplyAuthorEntity author = jsonObj.has("author") == true ?
				GmsDetailReplyAuthorEntity.parse(jsonObj.getJSONObject("author")) : new GmsDetailReplyAuthorEntity();
		// 解析At好友列表
        List<GmsAtFriendsEntity> atFriendList = null;
        boolean hasAt = jsonObj.has("at");

        // Each mention keeps the JSON username plus a readName looked up by user id in
        // MineFriendModel. readName stays "" when that lookup returns null.
        if (hasAt) {
            atFriendList = new ArrayList<GmsAtFriendsEntity>();
            JSONArray atArray = jsonObj.getJSONArray("at");
            for (int i = 0; i < atArray.length(); i++) {
                JSONObject atFriendObj = atArray.getJSONObject(i);
                String atUserId = JsonParamAnalyze.getString(atFriendObj, "userid");
                String atUserName = JsonParamAnalyze.getString(atFriendObj, "username");
                // The default of 0 means a missing homeStatus does not fail the parse.
                int atUserAuthorStatus = atFriendObj.optInt("homeStatus", 0);

                String readName = "";
                AddressBookData atAddressBookData= MineFriendModel.instance().getFriendInfo(atUserId);
                if(atAddressBookData!=null){
                    readName=atAddressBookData.getShowName();
                }
                GmsAtFriendsEntity atFriend = new GmsAtFriendsEntity(atUserId, atUserName, readName, atUserAuthorStatus);
                atFriendList.add(atFriend);
            }
        }

        List<GmsDetailSecondaryReplyEntity> secondaryReplyList = null;
        // GmsDetailSecondaryReplyEntity.parseList parses the nested replies. Without secondaryPost
        // the list is null, not empty.
        if(jsonObj.has("secondaryPost")){
        	JSONArray array=jsonObj.getJSONArray("secondaryPost");
            secondaryReplyList = GmsDetailSecondaryReplyEntity.parseList(array);
        }

        boolean hasImgs = jsonObj.has("imgs");

        List<PostImgEntity> imageList = null;
        if (hasImgs) {
            imageList = new ArrayList<PostImgEntity>();
            JSONArray imgArray = jsonObj.getJSONArray("imgs");
            for (int i = 0; i < imgArray.length(); i++) {
                JSONObject imgObj = imgArray.getJSONObject(i);
                // filename, width and height use org.json getters that throw when the key is
                // missing. One incomplete image therefore fails the whole reply, and through
                // GmsDetailReplyEntity.parse the whole response.
                String fileName = imgObj.getString("filename");
                int width = imgObj.getInt("width");
                int height = imgObj.getInt("height");
                boolean isGif = JsonUtil.getBoolean(imgObj, "isGif");
                boolean isLong = JsonUtil.getBoolean(imgObj, "isLong");
                
                int originalSize = imgObj.optInt("size");
                // largeSize is the size value only when isLarge is positive, otherwise 0. For
                // example, size 2048 with isLarge 1 gives 2048, while an absent isLarge gives 0.
                // optInt also turns a missing size into 0.
                int largeSize = imgObj.optInt("isLarge") > 0 ? originalSize : 0;
                
                // Stickers are read from the image object, so each image keeps its own sticker list.
                List<StickerEntity> stickerList = CommonItemParser.parseStickerList(imgObj);

                PostImgEntity img = new PostImgEntity(fileName, isGif, isLong, width, height, largeSize, stickerList);
                imageList.add(img);
            }
        }

        // The arguments are positional: likeNum and isDeleted sit between timestamp and author,
        // and secondaryReplyList comes last.
        GmsDetailReplyItemEntity replyItem = new GmsDetailReplyItemEntity(pId, content, textRenderList, timestamp,
               likeNum, isDeleted, author, atFriendList, imageList, secondaryReplyList);
		return replyItem;
	}

    /**
     * This replaces the stored reference with the given list, which may be null.
     */
    public void setSecondaryReplyList(List<GmsDetailSecondaryReplyEntity> secondaryReplyList) {
        this.secondaryReplyList = secondaryReplyList;
    }
}
