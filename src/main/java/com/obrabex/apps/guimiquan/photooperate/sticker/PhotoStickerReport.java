/*
 * Sends a fire-and-forget usage report for stickers to the server. reportSticker joins the given
 * ids into one pipe-separated string and skips the request when that string is empty. Otherwise it
 * builds a GET request with the current account's auth and pauth tokens plus the joined ids. All
 * three response callbacks ignore their results.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStickerReport {
    
    public static void reportSticker(final Activity activity, final List<String> reportIds) {
        String id = converStickerIds(reportIds);
        // An empty list joins to "", so nothing is sent when there is nothing to report.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Success, error and parsing are all no-ops, so the caller gets no feedback and failures
        // are silently dropped.
        NHttpRequestHelper<List<String>> httpHelper = new NHttpRequestHelper<List<String>>(activity,
                new NHttpRequestHelper.Callback<List<String>>() {

                    @Override
                    public void onSuccess(List<String> data) {
                        // do nothing
                    }

                    @Override
                    public void onError(int errCode, JSONObject errData) {
                        // do nothing
                    }

                    @Override
                    public List<String> doParse(JSONObject data) throws JSONException {
                        // do nothing
                        return null;
                    }
        });
        String url = "/mobi/v6/sticker/use_report.json";
        Map<String, String> map = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        map.put("auth", account.getAuth());
        map.put("pauth", account.getPauth());
        map.put("id", id);
        httpHelper.startGetting(url, map);
    }
    
    /**
     * Joins ids with "|" and no trailing separator, e.g. ["7","12","30"] becomes "7|12|30" and a
     * single ["7"] stays "7".
     */
    private static String converStickerIds(List<String> stickerIds) {
        StringBuffer ids = new StringBuffer();
        int length = stickerIds.size();
        for (int i = 0; i < length; i++){
            ids.append(stickerIds.get(i));
            if (i < length - 1) {
                ids.append("|");
            }
        }
        return ids.toString();
    }
}
