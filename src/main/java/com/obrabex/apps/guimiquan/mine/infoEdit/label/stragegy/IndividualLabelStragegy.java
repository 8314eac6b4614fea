/*
 * Base for individual-label strategies. It fixes the individual-label selected background and
 * loads the full list through the shared NetLabelModel instance, leaving selecte() to subclasses.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.List;

/**
 * @brief 个人标签封装策略
 */
public abstract class IndividualLabelStragegy extends SelectUserLabel{
    private static final long serialVersionUID=1L;

    public IndividualLabelStragegy(List<LabelEntity> defaultList,String title, boolean ignorable) {
        super(defaultList,title, ignorable, R.drawable.btn_individual_label_selector);
    }

    @Override
    public void getAllLabels(final Activity activity, final Callback callback) {
        NetLabelModel.getInstance().getAllLabels(activity, callback);
    }
}
