/*
 * Fetches the recommended topic list and sends the batch follow request, both signed with the
 * logged-in account's auth and pauth. A lazily created shared instance caches those tokens in
 * initLoginBusiness. Each public method calls that first, and it fails fast when the device is
 * offline or the user is logged out. recommandTopicList parses the JSON into RecommendTopicEntity
 * objects and reports through RecommandTopicCallback. batchAddTopicFocus joins the ids into one
 * string and hands its callback straight to HttpRequestHelper.
 */
package com.obrabex.apps.guimiquan.login.recommendTopic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTopicModel {
    
    private static RecommendTopicModel model;
    /**
     * Filled only by initLoginBusiness while logged in; each request reads these right after that
     * call.
     */
    private String auth = null;
    private String pauth = null;
    
    private RecommendTopicModel(){}
    
    public static RecommendTopicModel getInstance() {
        if (model == null) {
            model =  new RecommendTopicModel();
        }
        return model;
    }
    
    private boolean initLoginBusiness(Activity activity){
        LoginBusiness business = LoginBusiness.getInstance();
        boolean isLogon = business.isLogon();
        if(isLogon){
            auth = business.getAccount().getAuth();
            pauth = business.getAccount().getPauth();
        }
        // Being offline and being logged out each return false; tokens from an earlier login
        // remain when logged out, but the false result stops the request before they are used.
        return NetUtil.isConnected(activity) && isLogon;
    }
    
    public void batchAddTopicFocus(Activity activity,Map<String, String> topicIds, HttpRequestHelper.Callback callback) {
        if(!this.initLoginBusiness(activity)){
            if(callback != null){
                // -1 is the code used when the local precheck fails.
                callback.onError(-1);
            }
            return;
        }

        // ids are joined with "-"
        StringBuffer ids = new StringBuffer();
        // Order follows HashMap iteration, not the list; for example, ids a and b build "a-b-",
        // and the trim below leaves "a-b". The trim needs at least one id, which submit ensures by
        // checking the size first.
        for (String id : topicIds.values()) {

            ids.append(id + "-");
        }
        String _ids = ids.substring(0, ids.length() - 1);

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("ids", _ids);
        new HttpRequestHelper(activity, callback).startGetting("/mobi/v6/topic/batch_focus_add.json", params);
    }
    
    public void recommandTopicList(Activity activity, final RecommandTopicCallback callback) {   
        
        // A failed precheck and a null parse result both report code 1 through onFail.
        if(!this.initLoginBusiness(activity)){
            if(callback != null){
                callback.onFail(1);
            }
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", this.auth);
        params.put("pauth", this.pauth);
        
        new NHttpRequestHelper<List<RecommendTopicEntity>>(activity, new NHttpRequestHelper.Callback<List<RecommendTopicEntity>>() {
            @Override
            public void onSuccess(List<RecommendTopicEntity> res) {
                if(callback == null){
                    return;
                }
                if(res == null){
                    callback.onFail(1);
                } else {
                    callback.onSuccess(res);
                }
            }
            
            @Override
            public void onError(int code,JSONObject errDetail) {
                if(callback != null){
                    callback.onFail(code);
                }
            }
            
            @Override
            public List<RecommendTopicEntity> doParse(JSONObject jobject) throws JSONException {
                return RecommendTopicModel.this.parseRecommandTopic(jobject);
            }
        }).startGetting("/mobi/v7/recommend/topic_newuser_list.json", params);
    }
    
    /**
     * Expects data.items to be an array; a missing data, items or status object throws
     * JSONException, while missing counts read as 0 through optInt. focusNum comes from
     * status.focuses and postNum from status.follows.
     */
    private List<RecommendTopicEntity> parseRecommandTopic(JSONObject jobject) throws JSONException {
        List<RecommendTopicEntity> list = new ArrayList<RecommendTopicEntity>();
        JSONObject jdata = jobject.getJSONObject("data");
        JSONArray jTopiclist = jdata.getJSONArray("items");
        for (int i = 0; i < jTopiclist.length(); i++) {
            JSONObject jtopic = jTopiclist.getJSONObject(i);
            String id = JsonParamAnalyze.getString(jtopic, "id");
            String img = JsonParamAnalyze.getString(jtopic, "img");
            String title = JsonParamAnalyze.getString(jtopic, "title");
            String content = JsonParamAnalyze.getString(jtopic, "content");
            JSONObject jstatus = jtopic.getJSONObject("status");

            int focusNum = jstatus.optInt("focuses");
            int postNum = jstatus.optInt("follows");
            list.add(new RecommendTopicEntity(id, img, title, content,
                    focusNum, postNum));
        }
        return list;

    } 
    
    public interface RecommandTopicCallback {
        void onSuccess(List<RecommendTopicEntity> list);
        void onFail(int ret);
    }
}
