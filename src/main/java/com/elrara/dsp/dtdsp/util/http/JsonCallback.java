package com.elrara.dsp.dtdsp.util.http;

import org.json.JSONObject;

/**
 * Receives a request's outcome: parseJson maps a successful reply and onSuccess gets the result,
 * or onError gets a code and a message.
 */
public interface JsonCallback<T> {
	void onError(int code, String msg);
	void onSuccess(T t);
	T parseJson(JSONObject json);
}
