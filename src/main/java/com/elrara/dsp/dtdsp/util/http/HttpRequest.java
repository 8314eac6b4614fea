/*
 * Builds a signed form POST to the configured server and delivers the parsed result to a
 * JsonCallback. create joins ServerConfig.baseUrl with the method name, addParam collects fields
 * in a TreeMap, and send posts them through one shared OkHttpClient. The asynchronous reply goes
 * through ResponseCallback to a ResponseHandler created in send, which calls handleResponse or
 * notifyError on the thread that called send.
 */
package com.elrara.dsp.dtdsp.util.http;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.config.ServerConfig;
import com.elrara.dsp.dtdsp.util.Logger;
import com.elrara.dsp.dtdsp.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest<T> {
	/**
	 * Created lazily once, with 30 s connect, read and write timeouts, and shared by all requests.
	 */
	private static OkHttpClient client;
    private String url;
    /**
     * TreeMap keeps keys sorted, which fixes the order of both the form fields and the signed
     * text.
     */
    private TreeMap<String, String> params;
	JsonCallback callback;
	public static <T> HttpRequest<T> create(String method) {
		return new HttpRequest<T>(method);
	}

	public static synchronized void initClient() {
		if (client != null) {
			return;
		}
		client = new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
		.build();
	}

	private HttpRequest(String method) {
		url = ServerConfig.baseUrl + method;
		params = new TreeMap<>();
	}

	public HttpRequest<T> addParam(String key, String value) {
		this.params.put(key, value);
		return this;
	}

	public HttpRequest<T> setCallback(JsonCallback callback) {
		this.callback = callback;
		return this;
	}

	private RequestBody buildFormBody() {
		FormBody.Builder builder = new FormBody.Builder();
		// With no params the body is empty and carries neither appkey nor sign.
		if (params == null || params.size() == 0) {
			return builder.build();
		}

		// appkey goes into the map before signing, so it is both sent and signed. For example,
		// params a=1 and b=2 give the signed text a=1&appkey=<appkey>&b=2.
		params.put("appkey", DspAdConfigCenter.getAppKey());
		StringBuffer buffer = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
			
				buffer.append(entry.getKey());
				buffer.append("=");
				buffer.append(entry.getValue());
				buffer.append("&");	
		}
		
		// Drops the trailing & left by the loop; the map is non-empty here, so at least one &
		// exists.
		String sign = (buffer.substring(0, buffer.toString().length() - 1));
		String signsResult = SignUtil.sign(sign);
		builder.add("sign", signsResult);
		return builder.build();
	}


	public void send() {
		// This first check is unsynchronized; initClient checks again under its lock, so
		// concurrent first sends still build only one client.
		if (HttpRequest.client == null) {
			HttpRequest.initClient();
		}

		// Handler binds to the calling thread's Looper, so send must run on a thread that has one,
		// and callbacks arrive on that thread.
		ResponseHandler responseHandler= new ResponseHandler(this);

		Logger.debug(HttpRequest.class.getSimpleName() , "send._url=" + url);
		final Request request = new Request.Builder()
				.url(url)
				.post(buildFormBody())
				.build();
		Call call = client.newCall(request);
		call.enqueue(new ResponseCallback(this, responseHandler));
	}

	/**
	 * ret 0 means success: parseJson turns the JSON into the callback's type and onSuccess
	 * receives it. Any other ret goes to onError with the server's message field or a default
	 * text. A missing ret throws JSONException to the caller.
	 */
	void handleResponse(JSONObject json, JsonCallback callback) throws JSONException {
		if (callback == null) return;
		int ret;
		ret = json.getInt("ret");
		if (ret == 0) {
			callback.onSuccess(callback.parseJson(json));
		} else {
			callback.onError(ret, json.optString("message" ,"网络加载失败"));
		}

	}

    final void notifyError(int code, String msg, JsonCallback callback) {
        if (callback == null) return;
        callback.onError(code, msg);
    }
}
