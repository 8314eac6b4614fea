/*
 * Implements CommonItemReference.ViewCreater for PhotoItemEntity: create builds a new
 * PhotoItemView from the activity, source string and parent container it is given, one fresh view
 * per call.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.PhotoItemView;

public class PhotoItemViewCreater implements CommonItemReference.ViewCreater<PhotoItemEntity> {

    @Override
    public BaseItemView<PhotoItemEntity> create(Activity activity, String from,
            ViewGroup parent) {
        return new PhotoItemView(activity,from,parent);
    }

}
