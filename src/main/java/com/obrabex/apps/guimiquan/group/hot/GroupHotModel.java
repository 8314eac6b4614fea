/*
 * Fetches the list of hot groups from the server and hands it to a caller's callback.
 * hotGroupRequest first runs initLoginBusiness, which copies the account's auth and pauth into
 * fields, refreshes the city from the location manager and checks the network. It then starts an
 * asynchronous GET whose GroupHotRequestCallback parses the "data" array into GroupHotEntity
 * objects and passes them on with the response's track. auth, pauth and city are instance fields
 * shared across calls, which is why the entry method is synchronized.
 */
package com.obrabex.apps.guimiquan.group.hot;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHotModel {
    private final String groupHotUrl = "/mobi/v6/group/hot.json";
    /**
     * Overwritten from the current account on every request and set to "" instead of null, so the
     * request never carries a null credential.
     */
    private String auth = null; 
    private String pauth = null;
    /**
     * Kept between requests. It is set either at once from the last known location or later by the
     * asynchronous locate callback.
     */
    private String city = null;
    
    
    public interface GroupHotCallback {
        public void onSuccess(String track, List<GroupHotEntity> entityList);
        public void onFail(int errCode);
    }
    
    /**
     * With no network the caller gets onFail(1) and no request is sent. Otherwise the result
     * arrives later through GroupHotRequestCallback.
     */
    public synchronized void hotGroupRequest(Activity activity, String track, GroupHotCallback callback) {
        if(!initLoginBusiness(activity)) {
            if(callback != null) {
                callback.onFail(1);
            }
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        // A null city or track becomes "", so no parameter value is null. For example, a first
        // call with no location yet sends city="".
        city = (city==null) ? "" : city;
        track = (track==null) ? "" : track;
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("city", city);
        params.put("track", track);

        new HttpRequestHelper(activity, new GroupHotRequestCallback(callback)).startGetting(groupHotUrl, params);
    }
    
    /**
     * Credentials and location are refreshed even when the network is down. Only a missing
     * connection makes this return false.
     */
    private boolean initLoginBusiness(Activity activity) {
        Account me = LoginBusiness.getInstance().getAccount();
        auth = me.getAuth();
        pauth = me.getPauth();
        if(auth == null) {
            auth = "";
        }
        if(pauth == null) {
            pauth = "";
        }

        initLocation(activity);

        if(!NetUtil.isConnected(activity)) {
            return false;
        }
        return true;
    }

    /**
     * With a cached location, city is set before the request is built. Otherwise locate only
     * updates city later, so the current request goes out with the previous value, or "" on the
     * first call.
     */
    private final void initLocation(Activity activity) {
        LocationManager locManager = LocationManager.getInstance();
        locManager.init(activity);

        VLocation lastLoc = locManager.getLastLocation();
        if(lastLoc != null) {
            city = lastLoc.getCity();
            return;
        }

        locManager.locate(new LocationManager.CallBack() {

            @Override
            public void onSucc(VLocation vLocation) {
                // The city update is dropped once the activity is gone or finishing.
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                city = vLocation.getCity();
            }

            @Override
            public void onFail() {
                // do nothing
            }
        });
    }
    
    private class GroupHotRequestCallback implements HttpRequestHelper.Callback {
        private GroupHotCallback callback = null;
        /**
         * Filled by doParse from the response before onSuccess runs. The caller receives the
         * server's track, not the one it sent.
         */
        private String track = "";
                
        public GroupHotRequestCallback(GroupHotCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object entity) {
            if(callback != null) {
                // The cast holds because doParse returns the List built by parseGroupHot.
                callback.onSuccess(track, (List<GroupHotEntity>) entity);
            }
        }

        @Override
        public void onError(int code) {
            if(callback != null) {
                callback.onFail(code);
            }
        }

        @Override
        public Object doParse(JSONObject jsonData) throws JSONException {
            track = JsonParamAnalyze.getString(jsonData, "track");
            return parseGroupHot(jsonData);
        }
    }
    
    private List<GroupHotEntity> parseGroupHot(JSONObject jsonData) throws JSONException {
        List<GroupHotEntity> entityList = new ArrayList<GroupHotEntity>();
        
        // getJSONArray throws JSONException when "data" is absent, and the exception propagates
        // out of doParse. An empty array yields an empty list.
        JSONArray jsonArray = jsonData.getJSONArray("data");

        if(jsonArray != null && jsonArray.length() > 0) {
            int arrayLen = jsonArray.length();
            for(int i=0; i<arrayLen; ++i) {
                JSONObject jGroup = jsonArray.getJSONObject(i);
                String id = JsonParamAnalyze.getString(jGroup, "id");
                String name = JsonParamAnalyze.getString(jGroup, "name");
                String iconUrl = JsonParamAnalyze.getString(jGroup, "icon");
                String memberNum = JsonParamAnalyze.getString(jGroup, "memberNum");
                int temperature = JsonParamAnalyze.getInt(jGroup, "temperature");
                entityList.add( new GroupHotEntity(id, iconUrl, name, memberNum, temperature));
            }
        }
        
        return entityList;
    }
}
