package com.obrabex.apps.guimiquan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 汇报客户端信息
 */
public class ReportDeviceInfo{
    
    private final String TAG = ReportDeviceInfo.class.getSimpleName();
    
    public static ReportDeviceInfo deviceInfo = null;
    private final String BIND_DEVICE_INFO = "/mobi/v1/user/bind_device.json";
    private final String DATE_FORMATE = "yyyy-MM-dd";
    
    private String auth = null;
    private String pauth = null;
    private String uid = "";
    
    private ReportDeviceInfo(){
    }
    
    public static ReportDeviceInfo initDeviceInfo(){
        if(deviceInfo == null){
            deviceInfo = new ReportDeviceInfo();
        }
        return deviceInfo;
    }
    
    private boolean isReady(Context context){
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        uid = loginBusiness.getAccount().getUid();
        auth = loginBusiness.getAccount().getAuth();
        pauth = loginBusiness.getAccount().getPauth();
        return NetUtil.isConnected(context);
    }
    
    /**report app action**/
    public synchronized void reportDeviceInfo(final Activity activity,final String actionEvent){
        if(!isReady (activity)){
            SwitchLogger.d(TAG, TAG+"====not valid net ====");
            return;
        }
        
        if(actionEvent.equals("return_app")&&isReportReturnAppTimeToday(activity)){
            return;
        }
        
        final String deviceId = IdUtil.getDeviceUniqueId(activity);
        final String appVersion = ActivityUtil.getCurrentVersionName(activity);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("udid", deviceId);
        params.put("client", "android");
        params.put("action", actionEvent);
        params.put("version", appVersion);

        params.put("auth", auth);
        params.put("pauth", pauth);
        
        new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
            
            @Override
            public Object doParse(JSONObject json) throws JSONException{
                return null;
            }
            
            @Override
            public void onSuccess(Object data){
                if(actionEvent.equals("return_app")){
                    if(null == activity || activity.isFinishing()) return;
                    saveReportReturnAppTimeToday(activity);
                }
            }
            
            @Override
            public void onError(int errCode){
            }
        }).startGetting("/report/app_action.json", params);
    }
    
    /**保存当天汇报回到应用的时间**/
    private void saveReportReturnAppTimeToday(Context context){
        // refreshes uid; the network state is not checked here
        isReady (context);
        SharedPreferences settings = context.getSharedPreferences(
                "post_shared_preferences", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE,Locale.getDefault());
        String nowTime = simpleDateFormat.format(new Date()); 
        editor.putString("return_app_"+uid, nowTime);
        editor.commit();
        SwitchLogger.d(TAG, TAG+ " saveReportReturnAppTimeToday nowTime："+ nowTime);
    }
    
    /**判断当天是否已汇报回到应用**/
    private boolean isReportReturnAppTimeToday(Context context){
        SharedPreferences settings = context.getSharedPreferences(
                "post_shared_preferences", Activity.MODE_PRIVATE);
        
        String saveReportTime = settings.getString("return_app_"+uid, "");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE,Locale.getDefault());
        String nowTime = simpleDateFormat.format(new Date()); 
        
        SwitchLogger.d(TAG, TAG+ " isReportReturnAppTimeToday saveReportTime:"+saveReportTime+","+"nowTime:"+ nowTime);
        if(nowTime.equals(saveReportTime)){
            return true;
        }
        return false;
    }
    
    public synchronized void bindDeviceInfo(final Activity activity,HttpRequestHelper.Callback callback){
        if(!isReady (activity)){
            SwitchLogger.d(TAG, TAG+"====not valid net ====");
            return;
        }
        final String deviceId = IdUtil.getDeviceUniqueId(activity);
        final String systemVersion = Build.VERSION.RELEASE; //系统版本
        final String deviceModel =  Build.MODEL;//设备型号
        final int widthPixels = DeviceInfo.getScreenWidth(activity);
        final int heightPixels = DeviceInfo.getScreenHeight(activity);

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid", deviceId);
        params.put("client", "0");//android为0
        params.put("auth", auth);
        params.put("pauth", pauth);
        params.put("system", systemVersion);
        params.put("model", deviceModel);
        params.put("screen", widthPixels+"x"+heightPixels);
        SwitchLogger.d(TAG, TAG+" bind client device information "+ 
                "deviceId："+deviceId +"，deviceModel："+deviceModel+
                "，systemVersion："+systemVersion+"，width * height："+widthPixels+" * "+heightPixels);
        new HttpRequestHelper(activity, callback).startGetting(BIND_DEVICE_INFO, params);
    }
}
