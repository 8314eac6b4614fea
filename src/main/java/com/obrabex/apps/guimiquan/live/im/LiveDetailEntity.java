/*
 * Holds one live room's detail as built from a server JSON reply: the room id, whether it is
 * closed, its RTMP publish URL, the chat room connection data and whether the current user follows
 * the room. The static parse reads the "room" object for the first four and the "my" object for
 * the follow flag. Any missing key or wrong type makes org.json throw JSONException, so parse
 * either returns a full entity or none.
 */
package com.obrabex.apps.guimiquan.live.im;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveDetailEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private boolean isClosed;
    private String rtmpPulishUrl;
    private LiveIMEntity liveRoomEntity;
    private boolean isFollowed;
    
    public LiveDetailEntity(String id, boolean isClosed, boolean isFollowed,
            String rtmpPulishUrl, LiveIMEntity liveRoomEntity) {
        this.id = id;
        this.isClosed = isClosed;
        this.rtmpPulishUrl = rtmpPulishUrl;
        this.liveRoomEntity = liveRoomEntity;
        this.isFollowed = isFollowed;
    }
    
    public boolean isClosed() {
        return isClosed;
    }
    
    public String getRtmpPulishUrl() {
        return rtmpPulishUrl;
    }
    
    
    public boolean isFollowed() {
        return isFollowed;
    }

    public LiveIMEntity getLiveRoomEntity() {
        return liveRoomEntity;
    }
    
    public static LiveDetailEntity parse(JSONObject jsonObject) throws JSONException {
        JSONObject liveObj = jsonObject.getJSONObject("room");
        String id = liveObj.getString("id");
        // True only when isClosed is exactly 1, so 0, 2 or any other number counts as open.
        boolean isClosed = liveObj.getInt("isClosed") == 1 ? true : false;
        String rtmpPulishUrl = liveObj.getString("rtmpPublishUrl");
        LiveIMEntity entity = LiveIMEntity.parse(liveObj.getJSONObject("chatroom"));
        
        JSONObject userObj = jsonObject.getJSONObject("my");
        // The same rule as the closed flag applies: isFollow must be exactly 1 to count as
        // followed.
        boolean isFollowed =  userObj.getInt("isFollow") == 1 ? true : false;
        return new LiveDetailEntity(id, isClosed, isFollowed, rtmpPulishUrl, entity);
    }
}
