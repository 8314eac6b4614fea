/*
 * Implements CommonItemReference.ViewCreater for TopicGroupItemEntity: create constructs a new
 * TopicGroupItemView from the activity, source string and parent container passed in, returning a
 * fresh instance on each call.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.TopicGroupItemView;

public class TopicGroupItemViewCreater implements CommonItemReference.ViewCreater<TopicGroupItemEntity> {

    @Override
    public BaseItemView<TopicGroupItemEntity> create(Activity activity,String from, ViewGroup parent) {
        return new TopicGroupItemView(activity,from,parent);
    }


}
