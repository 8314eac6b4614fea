/*
 * Sends one topic's id, with the inherited auth and pauth values, as a GET request to the server's
 * topic-delete path. The outcome reaches the caller only through the supplied
 * HttpRequestHelper.Callback.
 */
package com.obrabex.apps.guimiquan.mine.myTopicList;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class MyTopicListDataMaker extends BaseDataMaker {

    private final String LOG_TAG = MyTopicListDataMaker.class.getSimpleName();
    public MyTopicListDataMaker () {
    }
    
    public void deleteTopic(Context context, String id, HttpRequestHelper.Callback callback) {
        // If isReady rejects the context, the callback gets onError(-1) and no request is sent.
        // With a null callback, that failure passes silently.
        if (!isReady(context)) {
            if (null != callback)
                callback.onError(-1);
            return;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("id", id);
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context, callback);
        httpRequestHelper.startGetting("/mobi/v3/my/topic_del.json", params);
    }

}
