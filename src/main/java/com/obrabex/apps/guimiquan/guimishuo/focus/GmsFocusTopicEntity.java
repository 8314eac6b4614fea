/*
 * Wraps a followed topic for the focus grid. It gives the cell its image URL and title, creates a
 * GmsFocusTopicItemView for each cell, and returns the wrapped MineTopicItemEntity when a grid
 * click opens topic detail.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;

public class GmsFocusTopicEntity implements RenderEntity {
	private MineTopicItemEntity mineTopicItemEntity;

	public GmsFocusTopicEntity(MineTopicItemEntity mineTopicItemEntity) {
		this.mineTopicItemEntity = mineTopicItemEntity;
	}

	/**
	 * Both getters reach through getTopicEntity, so the wrapped item must not be null.
	 */
	public String getUrl() {
		return mineTopicItemEntity.getTopicEntity().getTopicImg();
	}

	public String getTxt() {
		return mineTopicItemEntity.getTopicEntity().getTopicTitle();
	}
	public MineTopicItemEntity getMineTopicItemEntity() {
		return mineTopicItemEntity;
	}
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new GmsFocusTopicItemView(parent);
	}
	
}
