/*
 * Bridges calls from page JavaScript to native UI actions for the hosting Activity and WebView.
 * Most entry points only log and post a small Runnable task that receives this object, so the
 * tasks read the shared _activity, _webView and _handler fields. ShowActionSheet instead builds
 * its dialog right away on the calling thread. callJsFunction hands a callbackId and result text
 * to JsCallbackTask on the UI thread, and simpleMapToJsonStr formats a string map as such text.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elrara.dsp.dtdsp.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class  AllJavaScriptInterface {
    Map<String, String> _map;
    ProgressDialog _progressDialog;
    Handler _handler;
    Activity _activity;
    WebView _webView;
    static final String TAG = AllJavaScriptInterface.class.getSimpleName();

    AllJavaScriptInterface(Activity activity, WebView webView, Handler handler) {
        this._activity = activity;
        this._webView = webView;
        this._handler = handler;
        _map = new HashMap<>();
    }

    /**
     * Each entry point creates a Handler bound to the calling thread's Looper, so the posted task
     * runs on that thread after this method returns.
     */
    @JavascriptInterface
    public void MakeToast(final String data, int callbackId) {
        Logger.debug(TAG, ("called tipShow" + ",data:" + data));
        Handler h = new Handler();
        h.post(new ToastTask(this, data));
    }


    @JavascriptInterface
    public void ShowDatePickerDialog(String data, int callbackId) {
        Logger.debug(TAG, "called showTimePickerDialog ");
        Handler h = new Handler();
        h.post(new DatePickerTask(this, callbackId));
    }

    @JavascriptInterface
    public void HintDialog(String content, final int callbackId) {
        Logger.debug(TAG, "call hintDialog");
        Handler h = new Handler();
        h.post(new HintDialogTask(this, content, callbackId));
    }

    @JavascriptInterface
    public void GoBack(String callbackName, int callbackId) {
        Logger.debug(TAG, "call finishActivity");
        Handler h = new Handler();
        h.post(new GoBackTask(this));
    }

    /**
     * 显示一个选项列表
     */
    @JavascriptInterface
    public void ShowActionSheet(String json, final int callbackId) {
        Logger.debug(TAG, "call showChoiceBox");
        // Expects JSON like {"title":"Pick","options":["A","B"]}. The options become list items in
        // order, and a tap goes to ActionSheetClickListener with this callbackId. A missing title
        // or options key throws JSONException, which is printed, and no dialog appears.
        if (json == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        try {
            JSONObject _json = new JSONObject(json);
            String title = _json.getString("title");
            builder.setTitle(title);
            JSONArray options = _json.getJSONArray("options");
            String[] items = new String[options.length()];
            for (int i = 0; i < options.length(); i++) {
                items[i] = options.get(i).toString();
            }
            builder.setItems(items, new ActionSheetClickListener(this, callbackId));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ControleBack(final String json, int callbackId) {
        Logger.debug(TAG, "call ControleBack:" + json);
        Handler h = new Handler();
        h.post(new ControlBackTask(this, json));
    }

    @JavascriptInterface
    public void ToggleLoading(String json, int callbackId) {
        Logger.debug(TAG, "call ToggleLoading" + _activity);
        Handler h = new Handler();
        h.post(new ToggleLoadingTask(this));
    }

    /**
     *  隐藏下拉刷新
     */
    @JavascriptInterface
    public void HideRefresh(String json, int callbackId) {
        Logger.debug(TAG, "call HideRefresh:" + json);
        Handler h = new Handler();

        h.post(new HideRefreshTask(this));
    }

    /**
     * The work is queued through runOnUiThread, so when this is called off the UI thread the debug
     * log is written before JsCallbackTask runs.
     */
    final void callJsFunction(final WebView webView, final int callbackId, final String result) {
        _activity.runOnUiThread(new JsCallbackTask(this, webView, callbackId, result));
        Logger.debug(TAG , "callJsFunction==>javascript:NativeBridge.returnFromNative(" + callbackId + "," + result + ")");
    }

    /**
     * Returns the literal text null for a null or empty map. Otherwise every pair becomes
     * "key":"value", with the value quoted even when it looks numeric, in the map's own iteration
     * order.
     */
    final String simpleMapToJsonStr(Map<String, String> map) {

        if (map == null || map.isEmpty()) {
            return "null";
        }

        String result = "{";

        // Example: {a=1, b=2} builds {"a":"1","b":"2", and the substring below replaces the final
        // comma with the closing brace.
        for (Object key : map.keySet()) {
            result += "\"" + key + "\":" + "\"" + map.get(key)
                    + "\",";
        }

        // 去除掉最后一个 ","
        result = result.substring(0, result.length() - 1) + "}";
        return result;
    }

    /**
     * The page must send url, title and desc keys; DownloadTask parses them and chooses how to
     * download.
     */
    @JavascriptInterface
    public void Download(String josn, final int callbackId) {
        Logger.debug(TAG, "call Download:" + josn);
        Handler h = new Handler();
        h.post(new DownloadTask(this, josn));
    }

}
