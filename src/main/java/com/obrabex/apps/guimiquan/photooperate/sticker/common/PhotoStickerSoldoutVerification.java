/*
 * Asks the server about the status of the given recent stickers, at most about once an hour.
 * checkStickerValidateStatus builds a pipe-joined id string, checks the last-check time kept in
 * shared preferences, and only then sends the ids with the account's credentials. The caller's
 * CheckStickerCallback gets the server's id list on success, or null when the check is skipped or
 * fails. The check time is written only after a successful response, so skipped or failed calls
 * leave the hourly window unchanged.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.common;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.sticker.recent.PhotoRecentStickerEntity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStickerSoldoutVerification {

    /**
     * @Description 检查传入的贴纸状态是否有效
     */
    public static void checkStickerValidateStatus(final Activity activity, List<PhotoRecentStickerEntity> drawingStickerList,
                                                  final CheckStickerCallback callback) {
        // Each early exit still answers the caller with checkDone(null), so the caller hears back
        // even when no request is sent.
        if (drawingStickerList == null || drawingStickerList.size() == 0) {
            callback.checkDone(null);
            return;
        }
        String stickerIds = getStickerId(drawingStickerList);
        if (TextUtils.isEmpty(stickerIds)) {
            callback.checkDone(null);
            return;
        }
        if (!isNeedCheckStickerStatus(activity)) {
            callback.checkDone(null);
            return;
        }
        // The parsed list can be null when the response has no "data" entry or an empty array; it
        // is passed to the caller unchanged.
        NHttpRequestHelper<List<String>> stickerStateRequestHelper = new NHttpRequestHelper<>(activity, new NHttpRequestHelper.Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> photoRecentStickerEntityList) {
                saveCheckStickerStatusTime(activity);
                callback.checkDone(photoRecentStickerEntityList);
            }

            @Override
            public void onError(int errorCode, JSONObject object) {
                callback.checkDone(null);
            }

            @Override
            public List<String> doParse(JSONObject data) throws JSONException {
                return parseStickerIds(data);
            }
        });
        String url = "/mobi/v6/sticker/validate_status.json";
        Map<String, String> params = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        params.put("ids", stickerIds);
        stickerStateRequestHelper.startGetting(url, params);
    }

    /**
     * Reads the top-level "data" array as strings, one per entry in order; returns null rather
     * than an empty list when the key is missing or the array is empty.
     */
    private static List<String> parseStickerIds(JSONObject data) throws JSONException {
        if (!data.has("data")) {
            return null;
        }
        JSONArray jsonArray = data.getJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        List<String> idList = new ArrayList<>();
        int size = jsonArray.length();
        for (int i = 0; i < size; i++) {
            idList.add(jsonArray.getString(i));
        }
        return idList;
    }

    /**
     * Joins with "|" the ids of stickers whose url is non-empty, then drops the trailing
     * separator; e.g. ids 5, 9 and 12 where 12 has no url give "5|9", and a list with no urls
     * gives "".
     */
    private static String getStickerId(List<PhotoRecentStickerEntity> recentStickers) {
        StringBuilder stickerIds = new StringBuilder();
        for (PhotoRecentStickerEntity bean : recentStickers) {
            if (!TextUtils.isEmpty(bean.url)) {
                stickerIds.append(bean.id).append("|");
            }
        }
        if (stickerIds.length() > 0) {
            stickerIds.deleteCharAt(stickerIds.length() - 1);
        }
        return stickerIds.toString();
    }

    /**
     * Returns true when the stored time is 0 or at least a full hour has passed; a stored time
     * equal to or later than now returns false.
     */
    private static boolean isNeedCheckStickerStatus(Activity activity) {
        SharedPerferencesUtils spf = SharedPerferencesUtils.initPerferencesUtils(activity);
        long lastCheckTime = spf.getCheckStickerStatusTime();
        if (lastCheckTime == 0) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastCheckTime;
        ULog.d("lastCheckTime=" + lastCheckTime + ",curTime=" + currentTime + ",temp=" + elapsed);
        if (elapsed <= 0) {
            return false;
        }
        // 距上次检查至少一小时才再次检查
        long time = elapsed / 3600000L;
        if (time > 0) {
            return true;
        }
        return false;
    }

    /**
     * Stores the current wall-clock time that isNeedCheckStickerStatus later subtracts from.
     */
    private static void saveCheckStickerStatusTime(Activity activity) {
        SharedPerferencesUtils.initPerferencesUtils(activity).saveCheckStickerStatusTime(System.currentTimeMillis());
    }

    /**
     * checkDone receives the id strings returned by the server, or null when no check ran, the
     * request failed or the response held no ids.
     */
    public interface CheckStickerCallback {
        void checkDone(List<String> deleteStickerIds);
    }
}
