/*
 * Identity-label strategies load their catalogue through the shared NetLabelModel instance.
 * Subclasses decide only how select saves the chosen labels.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.List;

/**
 * 设置用户身份标签
 */
public abstract class IdentityLabelStrategy extends SelectUserLabel {

    private static final long serialVersionUID = 1L;

    public IdentityLabelStrategy(List<LabelEntity> defaultLabelList) {
        super(defaultLabelList);
    }

    @Override
    public void getAllLabels(Activity activity , Callback callback) {
        NetLabelModel.getInstance().getAllLabels(activity , callback);
    }
    
}
