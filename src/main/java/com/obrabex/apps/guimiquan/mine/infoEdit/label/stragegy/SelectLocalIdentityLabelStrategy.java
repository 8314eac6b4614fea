/*
 * Saves a chosen identity-label list on this device only, through LocalLabelModel, under a loading
 * dialog and without a server call. The null passed to the parent makes getDefaultLabel return
 * null for this strategy, while getAllLabels still loads the catalogue over the network.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;

import java.util.List;

/**
 * 选择本地身份标签
 */
public class SelectLocalIdentityLabelStrategy extends IdentityLabelStrategy {

    private static final long serialVersionUID = 1L;

    public SelectLocalIdentityLabelStrategy() {
        super(null);
    }

    @Override
    public void select(final Activity activity, final List<LabelEntity> labelList,
            final SubmitCallback callback) {
        GmqLoadingDialog.create(activity);
        LocalLabelModel labelModel = new LocalLabelModel(activity);
        LocalLabelModel.Callback labelModelCallback = new LocalLabelModel.Callback() {

            @Override
            public void onFail(int errCode) {
                // The dialog is cancelled on both paths before the caller is notified.
                GmqLoadingDialog.cancel();
                if(null != callback){
                    callback.onFail(errCode);
                }                
            }

            @Override
            public void onSucc(List<LabelEntity> labelList) {
                GmqLoadingDialog.cancel();
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                if(null != callback){
                    callback.onSucc(labelList, -1);
                }
            }
            
        };
        labelModel.setLocalList(activity, labelList, labelModelCallback);
    }

}
