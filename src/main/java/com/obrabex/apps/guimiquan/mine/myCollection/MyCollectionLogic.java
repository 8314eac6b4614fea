/*
 * Requests the signed-in user's collection list over HTTP and turns the JSON reply into item
 * entities. getMyCollection only starts the request, and its result arrives at the caller's
 * HttpRequestHelper.Callback. parseMyCollection then switches on each element's itemType and hands
 * the element to one private builder per type, using CommonItemParser for posts.
 */
package com.obrabex.apps.guimiquan.mine.myCollection;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionLogic {
    private Activity                    activity;
    private String MY_COLLECTION_URL    = "/mobi/v8/my/collect_list.json";
    
    public MyCollectionLogic(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * A null or empty track leaves the parameter out, so the request then carries only auth and
     * pauth.
     */
    public void getMyCollection(String track, HttpRequestHelper.Callback callback) {
        HttpRequestHelper   helper  = new HttpRequestHelper(activity, callback);
        
        Map<String, String> params  = new HashMap<String, String>();
        // Both credentials are read from the LoginBusiness account at the moment of the call.
        params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
        params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
        if(track != null && !"".equals(track)) {
            params.put("track", track);
        }
        
        helper.startGetting(MY_COLLECTION_URL, params);
    }
    
    public List<BaseItemEntity> parseMyCollection(JSONObject jsonObj) throws JSONException {
        List<BaseItemEntity>    entityList  = new ArrayList<BaseItemEntity>();
        // A missing or non-array data field throws JSONException and fails the whole parse; an
        // empty array yields an empty list.
        JSONArray   dataObj = jsonObj.getJSONArray("data");
        int size    = dataObj.length();
        JSONObject  tmpObj;
        BaseItemEntity entity;
        for (int i = 0; i < size; ++i) {
            // Reset on each pass so that an element matching no case adds nothing, rather than
            // adding the previous element's entity again.
            entity    = null;
            tmpObj  = dataObj.getJSONObject(i);
            // Switch labels must be distinct compile-time constants, so no MyCollectionType value
            // used here equals 5. A missing itemType throws. An unknown value falls to default and
            // is skipped, so two elements with types 5 and an unlisted value give a one-element
            // list in reply order.
            switch (tmpObj.getInt("itemType")) {
            case MyCollectionType.TYPE_POST:
                entity  = parsePostEntity(tmpObj);
                break;
            case MyCollectionType.TYPE_HERAT_HOLE:
                entity  = parseHeartItemEntity(tmpObj);
                break;
            case MyCollectionType.TYPE_BEAUTY:
                entity  = parseOneBeautyEntity(tmpObj);
                break;
            case MyCollectionType.TYPE_HAIR_STYLE:
                entity  = parseOneHairStyleEntity(tmpObj);
                break;
            case 5:
                entity  = parsePregnancyWikiEntity(tmpObj);
                break;
            default:
                break;
            }
            if (null != entity) {
                entityList.add(entity);
            }
        }
        return entityList;
    }
    
    private PostItemBaseEntity parsePostEntity(JSONObject jsonObj) throws JSONException {
        return CommonItemParser.parsePost(jsonObj);
    }
    
    private MyCollectionHeartEntity parseHeartItemEntity(JSONObject jsonObj) throws JSONException {
        // getString throws on a missing key, so one incomplete element aborts the whole list.
        MyCollectionHeartEntity entity   = new MyCollectionHeartEntity(jsonObj.getString("id"));
        entity.setIcon(jsonObj.getString("img"));
        entity.setReadCount(jsonObj.getString("read"));
        entity.setTitle(jsonObj.getString("title"));
        return entity;
    }
    
    private MyCollectionBeautyEntity parseOneBeautyEntity(JSONObject jsonObj) throws JSONException {
        MyCollectionBeautyEntity    entity  = new MyCollectionBeautyEntity(jsonObj.getString("id"));
        entity.setIcon(jsonObj.getString("img"));
        entity.setReadCount(jsonObj.getString("read"));
        entity.setTitle(jsonObj.getString("title"));
        return entity;
    }
    
    private MyCollectionHairStyleEntity parseOneHairStyleEntity(JSONObject jsonObj) throws JSONException {
        MyCollectionHairStyleEntity entity  = new MyCollectionHairStyleEntity(jsonObj.getString("id"));
        entity.setIcon(jsonObj.getString("img"));
        entity.setReadCount(jsonObj.getString("read"));
        entity.setTitle(jsonObj.getString("title"));
        return entity;
    }
    
    private MyCollectionPregnancyWikiEntity parsePregnancyWikiEntity(JSONObject jsonObj) throws JSONException {
        MyCollectionPregnancyWikiEntity entity  = new MyCollectionPregnancyWikiEntity(jsonObj.getString("id"));
        entity.setTitle(jsonObj.getString("title"));
        // read goes through getInt here, unlike the string count of the other types, so a
        // non-numeric value throws and aborts parseMyCollection.
        entity.setReadCount(jsonObj.getInt("read"));
        entity.setIcon(jsonObj.getString("img"));
        return entity;
    }
}
