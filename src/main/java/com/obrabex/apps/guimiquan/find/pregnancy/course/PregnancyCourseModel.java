/*
 * Fetches the course articles for one pregnancy day from the server and passes the parsed list to
 * a callback supplied by the caller. getCourseListByPregnantDays builds the request parameters,
 * adding login credentials only when a user is logged on. It then starts a GET through
 * NHttpRequestHelper, whose callback turns the response's "data" array into PregnancyCourseEntity
 * objects and forwards success or failure to GetCourseCallback.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.course;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyCourseModel {

    /**
     * Result interface for getCourseListByPregnantDays; onError carries no code or body, so
     * callers cannot tell one kind of failure from another.
     */
    public interface GetCourseCallback{
        void onSucc(List<PregnancyCourseEntity> data);
        void onError();
    }

    //获取怀孕日对应的课堂内容。
    public static void getCourseListByPregnantDays(BaseActivity activity, int pregnantDays, GetCourseCallback callback){
        Map<String, String> map = new HashMap<>();
        // Credentials are added only for a logged-on user; an anonymous request carries just the
        // day id.
        if (PregnancyLoginBussiness.isLogon()) {
            map.put("auth", PregnancyLoginBussiness.getAuth());
            map.put("pauth", PregnancyLoginBussiness.getPauth());
        }
        // The pregnancy day is sent as the "id" parameter, so day 100 is sent as "100".
        map.put("id", String.valueOf(pregnantDays));

        NHttpRequestHelper<List<PregnancyCourseEntity>> helper = new NHttpRequestHelper<>(activity, new NHttpRequestHelper.Callback<List<PregnancyCourseEntity>>() {
            @Override
            public void onSuccess(List<PregnancyCourseEntity> obj) {
              // A null callback is allowed, and the result is then dropped.
              if(callback!=null){
                  callback.onSucc(obj);
              }
            }

            @Override
            public void onError(int code, JSONObject obj) {
                if(callback!=null){
                    callback.onError();
                }
            }

            @Override
            public List<PregnancyCourseEntity> doParse(JSONObject data) throws JSONException {
                return PregnancyCourseEntity.parseList(data.getJSONArray("data"));
            }
        });
        helper.startGetting("/mobi/v6/gestation/article_days.json", map);
    }



}
