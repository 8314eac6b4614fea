/*
 * Page call that decides who handles the back key. It parses the page's JSON and forwards the
 * choice to the H5 handler as a message, so the flag change happens on the handler's thread.
 */
package com.elrara.dsp.dtdsp.util.h5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"control":true} makes the back key go to the page (App.TriggerBack), {"control":false} gives
 * it back to the activity.
 */
class ControlBackTask implements Runnable {
    final AllJavaScriptInterface owner;
    final String json;

    ControlBackTask(AllJavaScriptInterface owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            boolean control = new JSONObject(json).getBoolean("control");
            // true is sent as arg1 1, which the handler turns into nativeBackEnabled false; false
            // is sent as arg1 0.
            owner._handler.obtainMessage(H5Handler.MSG_CONTROL_BACK, control ? 1 : 0, 0).sendToTarget();
        } catch (JSONException e) {
            // Missing or non-boolean "control" throws here; no message is sent and the current
            // back handling stays.
            e.printStackTrace();
        }
    }
}
