// Stand-in for Umeng common SDK's ChannelResponseParser (com.umeng.commonsdk.location): reads a
// location answer {"lon":…,"lat":…,"floor":"…","accuracy":…}; null when it cannot be read.
package com.umeng.commonsdk.location;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelResponseParser {
    public AMapNetLocation parserApsResp(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return new AMapNetLocation(json.getDouble("lon"), json.getDouble("lat"),
                    json.optString("floor"), (float) json.optDouble("accuracy", 0));
        } catch (JSONException e) {
            return null;
        }
    }
}
