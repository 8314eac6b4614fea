/*
 * Loads the user's interest labels and saves a new selection of them. getAllLabels sends the
 * logged-in account's auth and pauth to the interest endpoint and turns each element of the
 * response's data array into a LabelEntity. select sends the chosen labels, joined by
 * LabelEntity.appendLabelList, as the interests parameter through InfoSetter under a loading
 * dialog, and returns the server's finish rate. Failures from both paths reach the caller's
 * callback as an int code.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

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
 * 修改兴趣标签
 * 
 *
 */
public class ChangeInterestedLabelStrategy extends SelectUserLabel {

    private static final long serialVersionUID = 1L;

    public ChangeInterestedLabelStrategy(List<LabelEntity> defaultLabelList) {
        super(defaultLabelList);
    }
        
    @Override
    public void getAllLabels(final Activity activity, final Callback callback) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        
        NHttpRequestHelper<List<LabelEntity>> requestHelper = new NHttpRequestHelper<List<LabelEntity>>(
                activity, new NHttpRequestHelper.Callback<List<LabelEntity>>() {

                    @Override
                    public void onSuccess(List<LabelEntity> labelEntityList) {
                        // Results that arrive after the activity has started finishing are
                        // dropped, and the callback is not called.
                        if (null == activity || activity.isFinishing()) {
                            return;
                        }
                        if (null != callback) {
                            callback.onSucc(labelEntityList);
                        }
                    }

                    @Override
                    public List<LabelEntity> doParse(JSONObject response)
                            throws JSONException {
                        // Labels keep the order of the data array, and an empty array yields an
                        // empty list. getJSONArray throws JSONException if data is missing or is
                        // not an array.
                        JSONArray interestedArray = response.getJSONArray("data");
                        List<LabelEntity> interestedList = new ArrayList<LabelEntity>(); 
                        for (int i = 0; i < interestedArray.length(); i++) {
                            interestedList.add(LabelEntity.parseToLabelEntity(interestedArray.getJSONObject(i)));                            
                        }                        
                        
                        return interestedList;
                    }

                    @Override
                    public void onError(int ret, JSONObject response) {
                        // The code is forwarded unchanged; unlike onSuccess, there is no finishing
                        // check here.
                        if (null != callback) {
                            callback.onFail(ret);
                        }                           
                    }
            
        });
        
        requestHelper.startGetting("/mobi/v7/user/interest_get.json", params);
    }

    /**
     * Unlike the identity strategy, nothing is stored locally here; the server's finish rate is
     * the only extra value returned.
     */
    @Override
    public void select(final Activity activity,final List<LabelEntity> labelList,final SubmitCallback callback) {
        GmqLoadingDialog.create(activity);
        InfoSetter infoSetter = new InfoSetter(activity);
        infoSetter.setParams("interests", LabelEntity.appendLabelList(labelList));
        infoSetter.start(new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object object) {
                // The dialog is cancelled before the finishing check so that it is dismissed even
                // if the screen is closing.
                GmqLoadingDialog.cancel();
                if(activity.isFinishing()){
                    return;
                }
                if(null != callback){
                    callback.onSucc(labelList , (Integer) object);
                }
            }
            
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                if(activity.isFinishing()){
                    return;
                }
                // A negative code shows the network_unavailable string, and any other code is
                // passed to GmqTip.showWithRet to pick its message. In both cases onFail then
                // receives the same code, for example -1 gives the network tip and onFail(-1).
                if (ret < 0) {
                    GmqTip.show(activity, R.string.network_unavailable);
                } else {
                    GmqTip.showWithRet(activity, ret);
                }    
                if(null != callback){
                    callback.onFail(ret);
                }
            }
            
            @Override
            public Object doParse(JSONObject response) throws JSONException {
                // The finishRate int from the data object becomes the completeRate that onSuccess
                // passes to SubmitCallback.onSucc.
                return response.getJSONObject("data").getInt("finishRate");
            }
        });
    }
    
}
