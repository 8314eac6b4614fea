/*
 * Sends a POST request on a background thread and reports the outcome to an HttpListener on the
 * thread that owns the handler. startGetting may first log the URL and parameters. It then starts
 * a new thread that calls GmqHttpUtil.post. A null or empty reply is posted as CONNECT_ERROR, and
 * any other reply is posted as SUCCESS carrying the raw text. The handler parses that text as JSON
 * and passes its integer "ret" with the object to onReceive. A parse failure is re-posted as
 * PARSE_ERROR, and both error codes end in onError.
 */
package com.obrabex.apps.guimiquan.guimishuo.connect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.Alog;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * poststring 调用类
 * 
 */
@SuppressLint("HandlerLeak")
public class HttpPostHelper {

    private Context context = null;
    private HttpListener listener = null;
    /**
     * Message codes for the handler switch. They are negative and distinct from one another.
     */
    private final int SUCCESS = -1;
    private final int PARSE_ERROR = -2;
    private final int CONNECT_ERROR = -3;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper. That
     * thread must have one, and listener callbacks run on it.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                // With no listener, a successful reply is dropped without being parsed.
                if(listener != null){
                    String jsonData = (String) msg.obj;
                    if (jsonData != null && !jsonData.equals("")) {
                        try {
                            JSONObject json = new JSONObject(jsonData);
                            // getInt throws JSONException when "ret" is missing or not numeric,
                            // and that case is turned into PARSE_ERROR.
                            int ret = json.getInt("ret");
                            listener.onReceive(ret, json);
                        } catch (JSONException e) {
                            SwitchLogger.e(e);
                            handler.sendEmptyMessage(PARSE_ERROR);
                        }
                    } else {
                        handler.sendEmptyMessage(CONNECT_ERROR);
                    }
                }
                break;
            case PARSE_ERROR:
                if (listener != null) {
                    listener.onError();
                }
                break;
            case CONNECT_ERROR:
                if (listener != null) {
                    listener.onError();
                }
                break;

            default:
                break;
            }
        }

    };

    public HttpPostHelper(Context context, HttpListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startGetting(final String url, final Map<String, String> params) {
    	if(SwitchLogger.isPrintLog()){
    		String logText = url + "?";
            // params must be non-null when logging is on. For url "u" and {a=1}, the loop builds
            // "u?a=1&", and the trailing character is cut, giving "u?a=1".
            for(String key : params.keySet()){
                logText += key + "=" + params.get(key) + "&";
            }
            if(logText.length() > 0){
                logText = logText.substring(0, logText.length() - 1);
            }
            Alog.logConnect("发送数据:\n" + logText);
    	}
        // Each call starts its own thread, so replies from overlapping calls can reach the shared
        // listener in any order.
        new Thread() {

            @Override
            public void run() {
                String jsonData = GmqHttpUtil.post(context, url, params);
                Alog.logConnect("返回数据("+url+"):\n"+jsonData);
                // Null or empty replies are sent as errors here, so only non-empty text reaches
                // the SUCCESS branch.
                if (jsonData == null || jsonData.equals("")) {
                    handler.sendEmptyMessage(CONNECT_ERROR);
                } else {
                    Message msg = new Message();
                    msg.what = SUCCESS;
                    msg.obj = jsonData;
                    handler.sendMessage(msg);
                }
            }

        }.start();
    }

}
