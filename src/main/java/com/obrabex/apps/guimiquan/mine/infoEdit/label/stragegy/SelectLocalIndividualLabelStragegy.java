/*
 * Strategy that stores the chosen individual labels only through LocalLabelModel, with no server
 * update. It has no default labels and is not ignorable, so the user must pick labels or tap the
 * ignore text.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LocalLabelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 创建个人标签，并缓存到本地
 */
public class SelectLocalIndividualLabelStragegy extends IndividualLabelStragegy{
    private static final long serialVersionUID = 1L;
    public SelectLocalIndividualLabelStragegy(String titleString){
        super(null,titleString, false);
    }
    @Override
    public void selecte(final Activity activity, ArrayList<LabelEntity> labelList) {
        GmqLoadingDialog.create(activity);
        LocalLabelModel localLabel = new LocalLabelModel(activity);
        // Saving reports back through a callback. Success closes the page, while failure only
        // removes the dialog and leaves the user on the page to try again.
        localLabel.setLocalList(activity, labelList, new LocalLabelModel.Callback() {

            @Override
            public void onSucc(List<LabelEntity> labelList) {
                if(!activity.isFinishing()){
                    GmqLoadingDialog.cancel();
                    activity.finish();
                }
            }

            @Override
            public void onFail(int ret) {
                if(!activity.isFinishing()){
                    GmqLoadingDialog.cancel();
                }
            }

        });
    }
}
