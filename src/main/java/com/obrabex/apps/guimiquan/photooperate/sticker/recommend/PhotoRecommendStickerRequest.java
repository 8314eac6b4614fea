/*
 * Fetches the recommended sticker list from the server for the logged-in account and reports the
 * result through Callback. The current account's auth and pauth values go in the parameters, and
 * NHttpRequestHelper runs a GET on the operation list endpoint. Each response is parsed with
 * PhotoStickerHouseLogic.parseLabelList, and the helper's success or error is passed on as onSucc
 * or onFail.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.recommend;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.house.PhotoStickerHouseLogic;
import com.obrabex.libs.accountSystem.Account;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoRecommendStickerRequest {
    
    /**
     * Package-private, so only classes in this package, such as the recommend logic, can take the
     * results.
     */
    interface Callback{
        void onSucc(List<PhotoStickerEntity> recommendStickerList);
        void onFail();
    }
    
    public static void getRecommendSticker(Activity activity,
            final Callback callback) {
        Map<String, String> params = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        params.put("auth", account.getAuth());
        params.put("pauth", account.getPauth());
        NHttpRequestHelper<List<PhotoStickerEntity>> httpHelper = new NHttpRequestHelper<List<PhotoStickerEntity>>(
                activity, new NHttpRequestHelper.Callback<List<PhotoStickerEntity>>() {
                    @Override
                    public void onSuccess(List<PhotoStickerEntity> list) {
                        callback.onSucc(list);
                    }

                    @Override
                    public void onError(int status, JSONObject jsonRet) {
                        // The status code and error JSON are dropped; the caller only learns that
                        // the request failed.
                        callback.onFail();
                    }

                    @Override
                    public List<PhotoStickerEntity> doParse(JSONObject jsonResp)
                            throws JSONException {
                        return PhotoStickerHouseLogic.parseLabelList(jsonResp);
                    }
                });
        httpHelper.startGetting("/mobi/v6/sticker/operation_list.json", params);
    }
}
