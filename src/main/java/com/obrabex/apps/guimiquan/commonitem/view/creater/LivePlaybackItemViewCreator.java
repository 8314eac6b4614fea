/*
 * Implements CommonItemReference.ViewCreater for LivePlaybackItemEntity: create returns a new
 * LivePlaybackItemView built from the supplied activity, source string and parent container, with
 * a separate instance for every call made.
 */
package com.obrabex.apps.guimiquan.commonitem.view.creater;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.commonitem.view.LivePlaybackItemView;

public class LivePlaybackItemViewCreator implements CommonItemReference.ViewCreater<LivePlaybackItemEntity>{
	@Override
	public BaseItemView<LivePlaybackItemEntity> create(Activity activity, String from, ViewGroup parent) {
		return new LivePlaybackItemView(activity, from, parent);
	}
}
