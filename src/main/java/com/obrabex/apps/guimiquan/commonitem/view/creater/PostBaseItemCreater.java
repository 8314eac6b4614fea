/*
 * Implements CommonItemReference.ViewCreater for PostItemBaseEntity: create returns a new
 * PostItemView constructed from the activity, source string and parent container, handing each
 * argument through without change.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.PostItemView;

public class PostBaseItemCreater implements CommonItemReference.ViewCreater<PostItemBaseEntity> {
    @Override
    public BaseItemView<PostItemBaseEntity> create(Activity activity, String from, ViewGroup parent) {
        return new PostItemView(activity, from, parent);
    }
}
