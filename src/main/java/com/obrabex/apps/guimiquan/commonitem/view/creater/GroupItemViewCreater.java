/*
 * Implements CommonItemReference.ViewCreater for GroupItemEntity: create builds a new
 * GroupItemView from the activity, source string and parent container passed in, producing one
 * independent view per call.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.GroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.GroupItemView;

public class GroupItemViewCreater implements CommonItemReference.ViewCreater<GroupItemEntity> {

    @Override
    public BaseItemView<GroupItemEntity> create(Activity activity,String from, ViewGroup parent) {
        return new GroupItemView(activity,from,parent);
    }

}
