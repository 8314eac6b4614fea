/*
 * Row entity with no fields of its own. Its only role is to make the list create a
 * DetailUserInfoItemView through createView, so everything the row shows comes from that view.
 */
package com.obrabex.apps.guimiquan.publish.entity;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.publish.view.DetailUserInfoItemView;

import java.io.Serializable;

public class DetailUserInfoRenderEntity implements RenderEntity,Serializable{

	private static final long serialVersionUID = 1L;

	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new DetailUserInfoItemView(parent);
	}

}
