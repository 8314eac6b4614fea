/*
 * Factory that gives CommonItemReference a TopicPostBaseItemView for PostItemBaseEntity items,
 * building a new view on every create call without keeping state.
 */
package com.obrabex.apps.guimiquan.topic.detail.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.view.TopicPostBaseItemView;

public class TopicPostBaseItemViewCreater implements CommonItemReference.ViewCreater<PostItemBaseEntity> {

    /**
     * Does no checks of its own; the arguments reach the view constructor as given.
     */
    @Override
    public BaseItemView<PostItemBaseEntity> create(Activity activity,
            String from, ViewGroup parent) {
        return new TopicPostBaseItemView(activity, from, parent);
    }

}
