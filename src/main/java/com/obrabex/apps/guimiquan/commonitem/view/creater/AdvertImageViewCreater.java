/*
 * Implements CommonItemReference.ViewCreater for AdvertImageItemEntity: each create call
 * constructs a new AdvertImageItemView from the supplied activity, source string and parent
 * container, passing all three through unchanged.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertImageItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.AdvertImageItemView;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;

public class AdvertImageViewCreater implements CommonItemReference.ViewCreater<AdvertImageItemEntity> {

    @Override
    public BaseItemView<AdvertImageItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new AdvertImageItemView(activity, from, parent);
    }
}
