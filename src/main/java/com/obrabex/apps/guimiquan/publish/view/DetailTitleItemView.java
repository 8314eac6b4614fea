/*
 * Follows the DetailStringItemView pattern with the title layout. The inflated root TextView
 * receives DetailTitleRenderEntity's content on each render, and getView returns it.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.publish.entity.DetailTitleRenderEntity;

public class DetailTitleItemView implements CommonItemView<DetailTitleRenderEntity>{

	private final TextView view;

	public DetailTitleItemView(ViewGroup parent){
		// The root of view_detail_title_item must be a TextView, or this cast throws
		// ClassCastException.
		view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_title_item, parent, false);
	}

	@Override
	public void render(DetailTitleRenderEntity renderEntity) {
		view.setText(renderEntity.getContent());
	}

	@Override
	public View getView() {
		return view;
	}
	
	

}
