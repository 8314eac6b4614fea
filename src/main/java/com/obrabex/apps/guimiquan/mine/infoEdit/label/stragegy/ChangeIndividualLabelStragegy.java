/*
 * Individual-label strategy for editing from the profile. It is ignorable, and after the inherited
 * submit succeeds it returns the result to the caller instead of opening the topic recommendation
 * page.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 修改个人标签
 */
public class ChangeIndividualLabelStragegy extends SelectIndividualLabelStragegy {
    private static final long serialVersionUID = 1L;

    public final static String INTENT_RESULT_COMPLETE = "result_complete";
    public final static String INTENT_RESULT_LABELS = "result_labels";

    public ChangeIndividualLabelStragegy(String title, List<LabelEntity> defaultList) {
        super(title, true, defaultList);
    }

    /**
     * Puts the completion percent and the selected labels into the result under the keys above,
     * with RESULT_OK, then finishes.
     */
    @Override
    protected void onSelectedSucc(Activity activity, ArrayList<LabelEntity> labelList, int complete) {
        Intent it = new Intent();
        it.putExtra(INTENT_RESULT_COMPLETE, complete);
        it.putExtra(INTENT_RESULT_LABELS, labelList);
        activity.setResult(Activity.RESULT_OK, it);
        activity.finish();
    }
}
