/*
 * Loads the user's state labels and saves a new selection of them. getAllLabels sends the
 * logged-in account's auth and pauth to the status endpoint and merges two arrays from the
 * response into one list: the user's own labels, marked removable, followed by the preset ones.
 * select sends the chosen labels, joined by LabelEntity.appendStateLabelList rather than
 * appendLabelList, as the status parameter through InfoSetter under a loading dialog, and returns
 * the server's finish rate. Failures from both paths reach the caller's callback as an int code.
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
 * 修改状态标签
 * 
 *
 */
public class ChangeStateLabelStrategy extends SelectUserLabel {

    private static final long serialVersionUID = 6674082804599798693L;

    public ChangeStateLabelStrategy(List<LabelEntity> defaultLabelList) {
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
                        // Both sys and user must be present as arrays inside data, otherwise
                        // getJSONArray throws JSONException before any label is added.
                        JSONObject dataObject = response.getJSONObject("data");
                        JSONArray sysArray = dataObject.getJSONArray("sys");
                        JSONArray userArray = dataObject.getJSONArray("user");
                        List<LabelEntity> labelList = new ArrayList<LabelEntity>();
                        
                        // User labels are added first, so they come before the presets. For
                        // example, 2 user labels and 3 sys labels give a list of 5 in which
                        // indices 0 and 1 come from the removable parser and indices 2 to 4 from
                        // the plain one.
                        for (int i = 0; i < userArray.length(); i++) {//用户自定义，可删除
                            labelList.add(LabelEntity.parseToLabelEntityWithRemovableTrue(userArray.getJSONObject(i)));                            
                        }
                        
                        for (int i = 0; i < sysArray.length(); i++) {//preset
                            labelList.add(LabelEntity.parseToLabelEntity(sysArray.getJSONObject(i)));                            
                        }
                        
                        return labelList;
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
        
        requestHelper.startGetting("/mobi/v7/user/status_get.json", params);
    }

    @Override
    public void select(final Activity activity,final List<LabelEntity> labelList,final SubmitCallback callback) {
        GmqLoadingDialog.create(activity);
        InfoSetter infoSetter = new InfoSetter(activity);
        // State labels use appendStateLabelList, so the joined form can differ from the one sent
        // for interests and identities.
        infoSetter.setParams("status", LabelEntity.appendStateLabelList(labelList));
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
                // A negative code shows the network_unavailable string, and any other code goes to
                // GmqTip.showWithRet. Either way onFail then receives the same code.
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
                // The finishRate int becomes the completeRate passed to SubmitCallback.onSucc
                // through the Integer cast in onSuccess.
                return response.getJSONObject("data").getInt("finishRate");
            }
        });
    }
    
}
