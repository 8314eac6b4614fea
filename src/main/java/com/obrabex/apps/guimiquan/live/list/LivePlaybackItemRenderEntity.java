/*
 * Row model for a playback recording: it holds the item, its click listener and an isShowFrom flag
 * for the view, and createView builds a LivePlaybackItemView to render it.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.LivePlaybackItemView;

public class LivePlaybackItemRenderEntity implements RenderEntity{

	private LivePlaybackItemEntity mLivePlaybackItemEntity;
	private View.OnClickListener itemClickLietenr;
	/**
	 * Stored as given; the presenter here always passes false.
	 */
	private boolean isShowFrom;
	
	public LivePlaybackItemRenderEntity(LivePlaybackItemEntity livePlaybackItemEntity, View.OnClickListener itemClickLietenr,
			boolean isShowFrom) {
		super();
		mLivePlaybackItemEntity = livePlaybackItemEntity;
		this.itemClickLietenr = itemClickLietenr;
		this.isShowFrom = isShowFrom;
	}

	public LivePlaybackItemEntity getLivePlaybackItemEntity() {
		return mLivePlaybackItemEntity;
	}
	
	public View.OnClickListener getItemClickLietenr() {
		return itemClickLietenr;
	}

	public boolean isShowFrom() {
		return isShowFrom;
	}

	/**
	 * Builds a new view on each call; this entity keeps no reference to it.
	 */
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new LivePlaybackItemView(parent);
	}

}
