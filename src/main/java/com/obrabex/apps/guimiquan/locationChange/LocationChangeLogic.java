/*
 * Resolves the device location to a city name and then, through the server, to a city code,
 * reporting the result through GetLocationCallBack. Each entry point stores its callback in a
 * shared field and gets a city, either from the cached last location or from a fresh locate. It
 * then passes the city to getCode. getCode's background thread posts the outcome to handler, which
 * runs on the thread that built this object and calls the stored callback.
 */
package com.obrabex.apps.guimiquan.locationChange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.changeLocation.ChangeLocationData;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationChangeLogic {
    
    private static final String TAG = LocationChangeLogic.class.getSimpleName();

    private Context             _context        = null;
    /**
     * Shared by both entry methods and read by handler; each call replaces it, so a result from an
     * earlier request goes to the most recently registered callback.
     */
    private GetLocationCallBack _GLCallBack     = null;

    public LocationChangeLogic(Context context){
        _context    = context;
    }
    /**
     * Uses the last cached location without locating again; a missing or empty city fails
     * synchronously on the caller's thread, otherwise the code lookup finishes later through
     * handler.
     */
    public void getLocalLocationData(final GetLocationCallBack callBack){
        _GLCallBack = callBack;
        
        VLocation location  = LocationManager.getInstance().getLastLocation();
        
        //如果城市为空，认为定位失败，进入重新定位流程
        if(location == null || location.getCity() == null || location.getCity().equals("")){
            callBack.onFail();
            return ;
        }
        getCode(location.getCity());
    }

    /**
     * Initializes LocationManager with the application context before asking for a fresh fix; a
     * successful fix with an empty city is still reported as a failure.
     */
    public void getLocation(final GetLocationCallBack callBack){
        
        _GLCallBack = callBack;
        
        LocationManager instance    = LocationManager.getInstance();
        instance.init(_context.getApplicationContext());
        
        instance.locate(new LocationManager.CallBack() {
            
            @Override
            public void onSucc(VLocation location) {
                
                //如果城市为空，则认为定位失败
                if(location.getCity() == null || location.getCity().equals("")){
                    callBack.onFail();
                    return ;
                }
                getCode(location.getCity());
            }
            
            @Override
            public void onFail() {
                Log.d(TAG, "location fail");
                callBack.onFail();
            }
        });
    }
    
    /**
     * Sends the city to the server on a new thread, since the HTTP call runs in place. A ret of 0
     * with data.code posts what 0 carrying city and code. Any other ret, a missing field or any
     * exception while parsing posts what 1.
     */
    private void getCode(final String city){

        new Thread(){
            @Override
            public void run() {

                Map<String, String> param = new HashMap<String, String>();
                param.put("city", city);
                String data = GmqHttpUtil.post(_context,"/mobi/v4/serv/convert_baidu_citycode.json", param);
                SwitchLogger.d(TAG, "get code result:" + data);
                try {
                    JSONObject jsonObj  = new JSONObject(data);
                    int ret = jsonObj.getInt("ret");
                    if(ret == 0){
                        String code = jsonObj.getJSONObject("data").getString("code");
    
                        ChangeLocationData clData = new ChangeLocationData();
                        clData.setCity(city);
                        clData.setCode(code);
    
                        Message msg = handler.obtainMessage();
                        msg.what    = 0;
                        msg.obj     = clData;
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        }.start();
    };

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; callbacks therefore run there, which lets the activity change its
     * list from them.
     */
    Handler handler     = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 0:
                SwitchLogger.d(TAG, "handler receive location info");
                ChangeLocationData data = (ChangeLocationData)msg.obj;
                _GLCallBack.onSucc(data);
                break;
            case 1:
                _GLCallBack.onFail();
                break;

            default:
                break;
            }
        }
        
    };
    
    /**
     * Receives exactly one of onSucc or onFail for each lookup; onSucc's data carries city and
     * code but no group letter.
     */
    interface GetLocationCallBack{
        void onSucc(ChangeLocationData data);
        void onFail();
    }
}
