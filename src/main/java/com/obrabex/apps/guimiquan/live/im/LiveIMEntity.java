/*
 * Serializable connection data for a live chat room: host, port and room id, read by parse from a
 * JSON object and exposed as public final fields. The port stays a String, and a missing key makes
 * getString throw JSONException.
 */
package com.obrabex.apps.guimiquan.live.im;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveIMEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public final String mHost;
    public final String mPort;
    public final String mRoomId;
    
    public LiveIMEntity(String host, String port, String roomId) {
        mHost = host;
        mPort = port;
        mRoomId = roomId;
    }
    
    public static LiveIMEntity parse(JSONObject jsonObject) throws JSONException {
        String host = jsonObject.getString("host");
        String port = jsonObject.getString("port");
        String roomId = jsonObject.getString("roomId");
        
        return new LiveIMEntity(host, port, roomId);
    }
}
