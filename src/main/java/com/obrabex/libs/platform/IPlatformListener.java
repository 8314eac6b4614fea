/*
 * How a login or share ends; onComplete may carry an empty JSONObject.
 */
package com.obrabex.libs.platform;

import org.json.JSONObject;

/**
 * The outcome of a platform login or share.
 */
public interface IPlatformListener {
	void onComplete(JSONObject json);

	void onError();

	void onCancel();
}
