/*
 * Requests recommended topics for a given fid and hands the parsed list to a caller-supplied
 * callback. Auth values are added to the GET parameters only for a logged-on account. The helper
 * calls doParse, which turns the response's "data" array into item entities, then forwards the
 * result to onSucc; failures reach onError without status details.
 */
package com.obrabex.apps.guimiquan.find.tools.topic;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindToolsTopicModel {

    public interface HttpCallback {

        void onSucc(List<FindToolsTopicItemEntity> data);

        void onError();
    }

    public static void getRecommendTopics(BaseActivity activity, String fid, final HttpCallback callback) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> params = new HashMap<>();
        // Signed-out users still get the request, just without the auth and pauth parameters.
        if (loginBusiness.isLogon()) {
            params.put("auth", loginBusiness.getAccount().getAuth());
            params.put("pauth", loginBusiness.getAccount().getPauth());
        }
        params.put("fid", fid);
        new NHttpRequestHelper<>(activity, new NHttpRequestHelper.Callback<List<FindToolsTopicItemEntity>>() {
            @Override
            public void onSuccess(List<FindToolsTopicItemEntity> data) {
                // A null callback is allowed; the result is then dropped.
                if (callback != null) {
                    callback.onSucc(data);
                }
            }

            @Override
            public void onError(int nStatus, JSONObject errInfo) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public List<FindToolsTopicItemEntity> doParse(JSONObject response) throws JSONException {
                // Expects the response's "data" field to be a JSON array; anything else makes
                // getJSONArray throw JSONException.
                return FindToolsTopicItemEntity.parseList(response.getJSONArray("data"));
            }
        }).startGetting("/mobi/v7/topic/scene_recommend.json", params);
    }

}
