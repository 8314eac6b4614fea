/*
 * Immutable pair of a read count and a reply count for one article. createView pairs it with a
 * DetailArticleInfoItemView, whose render reads both numbers back through the getters.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailArticleInfoItemView;

import java.io.Serializable;

public class DetailArticleInfoRenderEntity implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;
	
	private int readCount;
	
	private int replyCount;
	
	/**
	 * Counts are stored as given with no range check, so negative values would be shown unchanged.
	 */
	public DetailArticleInfoRenderEntity(int readCount, int replyCount){
		this.readCount = readCount;
		this.replyCount = replyCount;
	}
	
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailArticleInfoItemView(parent);
	}

	public int getReadCount() {
		return readCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	
	
}
