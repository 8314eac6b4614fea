/*
 * Keeps a per-account local copy of the server's privacy settings (location visibility, refusal of
 * friend requests, and hiding activity from friends) and brings it in line with the server. A
 * single instance, built on the application context, starts one download of all settings as soon
 * as it is created. Callers can queue callbacks through checkAndSyncIfNeed and hear once when that
 * download ends. Setters send the new value to the server first and write the local copy only
 * after the request succeeds. All values sit in one private preferences file, with keys suffixed
 * by the user id, and destory wipes that file and drops the instance.
 */
package com.obrabex.apps.guimiquan.mine.setting.privacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyModel {

    public static class HideFriendActiveModel {
        /**
         * Computed once, using the user id current when this nested class is first initialised, so
         * it does not follow later account changes; it lives in the same preferences file as the
         * other settings, so destory wipes it too.
         */
        public static final String SHARE_PREF_KEY = String.format("hide_friend_active_%s", LoginBusiness.getInstance().getAccount().getUid());

        public interface OnHideFriendCallback{
            void onSucc();
            void onFail();
        }

        /**
         * Sends closeFeed as 1 or 0 with the auth token. On success the caller is told before the
         * local value is written, so getHasHided read inside onSucc still returns the old value.
         * The callback is called without a null check, so it must not be null.
         */
        public static void requestSetHideFriendActive(final Context context, final boolean checked, final OnHideFriendCallback onHideFriendCallback) {
            Map<String,String> map = new HashMap<>();
            map.put("closeFeed",String.valueOf(checked?1:0));
            map.put("auth",LoginBusiness.getInstance().getAccount().getAuth());
            NHttpRequestHelper<Object> helper = new NHttpRequestHelper<>(context, new NHttpRequestHelper.Callback<Object>() {
                @Override
                public Object doParse(JSONObject json) throws JSONException {
                    return null;
                }

                @Override
                public void onError(int errCode, JSONObject json) {
                    onHideFriendCallback.onFail();
                }

                @Override
                public void onSuccess(Object obj) {
                    onHideFriendCallback.onSucc();
                    HideFriendActiveModel.setLocal(context, checked ? 1 : 0);
                }
            });
            helper.startGetting("/mobi/v6/user/set_close_feed.json", map);
        }

        /**
         * Any stored non-zero value counts as hidden; a missing key reads as 0, meaning not
         * hidden.
         */
        public static boolean getHasHided(Context context) {
            return PrivacyModel.getSharedPreferences(context).getInt(SHARE_PREF_KEY, 0) != 0;
        }

        public static void setLocal(Context context, int hided) {
            PrivacyModel.getSharedPreferences(context).edit().putInt(SHARE_PREF_KEY, hided).commit();
        }
    }

    private Context _context;
	private boolean _isSyncIng = false;
	private boolean _hasSync = false;
    private List<CallBack> _syncCallbackList = new ArrayList<CallBack>();
    private String _uid;
    
	private static PrivacyModel _model;
	
	/**
	 * Starts the download at construction, so the first getInstance call always issues a network
	 * request.
	 */
	private PrivacyModel(Context context) {
	    _context = context;
	    
	    LoginBusiness loginBusiness = LoginBusiness.getInstance();
	    // Captured once; every key built later uses this id until destory drops the instance and a
	    // new one is made.
	    _uid = loginBusiness.getAccount().getUid();
	    
	    synFromNetWork();
	}
	
	public synchronized static PrivacyModel getInstance(Context context) {
	    if (null == _model) {
            // Holding the application context rather than the caller's means the singleton does
            // not keep an activity alive.
            _model = new PrivacyModel(context.getApplicationContext());
		}
		return _model;
	}
	
	public static void destory() {
	    if (null != _model) {
	        // Clears the whole file, so cached values for every user id are removed, not just the
	        // current one's, along with the hide-friend key.
	        getSharedPreferences(_model._context).edit().clear().commit();
		}
		
		_model = null;
	}
	
	/**** get ****/

	private static SharedPreferences getSharedPreferences(Context context) {
	    // The file name is the class's full name plus a fixed suffix, shared by the instance and
	    // by HideFriendActiveModel.
	    String name = PrivacyModel.class.getName() + "share_privacy_settring";
	    return context.getSharedPreferences(name,  Context.MODE_PRIVATE);
	}
	
    public boolean getPrivacyLoc() {
        // The value is read before any sync starts, so the first call after creation can return
        // the default false or an older cached value; the sync it triggers only updates the cache
        // for later calls.
        boolean isAii = getSharedPreferences(_context).getInt("location_available" + _uid, 0) != 0;
        
        checkAndSyncIfNeed(null);
        
        return isAii;
    }

    public boolean getDenialFriendsReq() {
        // Unlike getPrivacyLoc, this does not trigger a sync.
        boolean isDenialFriendsReq = getSharedPreferences(_context).getInt("setting_friends_request" + _uid, 0) != 0;
        return isDenialFriendsReq;
    }
	
	/**** set ****/
	
	void setPrivacyLoc(final boolean isAii, final CallBack callback) {
        // The local copy changes only after the server accepts, and callback is called without a
        // null check, so it must not be null.
        Map<String,String> params = getPublicParams();
        params.put("avai", "" + (isAii ? 1 : 0));
        
        String url = "/mobi/v4/user/set_loc_avai.json";
        
        HttpRequestHelper settingRequest = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                logMsg("debug", "submit loc privacy succ,setting " + isAii);
                
                // Resolves to the private boolean overload, not to this method, because no
                // callback is passed.
                setPrivacyLoc(isAii);
                
                callback.onSuccess();
            }
            
            @Override
            public void onError(int ret) {
                logMsg("debug", "submit loc privacy succ,ret " + ret);
                
                callback.onError(ret);
            }
            
            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                return null;
            }
        });
        
        settingRequest.startGetting(url, params);
	}

    void setFriendsRequest(final boolean isDenialFriendsReq, final CallBack callback) {
        Map<String,String> params = getPublicParams();
        params.put("denialOfFriendRequest", "" + (isDenialFriendsReq ? 1 : 0));

        String url = "/mobi/v4/user/set_denial_of_friend_request.json";

        HttpRequestHelper settingRequest = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object data) {
                logMsg("debug", "submit setFriendsRequest privacy succ,setting " + isDenialFriendsReq);

                setPrivacyDenialFriendsRequest(isDenialFriendsReq);


                callback.onSuccess();
            }

            @Override
            public void onError(int ret) {
                logMsg("debug", "submit setFriendsRequest privacy succ,ret " + ret);

                callback.onError(ret);
            }

            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                return null;
            }
        });
        settingRequest.startGetting(url, params);
    }
	
	private void setPrivacyLoc(boolean isAii) {
        if (isAii) {
            setPrivacyLoc(1);
        } else {
            setPrivacyLoc(0);
        }
	}

    private void setPrivacyDenialFriendsRequest(boolean isDenialFriendsReq) {
        if (isDenialFriendsReq) {
            setFriendsRequest(1);
        } else {
            setFriendsRequest(0);
        }
    }
	//1代表开启定位，0代表关闭定位
    private synchronized void setPrivacyLoc(int isAii) {
        // Both the user setter and the sync write this key, so whichever request finishes last
        // decides the cached value.
        logMsg("debug", "set loc privacy,setting " + isAii);
        String key = "location_available" + _uid;
        getSharedPreferences(_context).edit().putInt(key, isAii).commit();
    }
    //0代表允许接受好友邀请，1代表不允许接受好友邀请
    private void setFriendsRequest(int setting) {
        logMsg("debug", "set friends request privacy,friendsReq " + setting);
        String key = "setting_friends_request" + _uid;
        getSharedPreferences(_context).edit().putInt(key, setting).commit();
    }

	/**** sync ****/

    public synchronized void checkAndSyncIfNeed(CallBack callback) {
        // If already synced, the callback runs at once on the caller's thread; otherwise it is
        // queued and at most one download is started, and later callers join the one in flight.
        if (_hasSync) {
            if (null != callback) {
                callback.onSuccess();
            }
            return;
        }
        
        if (null != callback) {
            _syncCallbackList.add(callback);
        }
        
        if (_isSyncIng) {
            return;
        }
        
        // After a failure, _isSyncIng is false and _hasSync is still false, so the next call here
        // retries.
        synFromNetWork();
        
    }
	
	private void synFromNetWork() {
	    
	    // Once a sync has succeeded, this instance never downloads again; only a new instance
	    // after destory does.
	    if (_hasSync) {
	        return;
	    }
	    _isSyncIng = true;
	    
	    String url = "/mobi/v4/user/get_privacy_setting.json";
	    
	    HttpRequestHelper synRequest = new HttpRequestHelper(_context, new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object data) {
                logMsg("debug", "syn privacy setting succ");
                
                if (null == data) {
                    logMsg("debug", "syn privacy setting succ with data null");
                    
                    _isSyncIng = false;
                    syncFail(-100);
                    return;
                }
                
                // data is what doParse returned, the "data" object of the response.
                JSONObject settingObject = (JSONObject)data;
                
                try {
                    // Fields are written one at a time, so if a later field is missing, the
                    // earlier ones are already saved even though the sync is reported as failed.
                    int isAii = settingObject.getInt("locAvai");
                    setPrivacyLoc(isAii);

                    int isDenialFriendsRequest = settingObject.getInt("denialOfFriendRequest");
                    setFriendsRequest(isDenialFriendsRequest);

                    int closeFeed = settingObject.getInt("closeFeed");
                    HideFriendActiveModel.setLocal(_context, closeFeed);


                    // The flags are updated before syncSucc, so a callback that calls
                    // checkAndSyncIfNeed sees the finished state and is answered at once instead
                    // of being queued.
                    _hasSync = true;
                    _isSyncIng = false;
                    
                    syncSucc();
                } catch (JSONException e) {
                    
                    // Reports -100, the same code used for a null payload above.
                    _isSyncIng = false;
                    syncFail(-100);
                    
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onError(int ret) {
                logMsg("debug", "syn privacy setting fail,ret " + ret);
                
                _isSyncIng = false;
                
                syncFail(ret);
            }
            
            @Override
            public Object doParse(JSONObject jo) throws JSONException {
                return jo.getJSONObject("data");
            }
        });
	    
	    synRequest.startGetting(url, getPublicParams());
	}
	
	/**
	 * Notifies every queued callback in the order they were added, then empties the list so each
	 * is called at most once.
	 */
	private synchronized void syncSucc() {
	    for (int i = 0; i < _syncCallbackList.size(); i++) {
	        _syncCallbackList.get(i).onSuccess();
        }
	    
	    _syncCallbackList.clear();
		
	}
	
	/**
	 * Same as syncSucc but passes the error code to each callback.
	 */
	private synchronized void syncFail(int ret) {
	    for (int i = 0; i < _syncCallbackList.size(); i++) {
	        _syncCallbackList.get(i).onError(ret);
        }
	    
	    _syncCallbackList.clear();
	}
	
	/**** util ****/
	
	private Map<String, String> getPublicParams() {
	    // A fresh map each time, so callers can add their own fields without affecting other
	    // requests.
	    Map<String, String> params = new HashMap<String, String>();
	    LoginBusiness loginBusiness = LoginBusiness.getInstance();
	    params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
	    
	    return params;
	}
	
    private void logMsg(String level, String msg) {
        // The level is only prefixed to the text; every message goes out at debug level.
        SwitchLogger.d(PrivacyModel.class.getSimpleName(), level + ":" + msg);
    }
    
    /**** define ****/
	
	public interface CallBack {
		/**
		 * Result hook for the setters and the sync; onError gets either the request's error code
		 * or -100 for a bad sync payload.
		 */
		public void onSuccess();
		public void onError(int ret);
	}

}
