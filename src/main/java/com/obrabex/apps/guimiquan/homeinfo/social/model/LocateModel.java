/*
 * Wraps two location lookups behind simple success and failure callbacks. locate reuses the
 * location manager's last successful fix when there is one, and starts a new fix only otherwise,
 * passing the result on either way. requestCityCode asks GmsDataMaker for the code of a named city
 * and returns the "code" string from the response's "data" object.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class LocateModel {
    /**
     * 城市编号回调
     */
    public interface OnGetCityCodeCallback {
        void onSucc(String cityCode);

        void onFail();
    }

    /**
     * 定位回调
     */
    public interface LocateCallback {
        void onSucc(VLocation location);

        void onFail();
    }

    public static void locate(Context context, final LocateCallback callback) {
        LocationManager locationManager = LocationManager.getInstance();
        // init runs on every call, before the last location is read.
        locationManager.init(context);
        VLocation location = locationManager.getLastLocation();
        // In this branch the callback fires before locate returns, not later, so callers must
        // handle both timings.
        if (location != null && location.isSucc()) {
            // 使用之前定位成功的数据
            callback.onSucc(location);
        } else {
            // 重新定位
            locationManager.locate(new LocationManager.CallBack() {

                @Override
                public void onSucc(VLocation location) {
                    callback.onSucc(location);
                }

                @Override
                public void onFail() {
                    callback.onFail();
                }
            });
        }
    }

    /**
     * 获取城市编号
     *  
     * @param context 上下文引用
     * @param cityname 城市名称
     * @param callback 回调接口
     */
    public static void requestCityCode(final Context context, String cityname, final OnGetCityCodeCallback callback) {
        HttpRequestHelper.Callback httpCallback = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object object) {
                callback.onSucc((String) object);
            }

            @Override
            public void onError(int errno) {
                callback.onFail();
            }

            @Override
            public Object doParse(JSONObject jsonobject) throws JSONException {
                // Throws JSONException when data or code is absent. The value is returned as an
                // Object and cast back to String in onSuccess.
                return jsonobject.getJSONObject("data").getString("code");
            }
        };
        new GmsDataMaker().getCityCode(context, cityname, httpCallback);
    }
}
