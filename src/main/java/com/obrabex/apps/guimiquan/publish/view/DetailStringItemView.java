/*
 * Inflates a layout whose root is a TextView and, on each render, sets the paragraph text from
 * DetailStringRenderEntity. getView returns that TextView for the list.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.publish.entity.DetailStringRenderEntity;

public class DetailStringItemView implements CommonItemView<DetailStringRenderEntity> {

    private TextView view;

    public DetailStringItemView(ViewGroup parent) {
    	// The cast requires the root element of view_detail_string_item to be a TextView or a
    	// subclass of it.
    	view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_string_item, parent, false);
    }
    
	@Override
	public void render(DetailStringRenderEntity renderEntity) {
		view.setText(renderEntity.getContent());
	}

	@Override
	public View getView() {
		return view;
	}

}
