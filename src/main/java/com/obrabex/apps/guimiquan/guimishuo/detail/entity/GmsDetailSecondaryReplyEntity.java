/*
 * Builds reply entries from server JSON. Each entry holds the author being replied to as well as
 * the fields its base class keeps. parse reads one JSON object field by field (pid, content,
 * optional render list, timestamp, author, nested reply author, images with stickers and
 * @-mentions) and passes them all to the full constructor. parseList runs parse on each array
 * element in order. Mention display names come from a lookup in the MineFriendModel singleton
 * while parsing.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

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

public class GmsDetailSecondaryReplyEntity extends GmsDetailReplyBaseEntity{

    private static final long serialVersionUID = 1L;

    /**
     * Null when the object is built with the one-argument constructor, or when the parsed JSON has
     * no "reply" key.
     */
    private GmsDetailReplyAuthorEntity replyedAuthor;
    
    public GmsDetailSecondaryReplyEntity(String pId, String content, List<ITextRender> textRenderList, long timestamp , GmsDetailReplyAuthorEntity author, GmsDetailReplyAuthorEntity replyedAuthor, List<GmsAtFriendsEntity> atFriendList, List<PostImgEntity> imageList) {
        super(pId, content, textRenderList, timestamp, author, atFriendList, imageList);
        this.replyedAuthor = replyedAuthor;
    }
    
    /**
     * Copies every base field, but replyedAuthor stays null.
     */
    public GmsDetailSecondaryReplyEntity(GmsDetailReplyBaseEntity base) {
        super(base.getpId(), base.getContent(), base.getTextRenderList(), base.getTimestamp(), base.getAuthor(), base.getAtFriendList(), base.getImageList());
    }
    
    public GmsDetailSecondaryReplyEntity(GmsDetailReplyBaseEntity base, GmsDetailReplyAuthorEntity replyedAuthor) {
        super(base.getpId(), base.getContent(), base.getTextRenderList(), base.getTimestamp(), base.getAuthor(), base.getAtFriendList(), base.getImageList());
        this.replyedAuthor = replyedAuthor;
    }
    
    public GmsDetailReplyAuthorEntity getReplyedAuthor() {
        return replyedAuthor;
    }
    
    /**
     * An empty array gives an empty list. A JSONException from any element stops the loop, so one
     * bad element fails the whole list.
     */
    public static List<GmsDetailSecondaryReplyEntity> parseList(JSONArray json) throws JSONException {
        List<GmsDetailSecondaryReplyEntity> replyList = new ArrayList<GmsDetailSecondaryReplyEntity>();
        for(int index = 0; index < json.length(); index++) {
            replyList.add(parse(json.getJSONObject(index)));
        }
        return replyList;
    }

    public static GmsDetailSecondaryReplyEntity parse(JSONObject json) throws JSONException {
        String pId = JsonUtil.getString(json, "pid");
        String content = JsonUtil.getString(json, "content");
        // Stays null when the "contentRender" key is absent.
        List<ITextRender> textRenderList = null;
        if (json.has("contentRender")) {
            JSONArray jsonTextRenderList = json.getJSONArray("contentRender");
            textRenderList = TextRenderFactory.parse(jsonTextRenderList);
        }        
        long timestamp = JsonUtil.getLong(json, "timestamp");
        
        // A missing "author" key gives an empty author object rather than null, so entries built
        // by parse always have an author.
        GmsDetailReplyAuthorEntity author = null;
        if(json.has("author")){
            author = GmsDetailReplyAuthorEntity.parse(json.getJSONObject("author"));
        }else{
            author = new GmsDetailReplyAuthorEntity();
        }
        
        // Three outcomes: no "reply" key leaves null, a "reply" object without "author" gives an
        // empty author, and otherwise the nested author is parsed. Callers can use null to mean
        // the entry answers nobody in particular.
        GmsDetailReplyAuthorEntity reply = null;
        if (json.has("reply")) {
            JSONObject replyJson = json.getJSONObject("reply");
            
            if (replyJson.has("author")) {
                reply = GmsDetailReplyAuthorEntity.parse(replyJson.getJSONObject("author"));
            } else {
                reply = new GmsDetailReplyAuthorEntity();
            }
        }
        
        // Null when "imgs" is absent, but an empty list when the array exists with no items.
        List<PostImgEntity> imageList = null;
        if(json.has("imgs")){            
            imageList = new ArrayList<PostImgEntity>();
            JSONArray jImgList = json.getJSONArray("imgs");
            for(int i = 0; i < jImgList.length(); ++i){
                JSONObject item = jImgList.getJSONObject(i);
                
                // getString and getInt throw JSONException when a key is missing, so an image item
                // without filename, width or height aborts the whole parse.
                String filename = item.getString("filename");
                int width = item.getInt("width");
                int height = item.getInt("height");
                boolean isGif = JsonUtil.getBoolean(item, "isGif");
                boolean isLong = JsonUtil.getBoolean(item, "isLong");
                // optInt returns 0 for a missing key, so both values default to zero.
                int size = item.optInt("size");
                int isLarge = item.optInt("isLarge");
                // The size is kept only for large images. For example, size 2048 with isLarge 1
                // stays 2048, while isLarge 0 turns it into 0.
                size = isLarge > 0 ? size : 0;
                // Stickers are read from the image item, so each image keeps its own sticker list.
                List<StickerEntity> stickerList = CommonItemParser.parseStickerList(item);
                PostImgEntity entity = new PostImgEntity(filename, isGif, isLong, width, height, size, stickerList);
                imageList.add(entity);
            }
        }
        
        List<GmsAtFriendsEntity> atFriendsList = null;
        if (json.has("at")) {
            atFriendsList = new ArrayList<GmsAtFriendsEntity>();
            JSONArray jAtFriendsList = json.getJSONArray("at");
            for (int i = 0; i < jAtFriendsList.length(); ++i){
                JSONObject item = jAtFriendsList.getJSONObject(i);
                String userid = JsonParamAnalyze.getString(item, "userid");
                String username = JsonParamAnalyze.getString(item, "username");
                // Relation defaults to 0 when "homeStatus" is absent.
                int relation = item.optInt("homeStatus", 0);
                // showName stays empty unless the user id is found among the current user's
                // friends.
                String showName = "";
                AddressBookData data = MineFriendModel.instance().getFriendInfo(userid);
                if (data != null) {
                    showName = data.getShowName();
                }
                GmsAtFriendsEntity entity = new GmsAtFriendsEntity(userid, username, showName, relation);
                atFriendsList.add(entity);
            }
        }
        GmsDetailSecondaryReplyEntity result = new GmsDetailSecondaryReplyEntity(pId, content, textRenderList, timestamp, author, reply, atFriendsList, imageList);
        return result;
    }
    
}
