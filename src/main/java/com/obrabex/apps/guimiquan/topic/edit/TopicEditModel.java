/*
 * Performs the two network steps behind the topic edit screen. uploadImage sends the cover through
 * FileUploader and turns fractional progress into whole percentages. submit builds the request
 * parameters, choosing the create or edit endpoint and adding location for creations only. It then
 * parses the reply into a ResponseHolder inside the HTTP helper's doParse, which onSuccess unpacks
 * into EditTopicCallback. Each result is passed to callbacks; neither method returns a value.
 */
package com.obrabex.apps.guimiquan.topic.edit;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicEditModel {
    
    /**
     * FileUploader's cancel event is ignored, so a cancelled upload reaches neither onSucc nor
     * onFail.
     */
    public static void uploadImage(Context context, File imgFile, final UploadImgCallback uploadImgCallback) {
        FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
            
            @Override
            public void onSuccess(int flag, String url, String imgInfo) {
                uploadImgCallback.onSucc(imgInfo);
            }
            
            @Override
            public void onProgress(int flag, double percent) {
                // The fraction is truncated, not rounded: 0.427 becomes 42.
                int progress = (int)(100 * percent);
                uploadImgCallback.onProgress(progress);
            }
            
            @Override
            public void onCancel(int flag) {
                
            }
            
            @Override
            public void onFailed(int flag, int errorCode) {
                uploadImgCallback.onFail(errorCode);
            }
        };
        FileUploader uploader = new FileUploader(context, "attachment", imgFile, uploadCallback);
        uploader.execute();        
    }
    
    public static void submit(Context context,
                String imgInfoJson, String title, String content, String id,
                boolean isEdit, final EditTopicCallback editTopicCallback) {
        Account acc = LoginBusiness.getInstance().getAccount();
        String auth = acc.getAuth();
        String pauth = acc.getPauth();
        String imgInfo = null;
        try {
            // Wraps the upload's single JSON object in a one-element array, turning {...} into
            // [{...}]. Any parse failure, including an empty string, is caught and leaves imgInfo
            // null, so the imagesInfo parameter is omitted.
            JSONArray arr = new JSONArray().put(new JSONObject(imgInfoJson));
            imgInfo = arr.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String api = "";
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Edit and create use different endpoints; both share the auth, title and content
        // parameters.
        if (isEdit) {
            api = "/mobi/v5/my/topic_edit.json";
        } else {
            api = "/mobi/v5/topic/add.json";
        }
        paramsMap.put("auth", auth);
        paramsMap.put("pauth", pauth);
        paramsMap.put("title", title);
        paramsMap.put("content", content);
        if (imgInfo != null) {
            paramsMap.put("imagesInfo", imgInfo);
        }
        if (!isEdit) {
            // Location is sent only when a last known fix exists. addr joins city and district,
            // with null parts treated as empty; city "A" with no district gives "A".
            VLocation location = LocationManager.getInstance().getLastLocation();
            if (location != null) {
                String city = location.getCity() == null ? "" : location.getCity();
                String district = location.getDistrit() == null ? "" : location.getDistrit();
                String addr = city + district;
                paramsMap.put("city", location.getCity());
                paramsMap.put("addr", addr);
                paramsMap.put("lat", String.valueOf(location.getLat()));
                paramsMap.put("lng", String.valueOf(location.getLon()));
            }
        }
        // The topic id is sent only for edits.
        if (isEdit) {
            paramsMap.put("id", id);
        }

        HttpRequestHelper.Callback httpCallback = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object httpParseResult) {
                ResponseHolder ret = (ResponseHolder)httpParseResult;
                editTopicCallback.onSucc(ret.coin, ret.topicQRCodeImgUrl, ret.topicItemEntity);
            }
            @Override
            public void onError(int errorCode) {
                editTopicCallback.onFail(errorCode);
            }
            
            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                // "data" and "topic" are required and throw if missing. "coin" defaults to 0 and
                // "qrcode" to "".
                JSONObject data = jsonObj.getJSONObject("data");
                int coin = data.optInt("coin");
                String topicQRCodeImgUrl = data.optString("qrcode");
                TopicItemEntity topicItemEntity = CommonItemParser.parseTopic(data.getJSONObject("topic"));
                ResponseHolder ret = new ResponseHolder(coin, topicQRCodeImgUrl, topicItemEntity);
                return ret;
            }
        };
        HttpRequestHelper helper = new HttpRequestHelper(context, httpCallback);
        helper.startGetting(api, paramsMap);
    }
    
    /**
     * Carries the three parsed values from doParse to onSuccess, which casts the parse result back
     * to this type.
     */
    private static class ResponseHolder {
        int coin;
        String topicQRCodeImgUrl;
        TopicItemEntity topicItemEntity;
        
        public ResponseHolder(int coin, String topicQRCodeImgUrl, TopicItemEntity topicItemEntity) {
            super();
            this.coin = coin;
            this.topicQRCodeImgUrl = topicQRCodeImgUrl;
            this.topicItemEntity = topicItemEntity;
        }
    }
    
    /**
     * Progress arrives as whole percentages, 0 to 100 for fractions between 0 and 1.
     */
    public interface UploadImgCallback {
        public void onSucc(String imgInfoJson);
        public void onFail(int errorCode);
        public void onProgress(int progress);
    }
    
    public interface EditTopicCallback {
        public void onSucc(int coin, String topicQRCodeImgUrl, TopicItemEntity topicItemEntity);
        public void onFail(int code);
    }
}
