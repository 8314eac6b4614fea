/*
 * Implements CommonItemReference.ViewCreater for VoteItemEntity: create returns a freshly
 * constructed VoteItemView, handing it the activity, source string and parent container exactly as
 * received.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.VoteItemView;

public class VoteItemViewCreater implements CommonItemReference.ViewCreater<VoteItemEntity> {

    @Override
    public BaseItemView<VoteItemEntity> create(Activity activity, String from,
            ViewGroup parent) {
        return new VoteItemView(activity, from, parent);
    }

}
