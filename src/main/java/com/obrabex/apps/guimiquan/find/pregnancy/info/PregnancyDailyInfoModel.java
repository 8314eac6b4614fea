/*
 * Supplies the pregnancy information for one day count, first from a local list and then from the
 * server. getPregnancyInfo reports a list entry with the same day count through onGetLocalSucc,
 * and on both paths calls requestPregnancyInfo, which sends that entry's update stamp as
 * "dateline". doParse swaps the entry in the shared list for the parsed one. A reply without a
 * "data" object is stamped -1, which onSuccess reports as onEmpty only when nothing local was
 * shown.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyDailyInfoModel {

    /**
     * Shared by the lookup loop and doParse, which changes it from inside the request callback.
     */
    private SolifyArrayList<PregnancyInfoEntity> entityList;

    public PregnancyDailyInfoModel(Context context) {
        entityList = new SolifyArrayList<PregnancyInfoEntity>(context,
                "pregnancy_info", -1);
    }

    /**
     * If getDaysBetween yields 200 between now and the due date, the result is 280 - 200 = 80.
     */
    public static int getPregnantDaysCnt(Context context) {
        long dueDateStamp = PregnancyDueDateModel.getLocalPregnancyDueDate(context);
        // a full pregnancy is counted as 280 days before the due date
        return 280 - PregnancyTimeUtil.getDaysBetween(
                System.currentTimeMillis(), dueDateStamp);
    }

    public void getPregnancyInfo(Context context, final int pregnantDaysCnt,
            GetPregnancyInfoCallback callback) {
        // The first entry with a matching day count wins; any later duplicates are ignored.
        for (final PregnancyInfoEntity item : entityList) {
            if (pregnantDaysCnt == item.getPregnantDaysCnt()) {
                callback.onGetLocalSucc(item);
                // Passing true makes a later error or empty reply silent, so the local result
                // already shown stands.
                requestPregnancyInfo(context, pregnantDaysCnt, callback, item, true);
                return;
            }
        }

        // A fresh entity holding only the day count serves as the baseline, and its stamp is what
        // is sent as dateline.
        requestPregnancyInfo(context, pregnantDaysCnt, callback, new PregnancyInfoEntity(pregnantDaysCnt), false);
    }

    private void requestPregnancyInfo(Context context, final int pregnantDaysCnt,
                                      final GetPregnancyInfoCallback callback, final PregnancyInfoEntity infoEntity,
                                      final boolean hasSucceed) {
        Map<String, String> map = new HashMap<String, String>();
        // Auth fields are added only for a logged-on user.
        if (PregnancyLoginBussiness.isLogon()) {
            map.put("auth", PregnancyLoginBussiness.getAuth());
            map.put("pauth", PregnancyLoginBussiness.getPauth());
        }

        map.put("id", String.valueOf(pregnantDaysCnt));
        map.put("dateline", String.valueOf(infoEntity.getUpdateTimeStamp()));

        NHttpRequestHelper<PregnancyInfoEntity> helper = new NHttpRequestHelper<PregnancyInfoEntity>(
                context, new NHttpRequestHelper.Callback<PregnancyInfoEntity>() {

            @Override
            public void onSuccess(PregnancyInfoEntity dataObject) {
                // Equal stamps also pass: with a baseline of 100 and a reply of 100, onRequestSucc
                // is still called.
                if (dataObject.getUpdateTimeStamp() >= infoEntity.getUpdateTimeStamp()) {
                    if (null != callback) {
                        callback.onRequestSucc(dataObject);
                    }
                } else {
                    // A reply that is older but has a non-negative stamp is dropped without any
                    // callback.
                    if (dataObject.getUpdateTimeStamp() < 0 && !hasSucceed) {
                        if (null != callback) {
                            callback.onEmpty();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, JSONObject setKeyValue) {
                if (hasSucceed) {
                    return;
                }
                if (null != callback) {
                    callback.onError();
                }
            }

            @Override
            public PregnancyInfoEntity doParse(JSONObject json) throws JSONException {
                JSONObject data = json.optJSONObject("data");
                if (null != data) {
                    PregnancyInfoEntity pInfoEntity = PregnancyInfoEntity.parseBaseInfo(data);
                    pInfoEntity.setUpdateTimeStamp(data.optLong("dateline"));

                    // Replaces the baseline entity with the parsed one, so the next lookup for
                    // this day finds the newer data.
                    entityList.remove(infoEntity);
                    entityList.add(pInfoEntity);
                    return pInfoEntity;
                }
                // -1 marks a reply without data, so onSuccess can tell it apart from a real
                // update.
                PregnancyInfoEntity pInfoEntity = new PregnancyInfoEntity(pregnantDaysCnt);
                pInfoEntity.setUpdateTimeStamp(-1);
                return pInfoEntity;
            }
        });
        helper.startGetting("/mobi/v6/gestation/base_config.json", map);
    }

    public static interface GetPregnancyInfoCallback {
        public void onGetLocalSucc(PregnancyInfoEntity localEntity);

        public void onRequestSucc(PregnancyInfoEntity entity);

        public void onEmpty();

        public void onError();
    }

}
