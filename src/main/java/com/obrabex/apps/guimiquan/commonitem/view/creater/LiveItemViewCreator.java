/*
 * Implements CommonItemReference.ViewCreater for LiveItemEntity: create constructs a new
 * LiveItemView from the live list package, passing through the activity, source string and parent
 * container.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.live.list.LiveItemView;

public class LiveItemViewCreator implements CommonItemReference.ViewCreater<LiveItemEntity> {

    @Override
    public BaseItemView<LiveItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new LiveItemView(activity, from, parent);
    }

}
