/*
 * Implements CommonItemReference.ViewCreater for VideoItemEntity: create builds a new
 * VideoItemView from the supplied activity, source string and parent container, so every call
 * yields its own separate view.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.VideoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.VideoItemView;

public class VideoItemViewCreater implements CommonItemReference.ViewCreater<VideoItemEntity> {

    @Override
    public BaseItemView<VideoItemEntity> create(Activity activity, String from,
            ViewGroup parent) {
        return new VideoItemView(activity, from, parent);
    }

}
