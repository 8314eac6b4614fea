/*
 * Builds one topic grid cell and fills it from a GmsFocusTopicEntity. The constructor inflates the
 * layout and finds the icon and title once, after which render can be called repeatedly to rebind
 * the same views.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;

public class GmsFocusTopicItemView implements CommonItemView<GmsFocusTopicEntity>{

	private ImageView icon;
	private TextView tv;
	private View view;
	
	public GmsFocusTopicItemView(ViewGroup parent){
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gms_focus_topic_item, parent,false);
		icon = (ImageView)view.findViewById(R.id.gms_focus_topic_icon);
		tv = (TextView)view.findViewById(R.id.gms_focus_topic_tv);
		
	}
	
	@Override
	public void render(GmsFocusTopicEntity entity) {
		tv.setText(entity.getTxt());
		// The title is set right away, while BitmapLoader loads the icon from a size-adjusted URL.
		BitmapLoader.execute(GmqUrlUtil.getSizeUrl(entity.getUrl(),1), icon, "type_round_16");
	}

	@Override
	public View getView() {
		return view;
	}

}
