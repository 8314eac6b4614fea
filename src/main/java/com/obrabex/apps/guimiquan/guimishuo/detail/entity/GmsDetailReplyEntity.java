/*
 * Splits a reply-list response into two lists. goodPost entries are all parsed as normal replies,
 * while post entries go through parseItem and may also contain ad slots. A missing key leaves its
 * list null, and a key with an empty array gives an empty list. Any JSONException from an entry,
 * such as a non-object element, stops the whole parse.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsDetailReplyEntity{
    private List<IGmsDetailItemEntity> bestList;
    private List<IGmsDetailItemEntity> latestList;

    public static GmsDetailReplyEntity parse(JSONObject jsonObj)
                             throws JSONException {
        List<IGmsDetailItemEntity> bestList = null;
        // getJSONArray throws if goodPost is present but is not an array.
        if (jsonObj.has("goodPost")) {
            bestList = new ArrayList<IGmsDetailItemEntity>();
            JSONArray bestArray = jsonObj.getJSONArray("goodPost");
            for (int i = 0; i < bestArray.length(); i++) {
                GmsDetailReplyItemEntity bestEntity = GmsDetailReplyItemEntity
                        .parse(bestArray.getJSONObject(i));
                bestList.add(bestEntity);
            }
        }
        
        List<IGmsDetailItemEntity> latestList = null;
        if (jsonObj.has("post")) {
            latestList = new ArrayList<IGmsDetailItemEntity>();
            JSONArray latestArray = jsonObj.getJSONArray("post");
            for (int i = 0; i < latestArray.length(); i++) {
                // Routing each entry through parseItem keeps ad slots in their position among the
                // replies.
                IGmsDetailItemEntity latestEntity = parseItem(latestArray.getJSONObject(i));
                latestList.add(latestEntity);
            }
        }
        
        GmsDetailReplyEntity responseEntity = new GmsDetailReplyEntity(bestList, latestList);
        return responseEntity;
    }

    private static IGmsDetailItemEntity parseItem(JSONObject jsonObj) throws JSONException {
    	// optInt returns 0 when itemType is missing or not numeric, so those entries are parsed as
    	// normal replies. Ad slot items are returned with no ad entity set.
    	int itemType = jsonObj.optInt("itemType");

    	// 6 marks an ad slot, everything else is a normal reply
    	if (itemType == 6) {
    		return new GmsDetailGdtItemEntity();
    	}
    	return GmsDetailReplyItemEntity.parse(jsonObj);
}
    public GmsDetailReplyEntity(List<IGmsDetailItemEntity> bestList, List<IGmsDetailItemEntity> latestList) {
        this.bestList = bestList;
        this.latestList = latestList;
    }

    public List<IGmsDetailItemEntity> getBestList() {
        return bestList;
    }

    public List<IGmsDetailItemEntity> getLatestList() {
        return latestList;
    }
}
