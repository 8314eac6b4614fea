/*
 * Checks on each app entry whether the user has new medals. The response's userNum and dateline
 * decide whether the new-medal flag is set and the click flag cleared, and the dateline is then
 * stored for the next check. On success, the handler gets message 4884 if one was given.
 */
package com.obrabex.apps.guimiquan.common.appEnterRequester;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MedalNewRemindRequester extends AppEnterRequester {

    public MedalNewRemindRequester(Context context) {
        super(context, AppEnterRequesterKeyNameCfg.MEDAL_NEW_REMIND_UNIQUE_KEY);
    }

    @Override
    public void request(final Handler handler) {
        // Returns when the user is signed out; auth and pauth below come from the signed-in
        // account.
        if (context != null && !LoginBusiness.getInstance().isLogon()) {
            return;
        }

        final LoginBusiness loginBuz = LoginBusiness.getInstance();
        NHttpRequestHelper.Callback callback = new NHttpRequestHelper.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (handler != null) {
                    handler.sendEmptyMessage(4884);
                }
            }
            @Override
            public void onError(int errorCode, JSONObject jsonResult) {
            }
            @Override
            public Object doParse(JSONObject resultObj) throws JSONException {
                parseMedal(resultObj);
                return null;
            }
        };
        NHttpRequestHelper httpRequestHelper = new NHttpRequestHelper<Object>(context, callback); 
        Map<String, String> getting = new HashMap<String, String>();
        getting.put("auth", loginBuz.getAccount().getAuth());
        getting.put("pauth", loginBuz.getAccount().getPauth());
        String url = "/mobi/v6/medal/new_remind.json";
        httpRequestHelper.startGetting(url, getting);
    }

    private void parseMedal(JSONObject resultObj) throws JSONException {

        JSONObject jsonData = resultObj.getJSONObject("data");
        // getInt and getLong throw when a field is missing, so neither flag nor stored time
        // changes then.
        int userNum = jsonData.getInt("userNum");
        long dateLine = jsonData.getLong("dateline");

        long oldDateLine = storage.getLong("medal_update_time");
        // Example: a stored time of 0 (the first check) with userNum 0 sets nothing, even with a
        // dateline. A stored time of 100 with a dateline of 120 sets the flag. Any userNum above 0
        // sets it regardless of dates.
        if ((oldDateLine != 0 && dateLine > oldDateLine) || userNum > 0) {
            storage.putBoolean("is_medal_new_show", true);
            storage.putBoolean("medal_click_tab_mine", false);
        }
        // Stored on every parse, so the next check compares against this response's dateline.
        storage.putLong("medal_update_time", dateLine);

    }
    
    public boolean getIsMedalNewShow(){
        return storage.getBoolean("is_medal_new_show");
    }
    
    public void setIsMedalNewFlagShow(boolean show){
        storage.putBoolean("is_medal_new_show", show);
    }
    
    public boolean getClickTabMine(){
        return storage.getBoolean("medal_click_tab_mine");
    }
    
    public void setClickTabMine(boolean isClick){
        storage.putBoolean("medal_click_tab_mine", isClick);
    }
}
