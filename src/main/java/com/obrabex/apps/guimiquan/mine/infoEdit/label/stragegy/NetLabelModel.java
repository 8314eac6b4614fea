/*
 * Fetches the identity-label catalogue from the server with an empty parameter map and delivers at
 * most eight labels to an ILabelStrategy.Callback. A single lazily created instance is shared
 * through getInstance. It holds no per-request state, so each call builds its own request helper.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络标签
 * 
 */
public class NetLabelModel {
    
    private static NetLabelModel labelModel;
    
    public static NetLabelModel getInstance(){
        // The instance is created on the first call and reused on every later call.
        if(null == labelModel){
            labelModel = new NetLabelModel();
        }
        return labelModel;
    }
    
    public void getAllLabels(Activity activity , final ILabelStrategy.Callback callback){
        NHttpRequestHelper<List<LabelEntity>> requestHelper = new NHttpRequestHelper<List<LabelEntity>>(
                activity, new NHttpRequestHelper.Callback<List<LabelEntity>>() {

                    @Override
                    public void onSuccess(List<LabelEntity> labelEntityList) {
                        if (null != callback) {
                            callback.onSucc(labelEntityList);
                        }
                    }

                    @Override
                    public List<LabelEntity> doParse(JSONObject response)
                            throws JSONException {
                        // Labels keep the order of the data array; getJSONArray throws
                        // JSONException if data is missing or is not an array.
                        JSONArray identifyArray = response.getJSONArray("data");
                        List<LabelEntity> labelEntityList = new ArrayList<LabelEntity>(); 
                        for (int i = 0; i < identifyArray.length(); i++) {
                            labelEntityList.add(LabelEntity.parseToLabelEntity(
                                    identifyArray.getJSONObject(i)));                            
                        }
                        // Only the first eight labels are kept: 12 parsed labels yield indices 0
                        // to 7, while 5 are returned whole. subList returns a view backed by the
                        // full list, not a copy.
                        if(labelEntityList.size() >= 8){
                            return labelEntityList.subList(0, 8);
                        }
                        return labelEntityList;
                    }

                    @Override
                    public void onError(int ret, JSONObject response) {
                        // The failure code is forwarded unchanged, and no tip is shown here.
                        if (null != callback) {
                            callback.onFail(ret);
                        }                           
                    }
            
        });
        
        requestHelper.startGetting("/mobi/v7/user/label_get.json", new HashMap<String, String>());
    }
}
