/*
 * Wraps a third-party WNS service as a process-wide singleton. initAndStart sets up the global
 * layer in any process; in the main process alone it also starts the service and begins tracking
 * activity visibility. sendPostRequest sends form POSTs through the service's HttpClient and
 * returns the response body or null. Tracking switches the service into background mode when the
 * last started activity stops and back out when one starts again, while skipping stop/start pairs
 * caused by configuration changes. Readiness needs initAndStart in the main process and a positive
 * id from the service.
 */
package com.obrabex.libs.wns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.base.Global;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.obrabex.libs.common.util.StringUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class WnsMgr {
	
	private static final String LOG_TAG = "WnsMgr";
	
	/**
	 * Created lazily in getInstance, under the class lock.
	 */
	private static WnsMgr _instance;
	
	/**
	 * Count of activities started but not yet stopped; it changes only from the lifecycle
	 * callbacks.
	 */
	private int _activityVisibleCount;
	/**
	 * Set by onActivityStopped when the stop is part of a configuration change, and cleared by the
	 * next onActivityStarted, so the recreate cycle does not toggle background mode.
	 */
	private boolean _ignoreActivityVisibleCountChange;
	
	private WnsService _wns;
	
	/**
	 * True only after initAndStart has completed in the main process.
	 */
	private boolean _ready;

	public static synchronized WnsMgr getInstance() {
		
		if (_instance == null) {
			_instance = new WnsMgr();
		}
		return _instance;
	}

	private WnsMgr() {
		
		_activityVisibleCount = 0;
		_ignoreActivityVisibleCountChange = false;
		_wns = null;
		_ready = false;
	}
	
	/**
	 * Each call repeats Global.init and replaces _wns; in the main process it also registers one
	 * more set of lifecycle callbacks.
	 */
	public synchronized void initAndStart(Application app, int authId, String publicKey, String selfDefineKey) {
		
		// Below API 14 nothing is set up and _ready stays false;
		// Application.registerActivityLifecycleCallbacks first exists at API 14.
		if (Build.VERSION.SDK_INT < 14) {
			return;
		}
		
		// Global setup and the service handle happen in every process, but only the main process
		// initialises and starts the service.
		Global.init(app, _wnsGlobalListener);
		
		_wns = WnsClientFactory.getThirdPartyWnsService();

		if (ProcessUtils.isMainProcess(app.getApplicationContext())) {
			_wns.initWnsWithAppInfo(authId, publicKey, selfDefineKey, false);
			_wns.startWnsService();

			registerActivityLifecycleCallbacks(app);
			
			_ready = true;

			SwitchLogger.d(LOG_TAG, "init and start wns done");
		}
	}
    
    public String sendPostRequest(String url, Map<String, String> params, String userAgent) {
    	
    	// Null comes back in three cases: the service is not ready, the status is not 200, or an
    	// exception is thrown; the result alone does not tell them apart.
    	if (Build.VERSION.SDK_INT < 14 || !isWnsReady()) {
    		SwitchLogger.d(LOG_TAG, "wns not available, version not reacehd or not inited");
    		return null;
    	}
    	
    	String response = null;
    	List<NameValuePair> nvPairs = null;
    	// A null map sends a POST with no body, while an empty map yields an empty form entity.
    	if (params == null) {
    		nvPairs = null;
    	} else {
        	nvPairs = new ArrayList<NameValuePair>();
        	for (Map.Entry<String, String> entry : params.entrySet()) {
        		nvPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        	}
    	}

        // Connection and read timeouts are set to 3 * 1000 ms each on the client returned by the
        // service.
        try {
			// 建立httpClient对象
        	HttpClient httpClient = _wns.getWnsHttpClient();
			// 设置连接超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 3 * 1000);
			// 设置读取数据超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 3 * 1000);
        	
            HttpPost httpPost = new HttpPost(url);            
            // Gzip is advertised here, and the response is unwrapped below only when its
            // Content-Encoding says gzip, compared case-insensitively.
            httpPost.setHeader("Accept-Encoding", "gzip"); 
            if (!TextUtils.isEmpty(userAgent)) {
            	httpPost.setHeader("User-Agent", userAgent);
            }
            
            SwitchLogger.d(LOG_TAG, "wns User-Agent=" + userAgent);
            
            /* 添加请求参数到请求对象*/  
            if (nvPairs != null) {
	            // Parameters are form-encoded as UTF-8; the log line reads the entity content back
	            // to show the body in query form.
	            httpPost.setEntity(new UrlEncodedFormEntity(nvPairs, HTTP.UTF_8)); 
	            SwitchLogger.d(LOG_TAG, "wns post " + url + "?" + StringUtil.inputStreamToString(httpPost.getEntity().getContent()));  	
            } else {
	            SwitchLogger.d(LOG_TAG, "wns post " + url);            	
            }

            HttpResponse httpResponse = httpClient.execute(httpPost);  
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 yields a body; any other code, such as 204 or 302, is logged as a
            // failure and the method returns null.
            if (statusCode == HttpStatus.SC_OK) {
             
            	InputStream is = null;  
            	is = httpResponse.getEntity().getContent();  
                Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");  
                if(contentEncoding != null)  
                {  
                	final String encodingValue = contentEncoding.getValue();
                    if(encodingValue.equalsIgnoreCase("gzip")) {  
                    	SwitchLogger.d(LOG_TAG, "wns contentEncoding==gzip");  
                    	is = new GZIPInputStream(is);  
                    }  
                }  
            	
            	String result = StringUtil.inputStreamToString(is);
            	
                SwitchLogger.d(LOG_TAG, "wns http request succ, response=" + result); 
                
                // The stream is closed only on the success path; if reading throws, the catch
                // below logs the error and null is returned.
                is.close();

                response = result;

            } else {
               SwitchLogger.e(LOG_TAG, "wns http request fail, status code = " + statusCode);
            }
        } catch (Exception e) {
        	SwitchLogger.e(e);
        	SwitchLogger.e(LOG_TAG, "wns http request fail, exception occur");
        }
        
        return response;
    }
    
    /**
     * Passed to Global.init; it forwards only the log levels listed below and logs dialog requests
     * instead of showing any UI.
     */
    WnsService.GlobalListener _wnsGlobalListener = new WnsService.GlobalListener() {
		
		@Override
		public void onPrintLog(int level, String logType, String msg, Throwable tr) {

			// only error-level wns logs are forwarded
			switch (level) {
			case 6:
			case 7:
				SwitchLogger.e(LOG_TAG, "wns log:" + msg);
				break;

			default:
				break;
			}
			
		}
		
		@Override
		public void showDialog(String title, String msg) {
		
			SwitchLogger.w(LOG_TAG, "wns show dialog, title=" + title + ",content=" + msg);
		}
	};
	
	public boolean isWnsReady() {
		
		if (_wns != null) {
			SwitchLogger.d(LOG_TAG, "wns getWid=" + _wns.getWid());
		} else {
			SwitchLogger.d(LOG_TAG, "wns _wns is null");
		}
		
		// All three conditions must hold: main-process init, a service handle, and getWid() above
		// zero; getWid is called a second time here, after the log line.
		return _ready && (_wns != null) && _wns.getWid() > 0;
	}
	
    private void registerActivityLifecycleCallbacks(Application app) {

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
                // Passes along the flag left by a configuration-change stop, so the recreated
                // activity's start does not report foreground, then clears the flag.
                updateActivityVisibleCount(true, _ignoreActivityVisibleCountChange);
                _ignoreActivityVisibleCountChange = false;
            }

            public void onActivityStopped(Activity activity) {
            	// Example: rotating the only activity gives a stop with the flag true (count 1 to
            	// 0, no background), then a start (0 to 1, no foreground).
            	_ignoreActivityVisibleCountChange = isActivityConfigChanging(activity);
                updateActivityVisibleCount(false, _ignoreActivityVisibleCountChange);
            }
            
        });
    }
    
    /**
     * Foreground is dispatched when the count goes from 0 to 1 and background when it drops to 0,
     * unless ignoreChange is set; the count is not clamped at zero.
     */
    private void updateActivityVisibleCount(boolean isForward, boolean ignoreChange) {
        if (isForward) {
            int originCount = _activityVisibleCount;
            _activityVisibleCount++;

            if (originCount == 0 && !ignoreChange) {
                dispatchApplicationEnterForeground();
            }
        } else {
            --_activityVisibleCount;

            if (_activityVisibleCount == 0 && !ignoreChange) {
                dispatchApplicationEnterBackground();
            }
        }
    }
    
    private void dispatchApplicationEnterForeground() {
    	
    	// Uses _wns without a null check; this is reached only from callbacks that initAndStart
    	// registers after setting _wns.
    	_wns.setBackgroundMode(false);
    }
    
    private void dispatchApplicationEnterBackground() {
    	
    	_wns.setBackgroundMode(true);
    }

    @SuppressLint("NewApi")
    private boolean isActivityConfigChanging(Activity activity) {
    	
        // isChangingConfigurations exists from API 11; older builds fall back to testing whether
        // the changing-configuration mask is nonzero.
        if (Build.VERSION.SDK_INT >= 11) {
            return activity.isChangingConfigurations();
        } else {
            return activity.getChangingConfigurations() != 0;
        }
    }
}
