/*
 * Strategy for picking individual labels when the user first sets them. selecte submits the labels
 * and the device id through InfoSetter, saves the labels locally on success and passes the new
 * completion rate to onSelectedSucc. That hook updates the shared MineInfoModel and moves on to
 * RecommendTopicActivity. Subclasses such as ChangeIndividualLabelStragegy override it to return a
 * result instead. The caller supplies both the title and the ignorable flag.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.login.recommendTopic.RecommendTopicActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 选择个人标签 策略
 */
public class SelectIndividualLabelStragegy extends IndividualLabelStragegy{
    private static final long serialVersionUID = 1L;

    public SelectIndividualLabelStragegy(String title, boolean ignorable, List<LabelEntity> defaultList) {
        super(defaultList, title, ignorable);
    }

    @Override
    public void selecte(final Activity activity,final ArrayList<LabelEntity> labelList) {
        // Shown until the request answers; on success it is cancelled before the hook finishes the
        // page.
        GmqLoadingDialog.create(activity);
        //提交标签
        InfoSetter infoSetter = new InfoSetter(activity);
        // Both values are sent in the same update request.
        infoSetter.setParams("deviceId", IdUtil.getDeviceId(activity));
        infoSetter.setParams("labels", LabelEntity.appendLabelList(labelList));
        infoSetter.start(new HttpRequestHelper.Callback() {

            @Override
            public void onSuccess(Object obj) {
                //设置本地标签
                LocalLabelModel localLabel = new LocalLabelModel(activity);
                // Labels are saved locally before the hook runs, so every subclass gets this step.
                localLabel.setLocalList(labelList);
                // Cancelled before the callback, which finishes the activity.
                GmqLoadingDialog.cancel();
                //回调
                onSelectedSucc(activity, labelList, (Integer)obj);

            }

            @Override
            public void onError(int ret) {
                // Nothing is shown if the page is already closing.
                if(!activity.isFinishing()){
                    GmqLoadingDialog.cancel();
                    // Known server codes each have their own message resource. Any other code,
                    // including negative ones, shows the generic submit failure.
                    if( 28 ==  ret ){
                        Tip.show(activity, R.string.submit_info_fail_in_black);
                    }else if( 63 ==  ret){
                        Tip.show(activity, R.string.submit_info_fail_name_fail);
                    }else if( 73 ==  ret){
                        Tip.show(activity, R.string.submit_info_fail_sign_fail);
                    }else if ( 75 == ret ){
                        Tip.show(activity, R.string.fuction_disable);
                    }else{
                        Tip.show(activity, R.string.submit_fail);
                    }
                }
            }

            @Override
            public Object doParse(JSONObject jsonObj) throws JSONException {
                // finishRate under data becomes obj in onSuccess, where it is cast back to
                // Integer.
                return jsonObj.getJSONObject("data").getInt("finishRate");
            }
        });
    }

    /**
     * @brief 标签选择成功
     * @param activity
     * @param labelList
     * @param percent 资料完整百分比
     */
    protected void onSelectedSucc(Activity activity,ArrayList<LabelEntity> labelList,int percent){
        // The shared profile model receives the new labels and completion percent before the page
        // is left, so other screens read the updated values.
        MineInfoModel.instance().setIdentityLabelList(labelList);
        MineInfoModel.instance().setCompleteDegree(percent);
        Intent intent = new Intent(activity, RecommendTopicActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
