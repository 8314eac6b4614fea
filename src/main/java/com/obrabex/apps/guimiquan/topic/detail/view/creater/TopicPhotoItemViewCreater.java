/*
 * Creates topic-detail views for PhotoItemEntity items: each call yields a new TopicPhotoItemView,
 * and the creater itself holds no fields.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicPhotoItemView;

public class TopicPhotoItemViewCreater implements CommonItemReference.ViewCreater<PhotoItemEntity> {

    /**
     * Hands activity, from and parent unchanged to the view constructor.
     */
    @Override
    public BaseItemView<PhotoItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new TopicPhotoItemView(activity, from, parent);
    }

}
