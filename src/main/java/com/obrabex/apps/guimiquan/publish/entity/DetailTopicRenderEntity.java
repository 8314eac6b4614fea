/*
 * Row entity for a topic line: createView supplies a DetailTopicItemView, and getTopic exposes the
 * stored topic string. Only the implicit no-argument constructor exists.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailTopicItemView;

import java.io.Serializable;

public class DetailTopicRenderEntity implements RenderEntity,Serializable{
	
	private static final long serialVersionUID = 1L;

	private String topic;

	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailTopicItemView(parent);
	}

	public String getTopic() {
		return topic;
	}
	

	
}
