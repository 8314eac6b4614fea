/*
 * Saves the user's chosen identity labels to the server, together with the device id, while a
 * loading dialog is shown. On success it also stores the same list locally and hands it to the
 * caller along with the finish rate read from the response. The label catalogue comes from the
 * parent class, so this class only changes how a selection is saved.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改身份标签策略
 * 
 *
 */
public class ChangeIdentityLabelStrategy extends IdentityLabelStrategy {

    private static final long serialVersionUID = 1L;

    public ChangeIdentityLabelStrategy(List<LabelEntity> defaultLabelList) {
        super(defaultLabelList);
    }

    /**
     * Both callbacks cancel the dialog first, before the finishing check, so the dialog is
     * dismissed even when the screen is already closing.
     */
    @Override
    public void select(final Activity activity, final List<LabelEntity> labelList,final SubmitCallback callback) {
        GmqLoadingDialog.create(activity);
        InfoSetter infoSetter = new InfoSetter(activity);
        infoSetter.setParams("deviceId", IdUtil.getDeviceId(activity));
        infoSetter.setParams("labels", LabelEntity.appendLabelList(labelList));
        infoSetter.start(new HttpRequestHelper.Callback() {
            
            @Override
            public void onSuccess(Object object) {
                GmqLoadingDialog.cancel();
                if(activity.isFinishing()){
                    return;
                }
                // The local copy is written only after the server has accepted the list, and
                // before the caller's callback runs.
                new LocalLabelModel(activity).setLocalList(labelList);
                if(null != callback){
                    // The cast relies on doParse below, which returns the finishRate int boxed as
                    // an Integer.
                    callback.onSucc(labelList , (Integer) object);
                }
            }
            
            @Override
            public void onError(int ret) {
                GmqLoadingDialog.cancel();
                if(activity.isFinishing()){
                    return;
                }
                // For codes 28, 63, 73 and 75 only a specific tip is shown and the callback is not
                // called. Every other code shows the general failure tip and is then reported
                // through onFail, so for example 99 leads to onFail(99).
                if(28 == ret){//用户已达限定
                    Tip.show(activity, R.string.toomuch_interested_label);
                }else if(63 == ret){//内容不能为空
                    Tip.show(activity, R.string.must_content);
                }else if(73 == ret){//1-8个汉字，2-16个字符
                    Tip.show(activity, R.string.only_content);
                }else if(75 == ret){
                    Tip.show(activity, R.string.user_state_empty);
                }else{
                    Tip.show(activity, R.string.change_interested_fail);
                    if(null != callback){
                        callback.onFail(ret);
                    }
                }
            }
            
            @Override
            public Object doParse(JSONObject response) throws JSONException {
                return response.getJSONObject("data").getInt("finishRate");
            }
        });
    }
    
}
