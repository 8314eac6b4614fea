/*
 * Builds the topic-detail view for ThreadsEntity items; each create returns a new
 * TopicPublishView, and no state is kept between calls.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicPublishView;

public class TopicPublishItemViewCreater implements CommonItemReference.ViewCreater<ThreadsEntity> {

    /**
     * Forwards activity, from and parent directly to the view constructor.
     */
    @Override
    public BaseItemView<ThreadsEntity> create(Activity activity, String from, ViewGroup parent) {
        return new TopicPublishView(activity, from, parent);
    }

}
