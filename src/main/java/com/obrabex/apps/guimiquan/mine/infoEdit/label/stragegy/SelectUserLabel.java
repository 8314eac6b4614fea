/*
 * Base for the label strategies: it keeps the default label list given at construction and returns
 * it unchanged from getDefaultLabel, leaving getAllLabels and select to subclasses.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy;

import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;

import java.util.List;

/**
 * 选择用户标签
 */
public abstract class SelectUserLabel implements ILabelStrategy {

    private static final long serialVersionUID = 1L;
    private List<LabelEntity> _defaultLabelList;

    public SelectUserLabel(List<LabelEntity> defaultLabelList) {
        _defaultLabelList = defaultLabelList;
    }

    @Override
    public List<LabelEntity> getDefaultLabel() {
        return _defaultLabelList;
    }
}
