/*
 * Reads the disaster-recovery switches from a backend config JSON and exposes them as per-feature
 * enable checks, plus a message to show when a feature is off. parse walks disaster_recovery, then
 * close, then items, copying each item's string into a FunctionEnable, and falls back to an
 * all-enabled default when given null. A shared update handler is created lazily and handed out by
 * createCfgUpdatedHandler. createUrlEntity describes the fetch, tagged with type 512.
 */
package com.obrabex.apps.guimiquan.backendCfgCenter.functionControl;

import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfgUpdatedHandler;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.task.CfgMgr;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendCfgFC implements IBackendCfg {
    private static final String LOG_TAG = "BackendCfgFC";
    
    /**
     * Static, so once the first createCfgUpdatedHandler call creates it, later calls return that
     * same instance.
     */
    private static IBackendCfgUpdatedHandler _cfgUpdatedhandler;

    private FunctionEnable _functionEnable;
    
    private BackendCfgFC(FunctionEnable functionEnable) {
        _functionEnable = functionEnable;
    }

    public static class FunctionEnable {
        private String _postGmsFlag;
        private String _replyGmsFlag;
        private String _editMineInfoFlag;
        private String _editTopicFlag;
        private String _postTopicFlag;
        /**
         * Kept when no close desc has been applied, as in the default config built by
         * getDefaultFunctionEnalbe.
         */
        private String _tipsMsg = "机器故障，该功能暂时无法使用";
        private void setTipsMsg(String tipsMsg) {
            _tipsMsg = tipsMsg;
        }
        
        private void setEditMineInfoFlag(String editMineInfoFlag) {
            _editMineInfoFlag = editMineInfoFlag;
        }

        private void setEditTopicFlag(String editTopicFlag) {
            _editTopicFlag = editTopicFlag;
        }

        private void setPostTopicFlag(String postTopicFlag) {
            _postTopicFlag = postTopicFlag;
        }
        private void setReplyGmsFlag(String replyGmsFlag) {
            _replyGmsFlag = replyGmsFlag;
        }

        private void setPostGmsFlag(String postGmsFlag) {
            _postGmsFlag = postGmsFlag;
        }

        /**
         * A feature is enabled unless its flag is exactly "1": a null flag, as in the default
         * config, or any other string such as "0" leaves it enabled, so "1" means closed.
         */
        public boolean getPostGmsEnable() {
            return  _postGmsFlag == null || !_postGmsFlag.equals("1");
        }

        public boolean getReplyGmsEnable() {
            return _replyGmsFlag == null || !_replyGmsFlag.equals("1");
        }

        public boolean getEditMineInfoEnable() {
            return _editMineInfoFlag == null || !_editMineInfoFlag.equals("1");
        }

        public String getTipsMsg() {
            return _tipsMsg;
        }
    }

    public FunctionEnable getFunctionEnable() {
        return _functionEnable;
    }

    public static CfgMgr.UrlEntity createUrlEntity(){
        CfgMgr.UrlEntity urlEntity = new CfgMgr.UrlEntity();
        urlEntity.url = ServerCfg.HOST + "/mobi/v4/config/latest.json";
        urlEntity.urlKey = ServerCfg.HOST + "/mobi/v4/config/latest.json?type=512";

        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("type","512");
        urlEntity.urlParams = urlParams;

        return urlEntity;
    }

    public static IBackendCfgUpdatedHandler createCfgUpdatedHandler() {
        if(_cfgUpdatedhandler == null) {
            _cfgUpdatedhandler = new BackendCfgFCUpdateHandler();
        }
        
        return _cfgUpdatedhandler;
    }

    /**
     * Null input yields the all-enabled default rather than null, but a JSON missing any required
     * key makes the getters throw JSONException, and parse then returns null.
     */
    public static IBackendCfg parse(JSONObject jsonObj) {
        if(jsonObj == null) {
            SwitchLogger.e(LOG_TAG, "BackendCfgFC parse json null,return default config data");
            return getDefaultFunctionEnalbe();
        }
        
        try {
            FunctionEnable functionEnable = new FunctionEnable();

            JSONObject disasterRecovery = jsonObj.getJSONObject("disaster_recovery");
            
            JSONObject close = disasterRecovery.getJSONObject("close");
            JSONObject items = close.getJSONObject("items");
            
            functionEnable.setEditMineInfoFlag(items.getString("save_info"));
            // The edit-topic and post-topic flags both come from the same "add_topic" item, so one
            // switch controls both.
            functionEnable.setEditTopicFlag(items.getString("add_topic"));
            functionEnable.setPostTopicFlag(items.getString("add_topic"));
            functionEnable.setReplyGmsFlag(items.getString("add_post"));
            functionEnable.setPostGmsFlag(items.getString("add_thread"));
            // desc is read from close itself, not from items, and replaces the default tip
            // message.
            functionEnable.setTipsMsg(close.getString("desc"));

            
            
            return new BackendCfgFC(functionEnable);
            
        } catch (JSONException e) {
            SwitchLogger.e(e);
            return null;
        }
    }
    
    public static IBackendCfg getDefaultFunctionEnalbe() {
        FunctionEnable functionEnable = new FunctionEnable();
        return new BackendCfgFC(functionEnable);
    }
}
