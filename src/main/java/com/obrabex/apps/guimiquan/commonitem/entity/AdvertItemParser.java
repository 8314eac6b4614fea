/*
 * Builds a banner entry from a JSON object whose "data" array holds one object per slide. Each
 * slide is read into an AdvertSystemItemEntity with its id, its image, which is stored as
 * pinFigure, and its link, keeping array order.
 */
package com.obrabex.apps.guimiquan.commonitem.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertItemParser {
    public static AdvertItemEntity parseBanner(JSONObject object) throws JSONException {
        AdvertItemEntity entity = new AdvertItemEntity();
        List<AdvertSystemItemEntity> list = new ArrayList<AdvertSystemItemEntity>();
        JSONArray data = object.getJSONArray("data");
        // A missing key or a non-object element throws JSONException and aborts the whole banner;
        // an empty array yields an entity with an empty list.
        for(int i = 0; i < data.length(); i++) {
            list.add(parseBannerItem(data.getJSONObject(i)));
        }
        entity.setAdvertEntities(list);
        return entity;
    }
    
    private static AdvertSystemItemEntity parseBannerItem(JSONObject object) throws JSONException {
        AdvertSystemItemEntity entity = new AdvertSystemItemEntity();
        entity.setId(object.getString("id"));
        entity.setPinFigure(object.getString("img"));
        entity.setLink(object.getString("link"));
        return entity;
    }
}
