/*
 * Implements CommonItemReference.ViewCreater for AdvertItemEntity: create constructs a new
 * AdvertItemView from the activity, source string and parent it receives, returning a separate
 * view instance on each call.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.AdvertItemView;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;

public class AdvertItemViewCreater implements CommonItemReference.ViewCreater<AdvertItemEntity> {

    @Override
    public BaseItemView<AdvertItemEntity> create(Activity activity,String from, ViewGroup parent) {
        return new AdvertItemView(activity,from,parent);
    }

}
