/*
 * Supplies CommonItemReference with topic-detail views for TopicGroupItemEntity items; each create
 * call builds a new TopicDetailGroupItemView and keeps no state between calls.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicDetailGroupItemView;

public class TopicDetailGroupItemViewCreater implements CommonItemReference.ViewCreater<TopicGroupItemEntity> {

    /**
     * Passes activity, from and parent through unchanged, with no null checks here.
     */
    @Override
    public BaseItemView<TopicGroupItemEntity> create(Activity activity,
            String from, ViewGroup parent) {
        return new TopicDetailGroupItemView(activity, from, parent);
    }

}
