/*
 * Live-room entry in a post list that holds a brief room summary and, once known, the room
 * details. parse builds the list form from a "live" object and returns null when the room id is
 * empty. parseExtraData builds the detail form, adding closed state, publish URL, chat room and
 * follow flag. Both forms use the shared room and author helpers, where a numeric flag is true
 * only when it equals 1 and any missing required key throws JSONException.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.live.im.LiveBriefEntity;
import com.obrabex.apps.guimiquan.live.im.LiveDetailEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveItemEntity extends PostItemBaseEntity {
    private LiveBriefEntity liveBriefEntity;
    private LiveDetailEntity liveDetailEntity;
    
    /**
     * List-item form; the details stay null until setLiveDetailEntity supplies them.
     */
    public LiveItemEntity(String id, int label, String advertiseId, long timestamp, PostAuthorEntity authorEntity, LiveBriefEntity briefEntity) {
        super(id);
        this.setLabel(label);
        this.setAdvertiseId(advertiseId);
        this.setTimestamp(timestamp);
        this.setAuthorEntity(authorEntity);
        this.liveBriefEntity = briefEntity;
    }
    
    /**
     * Detail form; label, advertise id and timestamp are not set here and keep whatever the base
     * class holds.
     */
    public LiveItemEntity(String id, PostAuthorEntity authorEntity, LiveBriefEntity briefEntity, LiveDetailEntity detailEntity) {
        super(id);
        this.setAuthorEntity(authorEntity);
        this.liveBriefEntity = briefEntity;
        this.liveDetailEntity = detailEntity;
    }
    
    public static LiveItemEntity parse(JSONObject data) throws JSONException {
        JSONObject liveObj = data.getJSONObject("live");
        JSONObject roomObj = liveObj.getJSONObject("room");
        String postId = roomObj.getString("id");
        // TextUtils.isEmpty treats null as empty too, and callers must handle the null return.
        if(TextUtils.isEmpty(postId)) {
            return null;
        }
        // Only label and advertiseId are optional, defaulting to 0 and an empty string; every
        // other key read below is required.
        int label = 0;
        if(data.has("label")) {
            label = data.getInt("label");
        }
        
        String advertiseId = "";
        if(data.has("advertiseId")) {
            advertiseId = data.getString("advertiseId");
        }
        
        LiveBriefEntity briefEntity = parseLiveBriefEntity(postId, roomObj);
        PostAuthorEntity authorEntity = parsePostAuthorEntity(liveObj.getJSONObject("author"));
        long timestamp = liveObj.getLong("timestamp");
        
        return new LiveItemEntity(postId, label, advertiseId, timestamp, authorEntity, briefEntity);
    }
    
    public void setLiveDetailEntity(LiveDetailEntity detailEntity) {
        this.liveDetailEntity = detailEntity;
    }

    public LiveBriefEntity getLiveBriefEntity() {
        return liveBriefEntity;
    }

    public LiveDetailEntity getLiveDetailEntity() {
        return liveDetailEntity;
    }
    
    public static LiveItemEntity parseExtraData(JSONObject data) throws JSONException {
        JSONObject jsonRoomObj = data.getJSONObject("room");
        String postId = jsonRoomObj.getString("id");
        
        LiveBriefEntity briefEntity = parseLiveBriefEntity(postId, jsonRoomObj);
        PostAuthorEntity authorEntity = parsePostAuthorEntity(data.getJSONObject("author"));
        
        boolean isClosed = jsonRoomObj.getInt("isClosed") == 1;
        String rtmpPublishUrl = jsonRoomObj.getString("rtmpPublishUrl");
        LiveIMEntity liveIMEntity = LiveIMEntity.parse(jsonRoomObj.getJSONObject("chatroom"));
        // The follow flag comes from the "my" object next to "room", not from the room itself.
        boolean isFollow =data.getJSONObject("my").getInt("isFollow") == 1;
        LiveDetailEntity detailEntity = new LiveDetailEntity(postId, isClosed, isFollow, rtmpPublishUrl, liveIMEntity);
        
        return new LiveItemEntity(postId, authorEntity, briefEntity, detailEntity);
    }
    
    private static LiveBriefEntity parseLiveBriefEntity(String postId, JSONObject jsonRoomObj) throws JSONException {
        String title = jsonRoomObj.getString("title");
        String cover = jsonRoomObj.getString("cover");
        String state = jsonRoomObj.getString("state");
        int totalOnline = jsonRoomObj.getInt("totalOnline");
        
        LiveBriefEntity briefEntity = new LiveBriefEntity(postId, title, cover, state, totalOnline);
        return briefEntity;
    }
    
    private static PostAuthorEntity parsePostAuthorEntity(JSONObject jsonAuthorObj) throws JSONException {
        // JSON keys differ from the argument names: userid, username, level and usericon.
        String userId = jsonAuthorObj.getString("userid");
        String userName = jsonAuthorObj.getString("username");
        int userLevel = jsonAuthorObj.getInt("level");
        String icon = jsonAuthorObj.getString("usericon");
        boolean isBusiness = jsonAuthorObj.getInt("isBusiness") == 1;
        int homeStatus = jsonAuthorObj.getInt("homeStatus");
        boolean isOnline = jsonAuthorObj.getInt("isOnline") == 1;
        
        // The arguments follow the constructor's order: icon before level, homeStatus before
        // isBusiness, and a fixed empty string before isOnline.
        PostAuthorEntity authorEntity = new PostAuthorEntity(userId, userName, icon, 
                userLevel, homeStatus, isBusiness, "", isOnline);
        return authorEntity;
    }
}
