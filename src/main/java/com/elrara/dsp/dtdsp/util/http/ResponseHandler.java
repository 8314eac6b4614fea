/*
 * Maps those message codes back to callback calls on the handler's thread. Code 0 goes to
 * handleResponse. A -1000 message, or a JSONException while handling, becomes error -1000. A
 * transport failure becomes error -1001.
 */
package com.elrara.dsp.dtdsp.util.http;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler extends Handler {

    final HttpRequest request;
    ResponseHandler(HttpRequest request) {
        this.request = request;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 0) {
            JSONObject json = (JSONObject) msg.obj;
            try {
                request.handleResponse(json, request.callback);
            } catch (JSONException e) {
                e.printStackTrace();
                request.notifyError(-1000, "解析失败了", request.callback);
            }
        } else if (msg.what == -1000) {
            request.notifyError(-1000, "解析失败了", request.callback);
        } else if (msg.what == 1) {
            request.notifyError(-1001, "网络加载失败", request.callback);
        }
    }
}
