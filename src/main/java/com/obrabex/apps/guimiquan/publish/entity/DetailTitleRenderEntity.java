/*
 * Wraps a title string. createView builds a DetailTitleItemView, which puts content into its
 * TextView on render. It has the same shape as DetailStringRenderEntity but is shown through the
 * title layout.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailTitleItemView;

import java.io.Serializable;

public class DetailTitleRenderEntity  implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;
	
	private String content;
	
	public DetailTitleRenderEntity(String content){
		this.content = content;
	}

	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailTitleItemView(parent);
	}

	public String getContent() {
		return content;
	}
	
	
}
