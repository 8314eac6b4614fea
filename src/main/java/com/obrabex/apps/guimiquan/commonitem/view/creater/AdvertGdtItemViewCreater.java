/*
 * Implements CommonItemReference.ViewCreater for AdvertGdtItemEntity: create returns a new
 * AdvertDtDspItemView built from the given activity, source string and parent, a fresh view on
 * every call.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertGdtItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.AdvertDtDspItemView;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;

public class AdvertGdtItemViewCreater implements CommonItemReference.ViewCreater<AdvertGdtItemEntity>{

    @Override
    public BaseItemView<AdvertGdtItemEntity> create(Activity activity, String from, ViewGroup parent) {
        return new AdvertDtDspItemView(activity, from, parent);
    }
   
}
