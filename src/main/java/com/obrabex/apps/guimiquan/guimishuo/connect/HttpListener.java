/*
 * onError passes no detail, so a listener cannot tell one kind of failure from another.
 */
package com.obrabex.apps.guimiquan.guimishuo.connect;

import org.json.JSONObject;

/**
 * Result of an HttpPostHelper request: the reply's ret and whole JSON, or onError when no
 * usable reply came.
 */
public interface HttpListener {

    public void onReceive(int ret, JSONObject json);

    public void onError();
}
