/*
 * Keeps a label list in a SolifyArrayList created with the application context, the key
 * "local_label_list" and a size argument. getLocalList hands out a fresh ArrayList copy, so
 * callers cannot change the held list through it. The two local setLocalList overloads replace its
 * contents outright. The three-argument setLocalList sends the labels with the device id to the
 * server, replaces the held list only when that request succeeds, then reports to the optional
 * Callback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.util.IdUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalLabelModel {
    
    private SolifyArrayList<LabelEntity> _labelList;
    
    public LocalLabelModel(Context context) {
        _labelList = new SolifyArrayList<LabelEntity>(context.getApplicationContext(), "local_label_list", 100);
    }
    
    public boolean hasLocalLabel() {
        return _labelList.size() > 0;
    }
    
    public List<LabelEntity> getLocalList() {
        List<LabelEntity> list = new ArrayList<LabelEntity>();
        list.addAll(_labelList);
        return list;
    }
    
    public void setLocalList(List<LabelEntity> list) {
        _labelList.clear();
        _labelList.addAll(list);
    }
    
    public void setLocalList(Set<LabelEntity> set) {
        _labelList.clear();
        _labelList.addAll(set);
    }
    
    public void setLocalList(Context context, final List<LabelEntity> labelList, final Callback callback) {
        String url = "/mobi/v6/device/label_add.json";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", IdUtil.getDeviceUniqueId(context));
        // The labels go out as one string built by LabelEntity.appendLabelList.
        params.put("labels", LabelEntity.appendLabelList(labelList));
        
        HttpRequestHelper requestHelper = new HttpRequestHelper(context, new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object obj) {
                // Only a successful request replaces the local list; on error the previous labels
                // stay, and only the callback is told.
                _labelList.clear();
                _labelList.addAll(labelList);
                
                if (callback != null) {
                    callback.onSucc(labelList);
                }
            }

            @Override
            public void onError(int statusCode) {
                if (callback != null) {
                    callback.onFail(statusCode);
                }
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                // The response body is not parsed; success alone triggers the update.
                return null;
            }
        });
        requestHelper.startGetting(url, params);
    }
    
    public interface Callback {

        public void onSucc(List<LabelEntity> labelEntities);

        public void onFail(int statusCode);
    }
}
