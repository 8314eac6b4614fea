/*
 * Turns OkHttp's background callbacks into messages for the request's handler. A transport failure
 * sends what 1, valid JSON sends what 0 with the parsed JSONObject, and a body that is not valid
 * JSON sends what -1000.
 */
package com.elrara.dsp.dtdsp.util.http;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseCallback implements Callback {
    final Handler handler;
    final HttpRequest request;
    ResponseCallback(HttpRequest request, Handler handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read whatever the HTTP status, so an error response is judged only by
        // whether it parses as JSON.
        String responseStr = response.body().string();

        try {
            JSONObject json = new JSONObject(responseStr);
            handler.obtainMessage(0, json).sendToTarget();
        } catch (JSONException e) {
            handler.obtainMessage(-1000, response).sendToTarget();
        }
    }
}
