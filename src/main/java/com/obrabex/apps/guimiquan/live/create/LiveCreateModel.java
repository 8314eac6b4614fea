/*
 * Sends the create-live-room request and turns its JSON reply into a LiveEntity. createLive always
 * sends auth and adds title and cover only when they are non-empty. The reply is parsed later by
 * the caller's doParse, which passes the data object to parseLiveRoom.
 */
package com.obrabex.apps.guimiquan.live.create;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LiveCreateModel {

    public static void createLive(Context context,
                                 String auth,
                                 String title,
                                 String cover,
                                 NHttpRequestHelper.Callback<LiveEntity> callback){
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        if (!TextUtils.isEmpty(title)) {
            params.put("title", title);
        }
        if(!TextUtils.isEmpty(cover)){
            params.put("cover", cover);
        }
    
        NHttpRequestHelper<LiveEntity> request = new NHttpRequestHelper<LiveEntity>(context,
                callback);
        request.startGetting("/mobi/v6/liveroom/create.json", params);
    }

    /**
     * Any missing key throws JSONException and fails the parse. The room id becomes LiveEntity's
     * id and the stream's id becomes its liveId. The whole stream object is kept as a JSON string,
     * and the chatroom host, port and roomId form the IM entity.
     */
    public static LiveEntity parseLiveRoom(JSONObject data)throws JSONException {
        String liveId = data.getString("id");
        String cover = data.getString("cover");
        JSONObject liveObj = data.getJSONObject("stream");
        String id = liveObj.getString("id");
        String liveStreamJson = liveObj.toString();
        JSONObject chatroomObj = data.getJSONObject("chatroom");
        String imAddr = chatroomObj.getString("host");
        String imPort = chatroomObj.getString("port");
        String roomId = chatroomObj.getString("roomId");
        LiveIMEntity liveIM = new LiveIMEntity(imAddr,imPort,roomId);
        LiveEntity liveRoom = new LiveEntity(liveId,id,cover,liveStreamJson,liveIM);
        return liveRoom;
    }
}
