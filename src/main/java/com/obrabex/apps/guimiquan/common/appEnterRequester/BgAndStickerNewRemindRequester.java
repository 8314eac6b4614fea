/*
 * Checks, at most once per calendar day, whether new stickers or backgrounds exist, and keeps
 * "new" badge flags for them. The server returns an update time for each kind, and each is
 * compared with the last one stored. A newer time sets the show flag, and for backgrounds it also
 * clears the click flag read by getClickTabMine. On success, the handler gets message 532 if one
 * was given.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BgAndStickerNewRemindRequester extends AppEnterRequester {

    private final String NEW_REMIND_URL = "/mobi/v6/daily/new_remind.json";

    public BgAndStickerNewRemindRequester(Context context) {
        super(context, AppEnterRequesterKeyNameCfg.BG_AND_STIKER_UNIQUE_KEY);
    }
    
    /**
     * Show flags and stored update times use unprefixed keys, so any storage of this user shares
     * them.
     */
    public boolean isBgShowFlag() {
    	return storage.getBooleanCustomKey("show_flag_2");
    }

    public void setBgShowFlag(boolean isShow) {
    	storage.putBooleanCustomKey("show_flag_2", isShow);
    }
    
    public boolean isStickerShowFlag() {
    	return storage.getBooleanCustomKey("show_flag_1");
    }
    
    public void setStickerShowFlag(boolean isShow) {
    	storage.putBooleanCustomKey("show_flag_1", isShow);
    }
    
    public boolean getClickTabMine(){
    	// Reads the prefixed "click_flag_2", which setFlagAccordingToUpdateTime also resets.
    	return storage.getBoolean("click_flag_2");
    }
    
    public void setClickTabMine(boolean isClick){
        storage.putBoolean("click_flag_2", isClick);
    }

    @Override
    public void request(final Handler handler){
        LoginBusiness loginBuz = LoginBusiness.getInstance();
        // Needs a signed-in account for auth and a live connection; otherwise nothing is requested
        // and no message is sent.
        if (!loginBuz.isLogon() || !NetUtil.isConnected(context)) {
            return;
        }
        HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object data) {
                if (handler != null) {
                    handler.sendEmptyMessage(532);
                }
            }

            @Override
            public void onError(int errCode) {

            }

            @Override
            public Object doParse(JSONObject jsonResult) throws JSONException {
                parseUpdateFlag(jsonResult);
                return null;
            }

        };

        Map<String, String> getting = new HashMap<String, String>();
        getting.put("auth", loginBuz.getAccount().getAuth());
        getting.put("pauth", loginBuz.getAccount().getPauth());
        new HttpRequestHelper(context, callback).startGetting(NEW_REMIND_URL, getting);
    }

    private void parseUpdateFlag(JSONObject jsonResult) throws JSONException {
        JSONObject jsonData = jsonResult.getJSONObject("data");
        long stickerUpdateTime = JsonUtil.getLong(jsonData, "stickerUpdateTime");
        long bgUpdateTime = JsonUtil.getLong(jsonData, "bgUpdateTime");
        setFlagAccordingToUpdateTime(stickerUpdateTime, "flag_update_time_1");
        setFlagAccordingToUpdateTime(bgUpdateTime, "flag_update_time_2");
    }

    /**
     * Maps flag_update_time_1 to the sticker show flag, and flag_update_time_2 to the background
     * show and click flags. Stickers have no click flag, so clickFlagKey stays empty and is
     * skipped.
     */
    private void setFlagAccordingToUpdateTime(long updateTime, String flagKey) {
        String showFlagKey = "";
        String clickFlagKey = "";
        if ("flag_update_time_1".equals(flagKey)){
            showFlagKey="show_flag_1";
        } else if ("flag_update_time_2".equals(flagKey)){
            showFlagKey="show_flag_2";
            clickFlagKey="click_flag_2";
        }
        // A time of 0 hides the badge without changing the stored time.
        if (updateTime == 0) {
            storage.putBooleanCustomKey(showFlagKey, false);
            if (!TextUtils.isEmpty(clickFlagKey)){
                storage.putBoolean(clickFlagKey,false);
            }
            return;
        }
        long oldUpdateTime = storage.getLongCustomKey(flagKey);
        // Example: a stored time of 100 and a server time of 150 store 150, show the badge and
        // reset the click flag. A server time of 150 again, or 120, changes nothing, so a show
        // flag set to false in the meantime stays false.
        if (updateTime > oldUpdateTime) {
            storage.putLongCustomKey(flagKey, updateTime);
            storage.putBooleanCustomKey(showFlagKey, true);
            if (!TextUtils.isEmpty(clickFlagKey)){
                storage.putBoolean(clickFlagKey,false);
            }
        }

    }
}
