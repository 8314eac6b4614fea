/*
 * Strategy for editing interested labels; it is ignorable and uses the interested-label selector
 * background. getAllLabels fetches the label list from the server with the user's auth and pauth
 * and turns each entry of the data array into a LabelEntity. selecte sends the chosen labels as
 * the categories field through InfoSetter. On success it returns the new completion rate and the
 * labels to the calling activity as a RESULT_OK result.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 更新 感兴趣标签 策略，
 */
public class ChangeInterestedLabelStragegy extends SelectUserLabel{
    private static final long serialVersionUID = 1L;
    /**
     * Server path for the full label list, fetched by startGetting with the auth parameters.
     */
    private static final String URL_GET_ALL_LABEL = "/mobi/v7/user/category_get.json";

    /**
     * These are the same key strings ChangeIndividualLabelStragegy uses, so a caller can read
     * either result the same way.
     */
    public final static String INTENT_RESULT_COMPLETE = "result_complete";
    public final static String INTENT_RESULT_LABELS = "result_labels";

    public ChangeInterestedLabelStragegy(String titleString, List<LabelEntity> defaultList) {
        super(defaultList, titleString, true, R.drawable.btn_interested_label_selector);
    }

    @Override
    public void getAllLabels(final Activity activity, final ILabelStragegy.Callback callback) {
        LoginBusiness loginBusiness = new LoginBusiness(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        // Both auth values come from the logged-in account held by LoginBusiness.
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        NHttpRequestHelper<List<LabelEntity>> httpRequestHelper = new NHttpRequestHelper<List<LabelEntity>>(activity, new NHttpRequestHelper.Callback<List<LabelEntity>>() {

            @Override
            public void onSuccess(List<LabelEntity> response) {
                // With a null callback the result is dropped.
                if (callback != null) {
                    callback.onSucc(response);
                }
            }

            @Override
            public void onError(int ret, JSONObject response) {
                if (callback != null) {
                    callback.onFail(ret);
                }
            }

            @Override
            public List<LabelEntity> doParse(JSONObject response) throws JSONException {
                // Expects data to be a JSON array. Each element becomes one LabelEntity in server
                // order, and a missing or wrongly typed key throws JSONException.
                JSONArray jsons = response.getJSONArray("data");
                List<LabelEntity> labelList = new ArrayList<LabelEntity>();
                for (int i = 0; i < jsons.length(); i++) {
                    labelList.add(LabelEntity.parseToLabelEntity(jsons.getJSONObject(i)));
                }
                return labelList;
            }
        });
        httpRequestHelper.startGetting(URL_GET_ALL_LABEL, params);
    }

    @Override
    public void selecte(final Activity activity, final ArrayList<LabelEntity> labelList) {
        // The loading dialog stays up until the request answers. Both callbacks cancel it unless
        // the page is already finishing.
        GmqLoadingDialog.create(activity);
        InfoSetter infoSetter = new InfoSetter(activity);
        infoSetter.setParams("categories", LabelEntity.appendLabelList(labelList));
        infoSetter.start(new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                // A page that is already closing gets no result.
                if (activity.isFinishing()) {
                    return;
                }
                GmqLoadingDialog.cancel();

                Intent it = new Intent();
                // obj is the finishRate integer returned by doParse below.
                it.putExtra(INTENT_RESULT_COMPLETE, (Integer)obj);
                it.putExtra(INTENT_RESULT_LABELS, labelList);
                activity.setResult(Activity.RESULT_OK, it);
                activity.finish();
            }

            @Override
            public void onError(int ret) {
                if (activity.isFinishing()) {
                    return;
                }

                GmqLoadingDialog.cancel();
                // Negative codes are shown as a network problem; other codes are passed to
                // GmqTip.showWithRet.
                if (ret < 0) {
                    GmqTip.show(activity, R.string.network_exception);
                } else {
                    GmqTip.showWithRet(activity, ret);
                }
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                // The completion rate is read from data.finishRate; a missing key throws
                // JSONException.
                return jsonObj.getJSONObject("data").getInt("finishRate");
            }

        });
    }

}
