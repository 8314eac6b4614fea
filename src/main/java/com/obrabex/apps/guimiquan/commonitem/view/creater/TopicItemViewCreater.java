/*
 * Implements CommonItemReference.ViewCreater for TopicItemEntity: create returns a newly built
 * TopicItemView, passing through the activity, the source string and the parent container it
 * receives.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.TopicItemView;

public class TopicItemViewCreater implements CommonItemReference.ViewCreater<TopicItemEntity> {

    @Override
    public BaseItemView<TopicItemEntity> create(Activity activity,String from, ViewGroup parent) {
        return new TopicItemView(activity,from,parent);
    }

}
