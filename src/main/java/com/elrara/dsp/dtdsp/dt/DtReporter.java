/*
 * Sends a show or click event for one ad to /v1/report, tagged with app id, app version, platform,
 * OS version, device id and view type. The event is logged first, and since no callback is set,
 * the request's outcome is not observed here.
 */
package com.elrara.dsp.dtdsp.dt;

import android.content.Context;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.util.AppInfo;
import com.elrara.dsp.dtdsp.util.Logger;
import com.elrara.dsp.dtdsp.util.http.HttpRequest;

class DtReporter {

    static void report(Context ctx, String id, int type, String action) {
        Logger.log("report", "advertId=" + id + ",viewType=" + type + ",action=" + action);
        HttpRequest.create("/v1/report")
                .addParam("appid", DspAdConfigCenter.getAppId())
                .addParam("version", AppInfo.getVersion(ctx))
                .addParam("platform", "android")
                .addParam("os_ver", AppInfo.getOsVersion())
                .addParam("type", String.valueOf(type))
                .addParam("device_id", AppInfo.getDeviceId(ctx))
                .addParam("action", action)
                .addParam("id", id)
                .send();
    }
}
