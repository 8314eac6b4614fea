/*
 * Handles user login and logout: it relays account-server login and registration, runs third-party
 * sign-in through Tencent and Sina platform objects or a WeChat code, and stores the identity and
 * flags the server returns. For Tencent and Sina, loginWithQq and loginWithSina create a platform
 * object together with a LoginTask. That platform's listener then sends the stored token to the
 * server through AccountSystem.login, and logonCompleteByPlatform saves the reply to
 * SharedPreferences, AccountKeeper and the label setting. Each task waits for two events, platform
 * completion and onActivityResult, and clears the platform field when both arrive or when it is
 * forced to finish, so the hosting screen has to forward onActivityResult here. The public
 * constructor, or getInstance followed by init, must run before any other method, because the rest
 * use _context and _accountSystem.
 */
package com.obrabex.apps.guimiquan.common.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushManager;
import com.obrabex.apps.guimiquan.AppState;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.UserHabitModel;
import com.obrabex.apps.guimiquan.common.appEnterRequester.AppEnterRequesterManager;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.login.bindPhone.BindPhoneAccountEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountKeeper;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.sina.PlatformSina;
import com.obrabex.libs.platform.sina.SinaToken;
import com.obrabex.libs.platform.sina.SinaTokenKeeper;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;
import com.obrabex.libs.platform.tencent.TencentToken;
import com.obrabex.libs.platform.tencent.TencentTokenKeeper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBusiness {
    private static final String LOG_TAG = LoginBusiness.class.getSimpleName();
    
    private Context         _context        = null;
    /**
     * _screen keeps the context exactly as given, and only the public constructor sets it, so
     * showLoginDialog can cast it to Activity; _context holds the application context used for
     * preferences, storage and platforms.
     */
    private Context         _screen         = null;
    private AccountSystem   _accountSystem  = null;
    
    private PlatformSina    _platformSina   = null;
    private PlatformTencent _platformTencent= null;

    /**
     * At most one pending platform login is tracked: a new Tencent or Sina login forces the old
     * task to finish before installing its own.
     */
    private Task            _currentTask    = null;
    
    /**
     * Shared object created lazily by getInstance; screens can also build their own with the
     * public constructor.
     */
    private static LoginBusiness _instance  = null;
    
    public interface ObrabexCallback{
        void onSucc(JSONObject userInfo);
        void onError(int code);
    }
    
    public interface LoginCallback{
        void onSucc();
        void onError(int errCode);
        void onCancel();
    }
    
    /**
     * Holds named actions that start unfinished, and calls its callback once every action is
     * marked done, either one at a time through fulfillAction or all together through finish. A
     * task with no actions already counts as finished.
     */
    class Task{
        private TaskCallback _taskCallback       = null;
        private HashMap<String, Boolean> _actionMap = new HashMap<String, Boolean>();
        public Task(TaskCallback callback){
            _taskCallback = callback;
        }
        
        public void addAction(String action){
            _actionMap.put(action, false);
        }
        
        /**
         * Marking an action that was never added adds it as already done. Every call that leaves
         * all actions done fires onFinished again, which is why callers go through
         * recordTaskProgress, since it skips finished tasks.
         */
        public void fulfillAction(String action){
            SwitchLogger.d(LOG_TAG, LOG_TAG + "|fulfill action " + action);
            _actionMap.put(action, true);
            if(isFinished()){
                _taskCallback.onFinished();
            }
        }
        
        /**
         * Overwriting the values of existing keys is not a structural change, so the loop can
         * continue. onFinished runs even on a task that is already done, which is why finishTask
         * checks isFinished first.
         */
        public void finish(){
            SwitchLogger.d(LOG_TAG, LOG_TAG + "|finish actively");
            for (Map.Entry<String, Boolean> entry : _actionMap.entrySet()) {
                String action = entry.getKey();
                 _actionMap.put(action, true);
            }
            
            _taskCallback.onFinished();
        }
        
        public boolean isFinished(){
            for (Map.Entry<String, Boolean> entry : _actionMap.entrySet()) {
                boolean value = entry.getValue();
                if(!value){
                    return false;
                }
            }
            
            return true;
        }
    }
    
    public interface TaskCallback{
        void onFinished();
    }
    
    /**
     * Ends only after both the platform listener's onComplete and onActivityResult have reported.
     * For example, onComplete marks complete_platform_login and the task stays open; a later
     * onActivityResult marks on_activity_result_action, and the callback then nulls the platform
     * field.
     */
    class LoginTask extends Task{
        public LoginTask(TaskCallback callback){
            super(callback);
            addAction(ACTION_COMPLETE_PLATFORM_LOGIN);
            addAction(ACTION_ON_ACTIVITY_RESULT);
        }
    }
    
    /**
     * Leaves every field null until init is called on the result of getInstance.
     */
    private LoginBusiness(){};
    
    /** A screen's own handle: it reads the same stored account, and can ask for a login. */
    public LoginBusiness(Context context){
        // This object has its own _currentTask and platform fields, separate from the singleton's,
        // so a login started through it must also receive its onActivityResult.
        _screen = context;
        init(context);
    }
    
    public interface Callback{
        void onComplete();
        default void onCancel() {}
        void onError(int ret);
    }
    
    /** Offers the login-or-register prompt on the screen this handle was made for. */
    public void showLoginDialog(final Callback callback){
        // The cast needs _screen to be an Activity, so this works only on objects built with the
        // public constructor from an Activity; on the singleton _screen is null. A null callback
        // passes null to the dialog instead of a wrapper.
        GmqLoginDialog.show((Activity) _screen, callback == null ? null : new GmqLoginDialog.Callback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
            
            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
    
    /**
     * Before isLogon, getAccount or any login on the returned object, init must be called, or
     * those methods dereference null fields.
     */
    public static synchronized LoginBusiness getInstance(){
        if(_instance == null){
            _instance = new LoginBusiness();
        }
        
        return _instance;
    }
    
    /**
     * Keeps only the application context, so the object holds no screen; calling init again
     * replaces both fields.
     */
    public void init(Context context){
        _context        = context.getApplicationContext();
        _accountSystem  = AccountSystem.instance(_context);
    }
    
    public boolean isInit(){
        if(_context == null || _accountSystem == null){
            return false;
        }
        return true;
    }
    
    /**
     * Every login flag lives in this one private file, and the getters' defaults match the values
     * clearBindPhoneInfo writes.
     */
    private SharedPreferences getPrefs(){
        return _context.getSharedPreferences("common.business.LoginBusiness", Context.MODE_PRIVATE);
    }
    
    /**
     * 判断是否首次登陆
     * @return
     */
    public boolean isFirstLogon(){
        SharedPreferences preferences = getPrefs();
        // 是否首次登陆与当前登陆用户uid绑定
        String key = "first_logon_" + preferences.getString("user_uid", "");
        // The flag is stored per stored user_uid, so it reads true for any uid never marked. After
        // clearBindPhoneInfo the uid is empty, and the key becomes first_logon_ with no suffix.
        return preferences.getBoolean(key, true);
    }
    
    public void setFirstLogon(boolean isFirst){
        SharedPreferences preferences = getPrefs();
        // Uses whatever uid setBindPhoneInfo stored last, which is why logonCompleteByPlatform
        // saves the new uid before calling this.
        String key = "first_logon_" + preferences.getString("user_uid", "");
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, isFirst);
        editor.commit();
    }
    
    public boolean isBindPhone(){
        SharedPreferences preferences = getPrefs();
        return preferences.getBoolean("bind_phone",false);
    }
    
    /**
     * Writes user_first_logon, which is a separate key from the per-uid first_logon_ flag that
     * isFirstLogon reads.
     */
    public void setBindPhoneInfo(BindPhoneAccountEntity entity){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("user_first_logon", entity.isFirst());
        editor.putBoolean("bind_phone", entity.isBindPhone());
        editor.putString("user_uid", entity.get_uid());
        editor.putString("user_auth", entity.get_auth());
        editor.putString("user_pauth", entity.get_pauth());
        editor.commit();
    }
    
    public BindPhoneAccountEntity getBindPhoneInfo(){
        SharedPreferences preferences = getPrefs();
        // When nothing has been stored yet: first logon true, phone not bound, and empty uid and
        // tokens.
        return new BindPhoneAccountEntity(preferences.getBoolean("user_first_logon", true),
                preferences.getBoolean("bind_phone", false), preferences.getString("user_uid", ""),
                preferences.getString("user_auth", ""), preferences.getString("user_pauth", ""));
    }
    
    /**
     * Writes the same values the getters use as defaults, so after logout the stored state reads
     * as if no one had ever logged in.
     */
    private void clearBindPhoneInfo(){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("user_first_logon", true);
        editor.putBoolean("bind_phone", false);
        editor.putString("user_uid", "");
        editor.putString("user_auth", "");
        editor.putString("user_pauth", "");
        editor.commit();
    }
    
    /**
     * 是否已经登陆
     * @return
     */
    public boolean isLogon(){
        // Requires init to have run; otherwise _accountSystem is null.
        if(_accountSystem.getAccount().isLogon()){
            return true;
        }
        
        return false;
    }
    
    /**
     * 获取账户
     * @return
     */
    public Account getAccount(){
        return _accountSystem.getAccount();
    }

    public void onActivityResult(Activity activity,
                int requestCode, int resultCode, Intent data, LoginCallback loginCallback){
        // The Tencent platform receives a fresh listener built from this call's activity and
        // callback, so results delivered here go to the callback passed now. Forwarding stops once
        // the task finishes, because the task's callback nulls the platform fields.
        if(_platformTencent != null){
            _platformTencent.onActivityResult(requestCode, resultCode, data, transferQQCallback(activity, loginCallback));
        }
        if(_platformSina != null){
            _platformSina.onActivityResult(requestCode, resultCode, data);
        }
        
        // Counts only while a task is open; when there is no task, or the task has finished,
        // nothing happens.
        recordTaskProgress(ACTION_ON_ACTIVITY_RESULT);
    }
    
    /**
     * 登出
     */
    public void logout(){
    		//home页面的插入广告的缓存失效处理
			AppEnterRequesterManager.getStorage(_context).setRefreshTime(0);
			PushUtil.clearAllNotification(_context);//清除所有系统通知栏消息
			// Reads the uid while the account is still held, before _accountSystem.logout further
			// down.
			UserHabitModel.clear(_context,getAccount().getUid());//清除用户习惯配置
			//退出登录后，重新注册推送
			XGPushManager.unregisterPush(_context);
			XGPushManager.registerPush(_context, "*");
			if(MineGroupModel.getInstance(_context)!=null){
				MineGroupModel.getInstance(_context).clear();//清除圈子信息
			}
        _accountSystem.logout();
        // Passing no task leaves _currentTask untouched; this object is created only so its logout
        // can be called.
        PlatformTencent platformTencent     = createPlatformTencent(null);
        platformTencent.logout();
        
        clearBindPhoneInfo();//清空绑定的手机号码
        
        //退出登录后，关闭手势密码
		GuestureCreateActivity.closeGuesture(_context);
		//删除手势密码
		GuestureCreateActivity.cleanGuesture(_context);
    }
    
    /**
     * Returns an empty string when the key is missing or getString throws, so a caller cannot tell
     * a missing key from an empty value.
     */
    private String getStringFromJson(JSONObject jsonObj, String key){
        String result = "";
        try {
            if(jsonObj.has(key)){
                result = jsonObj.getString(key);
            }
        } catch (JSONException jsonException) {
            SwitchLogger.e(jsonException);
        }
        return result;
    }
    
    /**
     * True only for a value that, once trimmed, equals 1 or true ignoring case: " TRUE " gives
     * true, while "0" or "yes" give false. A missing key or a JSONException also gives false.
     */
    private boolean getBooleanFromJson(JSONObject jsonObj, String key){
        try{
            if(jsonObj.has(key)){
                String value = jsonObj.getString(key);
                
                if(value.trim().equalsIgnoreCase("1") || value.trim().equalsIgnoreCase("true")){
                    return true;
                }else{
                    return false;
                }
            }
        }catch(JSONException jsonException){
            SwitchLogger.e(jsonException);
            return false;
        }
        
        return false;
    }
    
    /**
     * 注册微网账户
     * @param url
     * @param params
     * @param ua
     */
    public void registerWithObrabex(String url, Map<String, String> params, String ua, 
                final ObrabexCallback obrabexCallback){
        // A straight relay; obrabexCallback must be non-null, because both branches call it
        // without a check.
        _accountSystem.register(url, params, ua, new AccountSystem.Callback() {
            
            @Override
            public void onSucc(JSONObject result) {
                obrabexCallback.onSucc(result);
            }
            
            @Override
            public void onError(int resultCode) {
                obrabexCallback.onError(resultCode);
            }
        });
    }
    
    /**
     * 登陆微网账户
     * @param url
     * @param params
     * @param ua
     */
    public void loginWithObrabex(String url, Map<String, String> params, String ua,
                                final ObrabexCallback obrabexCallback){
        // Passes 1 where the platform flows pass 2, 3 or 4; the callback is relayed unchecked, so
        // it must be non-null.
        _accountSystem.login(url, params, 1, ua, new AccountSystem.Callback() {
            
            @Override
            public void onError(int resultCode) {
                obrabexCallback.onError(resultCode);
            }
            
            @Override
            public void onSucc(JSONObject result) {
                obrabexCallback.onSucc(result);
            }
        });
    }
    
    /**
     * 腾讯登陆回调
     * @param activity
     */
    private IPlatformListener transferQQCallback(final Activity activity, final LoginCallback callback){
        // Built both for loginWithQq and for every onActivityResult, so each listener closes over
        // its own activity and callback; callback must be non-null.
        return new IPlatformListener() {
            @Override
            public void onError() {
                SwitchLogger.e(LOG_TAG, LOG_TAG + "|tencent login onError");
                // Forces the current task closed; for a Tencent task this also nulls
                // _platformTencent through the task callback.
                finishTask();
                callback.onError(-1);
            }
            
            @Override
            public void onComplete(JSONObject json) {
                // Marks the first of the task's two actions; the task stays open until
                // onActivityResult arrives or the delayed message forces it closed.
                recordTaskProgress(ACTION_COMPLETE_PLATFORM_LOGIN);
                
                GmqLoadingDialog.create(activity, R.string.login_loading_tip);
                // 获取登陆凭证
                TencentToken token  = TencentTokenKeeper.fetch(_context);
                SwitchLogger.d(LOG_TAG, LOG_TAG + "|tencent login succ, openId=" + token.getOpenId());
                // 在微网服务器登陆
                String action       = "/mobi/v2/login/qq.json"; 
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", token.getAccessToken());
                params.put("expires_in", String.valueOf(token.getExpireAt()));
                params.put("deviceid", IdUtil.getDeviceUniqueId(activity));
                
                // The returned map, with the standard parameters added, replaces the local one.
                params = GmqUtil.appendStandardParam(_context, params);
                String url = ServerCfg.HOST + action;
                _accountSystem.login(url, params, 2, GmqUtil.getUserAgent(activity), new AccountSystem.Callback() {
                    
                    @Override
                    public void onError(int resultCode) {
                        GmqLoadingDialog.cancel();
                        callback.onError(resultCode);
                    }

                    @Override
                    public void onSucc(JSONObject result) {
                        SwitchLogger.d(LOG_TAG, LOG_TAG + "|login by tencent done");
                        
                        // Three seconds after success, message 1 forces whatever task is current
                        // at that moment to finish; if it has already finished, finishTask does
                        // nothing.
                        _handler.sendEmptyMessageDelayed(1, 3000);
                        
                        // Stored before the dialog closes and the caller is notified, so the
                        // caller already sees the new account.
                        logonCompleteByPlatform(2, result);
                        
                        GmqLoadingDialog.cancel();
                        callback.onSucc();
                    }
                });
            }
            
            /**
             * 取消登陆
             */
            @Override
            public void onCancel() {
                SwitchLogger.e(LOG_TAG, LOG_TAG + "|tencent login onCancel");
                finishTask();
                callback.onCancel();
            }
        };
    }
    
    public void loginWithQq(final Activity activity, final LoginCallback callback){
        SwitchLogger.d(LOG_TAG, LOG_TAG + "|createPlatformTencent");
        // createPlatformTencent finishes any open task before installing the new LoginTask, and
        // that old task's callback may null a platform field; this assignment happens afterwards,
        // so the new object is kept.
        _platformTencent        = createPlatformTencent(new LoginTask(new TaskCallback() {
            
            @Override
            public void onFinished() {
                _platformTencent = null;
                SwitchLogger.d(LOG_TAG, LOG_TAG + "|tencent login task finished, clear _platformTencent");
            }
        }));
        _platformTencent.logout();
        _platformTencent.login(activity ,transferQQCallback(activity, callback));
    }
    
    /**
     * 登陆新浪微博
     * @param activity
     */
    public void loginWithSina(final Activity activity, final LoginCallback callback){
        SwitchLogger.d(LOG_TAG, LOG_TAG + "|createPlatformSina");
        // Same ordering as loginWithQq: the old task is forced closed before the new platform
        // object is assigned.
        _platformSina           = createPlatformSina(activity, new LoginTask(new TaskCallback() {
            
            @Override
            public void onFinished() {
                _platformSina = null;
                SwitchLogger.d(LOG_TAG, LOG_TAG + "|sina login task finished, clear _platformSina");
            }
        }));
        _platformSina.login(activity ,new IPlatformListener() {
            @Override
            public void onError() {
                SwitchLogger.e(LOG_TAG, LOG_TAG + "|sina login, onError");
                finishTask();
                callback.onError(-1);
            }
            
            @Override
            public void onComplete(JSONObject json) {
                // Follows the Tencent listener: mark platform completion, send the stored Sina
                // token to the server, and on success schedule the forced finish and store the
                // result.
                recordTaskProgress(ACTION_COMPLETE_PLATFORM_LOGIN);
                
                GmqLoadingDialog.create(activity, R.string.login_loading_tip);
                // 获取登陆凭证
                SinaToken token     = SinaTokenKeeper.fetch(_context);
                SwitchLogger.d(LOG_TAG, LOG_TAG + "|sina login, uid=" + token.getUid());
                // 在微网登陆
                String action       = "/mobi/login/weibo.json";
                Map<String, String> params    = new HashMap<String, String>();
                params.put("access_token", token.getAccessToken());
                params.put("expires_in", String.valueOf(token.getExpireTime()));
                params.put("deviceid", IdUtil.getDeviceUniqueId(activity));
                params = GmqUtil.appendStandardParam(_context, params);
                String url = ServerCfg.HOST + action;
                _accountSystem.login(url, params, 3, GmqUtil.getUserAgent(activity), new AccountSystem.Callback() {
                    @Override
                    public void onError(int resultCode) {
                        GmqLoadingDialog.cancel();
                        callback.onError(resultCode);
                    }

                    @Override
                    public void onSucc(JSONObject result) {
                        SwitchLogger.d(LOG_TAG, LOG_TAG + "|login by sina done");
                        
                        _handler.sendEmptyMessageDelayed(1, 3000);
                        
                        logonCompleteByPlatform(3, result);
                        
                        GmqLoadingDialog.cancel();
                        callback.onSucc();
                    }
                });
            }
            
            
            /**
             * 取消登陆
             */
            @Override
            public void onCancel() {
                SwitchLogger.e(LOG_TAG, LOG_TAG + "|sina login, onCancel");
                finishTask();
                callback.onCancel();
            }
        });
    }
    
    /**
     * 微信登录
     * @param activity
     * @param code_
     */
    public void loginWithWeChatByCode(final Activity activity, final String code_, final LoginCallback callback){
        
        // An empty or null code stops here with a tip: no dialog is shown and the callback is not
        // called.
        if(TextUtils.isEmpty(code_)){
            Tip.show(activity, "无效登录哦~");
            return;
        }
        
        GmqLoadingDialog.create(activity, R.string.login_loading_tip);
        // 在微网登陆
        String action       = ServerCfg.HOST + "/mobi/v1/login/wechat.json";
        
        // No task or delayed finish is involved in this flow, and callback may be null because
        // both branches check it.
        Map<String, String> params    = new HashMap<String, String>();
        params.put("code", code_);
        params.put("deviceid", IdUtil.getDeviceUniqueId(activity));
        
        _accountSystem.login(action, params, 4, GmqUtil.getUserAgent(activity), new AccountSystem.Callback() {
            @Override
            public void onSucc(JSONObject result) {
                // Stores the result first, then notifies the caller, and closes the dialog last.
                logonCompleteByPlatform(4, result);
                if(callback != null){
                    callback.onSucc();
                }
                GmqLoadingDialog.cancel();
            }
            
            @Override
            public void onError(int resultCode) {
                GmqLoadingDialog.cancel();
                if(callback != null){
                    callback.onError(resultCode);
                }
            }
        });
    }
    
    /**
     * from is the value each flow passes: 2 for Tencent, 3 for Sina, 4 for the WeChat code flow.
     * Any other value only skips the log line.
     */
    private void logonCompleteByPlatform(int from, JSONObject json){
        if(from == 3){
            SwitchLogger.d(LOG_TAG, "login with sina succ");
        }else if(from == 2){
            SwitchLogger.d(LOG_TAG, "login with tencent succ");
        }else if(from == 4){
            SwitchLogger.d(LOG_TAG, "login with tencent wx succ");
        }
        
        // Each flag is false unless the server sends 1 or true; for example, isFirst "1" leads
        // into the first-login branch below.
        boolean isFirst         = getBooleanFromJson(json, "isFirst");
        boolean isBindPhone     = getBooleanFromJson(json, "isBindMobile");
        boolean isSetLabel        = getBooleanFromJson(json, "isLabelExists");
        
        //更新绑定手机后的用户信息
        String uid = getStringFromJson(json, "userid");
        String auth = getStringFromJson(json, "auth");
        String p_auth = getStringFromJson(json, "pauth");
        
        //保存绑定手机后的用户信息
        setBindPhoneInfo(new  BindPhoneAccountEntity(isFirst,isBindPhone,uid,auth, p_auth));
        
        SwitchLogger.d(LOG_TAG, LOG_TAG + ",isFirst:"+isFirst
                                +",isBindPhone:"+isBindPhone
                                +",isSetLabel:"+isSetLabel);
        
        // The Account is built from the same uid and tokens just written to preferences, then
        // persisted through AccountKeeper.
        Account _account        = new Account(uid, auth, p_auth, 1);
        AccountKeeper.saveAccount(_context, _account);
        
        //保存用户手动更改标签状态
        SharedPerferencesUtils.initPerferencesUtils(_context).setUserLabelTag(isSetLabel);
        
        // On a first login the source is reported and the per-uid flag set true; otherwise the
        // flag is set false and the bind state is only logged.
        if(isFirst){
            registerMtaReport(from);
            setFirstLogon(true);
         }else{
             setFirstLogon(false);
             if(isBindPhone){
                 SwitchLogger.d(LOG_TAG, " the user have bind phone");
             }else{
                 SwitchLogger.w(LOG_TAG, " the user have not bind phone");
             }
        }
    }
    
    /**
     * AppState.put runs for every source; an event is counted only for 2, 3 or 4.
     */
    private void registerMtaReport(int from){
        //记录用户的注册渠道
        AppState.put(_context, 3);
        if(from == 3){
            MtaNewCfg.count(_context, "v180_register", "register_sina");
        }else if(from == 2){
            MtaNewCfg.count(_context, "v180_register", "register_qq");
        }else if(from == 4){
            MtaNewCfg.count(_context, "v180_register", "register_wechat");
        }

    }
    
    /**
     * Action names used by LoginTask and by the places that report progress.
     */
    private static final String ACTION_COMPLETE_PLATFORM_LOGIN   = "complete_platform_login";
    private static final String ACTION_ON_ACTIVITY_RESULT        = "on_activity_result_action";
    
    /**
     * Created along with the object, so it uses that thread's Looper; message 1 is sent 3000 ms
     * after a Tencent or Sina server login succeeds.
     */
    private Handler _handler       = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 1){
                SwitchLogger.d(LOG_TAG, LOG_TAG + "|check whether the login task is finished after login succ,if not, finish it actively");
                finishTask();
            }
        }
    };
    
    /**
     * Skips the action when no task is set or the task has already finished, so a late
     * onActivityResult cannot fire onFinished a second time.
     */
    private void recordTaskProgress(String action){
        if(_currentTask != null && !_currentTask.isFinished()){
            _currentTask.fulfillAction(action);
        }
    }
    
    /**
     * A non-null task replaces the current one only after the current one is forced to finish.
     */
    private PlatformTencent createPlatformTencent(Task task){
        if(task != null){
            finishTask();
            _currentTask = task;
        }
        TencentCfg cfg          = PlatformCfg.getTencentCfg();
        return (PlatformTencent) PlatformFacotry.createPlatform(_context, 1, cfg);
    }
    
    private PlatformSina createPlatformSina(Activity activity, Task task){
        if(task != null){
            finishTask();
            _currentTask = task;
        }
        // Sina is created with the activity rather than the application context.
        return (PlatformSina) PlatformFacotry.createPlatform(activity, 2, PlatformCfg.getSinaCfg());
    }
    
    /**
     * Forces an open task to finish so its callback runs; a finished or absent task is left alone.
     */
    private void finishTask(){
        if(_currentTask != null && !_currentTask.isFinished()){
            _currentTask.finish();
        }
    }
}
