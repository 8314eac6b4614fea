/*
 * Implements CommonItemReference.ViewCreater for HeartItemEntity: every create call returns a
 * freshly constructed HeartItemView, handing it the activity, the source string and the parent
 * container unchanged.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.HeartItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.HeartItemView;

public class HeartItemViewCreater implements CommonItemReference.ViewCreater<HeartItemEntity> {

    @Override
    public BaseItemView<HeartItemEntity> create(Activity activity,String from, ViewGroup parent) {
        return new HeartItemView(activity,from,parent);
    }

}
