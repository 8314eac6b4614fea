/*
 * Wraps one paragraph of text. createView builds a DetailStringItemView, whose render puts
 * content, as given, into its TextView.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailStringItemView;

import java.io.Serializable;

public class DetailStringRenderEntity  implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;

	private String content;
	
	/**
	 * No check or conversion is done; content reaches TextView.setText unchanged.
	 */
	public DetailStringRenderEntity(String content){
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}

	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailStringItemView(parent);
	}
	

}
