/*
 * Asks the server, on each app entry, whether the signed-in user may post an article, and stores
 * the yes/no answer and a tip under this requester's prefix. isCanPost and getTip read them back
 * from storage, so any instance for the same user sees the last stored result.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePermissionRequester extends AppEnterRequester {

    public ArticlePermissionRequester(Context context) {
        super(context, "article_permission_unique_key");
    }

    @Override
    public void request(final Handler handler) {
        // Skips the request when the user is signed out, since auth and pauth are needed below.
        if (context != null && !LoginBusiness.getInstance().isLogon()) {
            return;
        }

        final LoginBusiness loginBuz = LoginBusiness.getInstance();
        NHttpRequestHelper.Callback callback = new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }
            @Override
            public void onError(int errCode, JSONObject errDesc) {
            }
            @Override
            public Object doParse(JSONObject resultObj) throws JSONException {
                JSONObject jsonData = resultObj.getJSONObject("data");
                // getInt throws if "isCanPost" is missing, so the stored answer then stays as
                // before; only the value 1 is stored as true.
                int canPost = jsonData.getInt("isCanPost");
                storage.putBoolean("ablePublishArticle", canPost == 1);

                String tips = jsonData.optString("tip");
                storage.putString("key_not_able_tips", tips);
                
                return null;
            }
        };
        NHttpRequestHelper httpRequestHelper = new NHttpRequestHelper<Object>(context, callback); 
        Map<String, String> getting = new HashMap<String, String>();
        getting.put("auth", loginBuz.getAccount().getAuth());
        getting.put("pauth", loginBuz.getAccount().getPauth());
        String url = "/mobi/v6/stream/validate_add_article.json";
        httpRequestHelper.startGetting(url, getting);
    }

    /**
     * Returns false until a response has been parsed for this user.
     */
    public boolean isCanPost() {
        return storage.getBoolean("ablePublishArticle");
    }
    
    public String getTip() {
        return storage.getString("key_not_able_tips");
    }
}
