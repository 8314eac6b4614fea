/*
 * Renders each category choice in the grid as an icon, a check mark and a name. It reads the list
 * it is given directly, so flag changes made by the owning screen appear once notifyDataSetChanged
 * is called. A chosen entity gets black text, its selected icon and the selected check image; an
 * unchosen one gets light gray text and the plain images.
 */
package com.obrabex.apps.guimiquan.guimishuo.chooseType;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;

import java.util.List;

public class GmsChooseTypeAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list object itself, not a copy.
	 */
	private List<PostTypeChooseEntity> chooseEntitys;
	private LayoutInflater inflater;
	
	public GmsChooseTypeAdapter(Context context, List<PostTypeChooseEntity> chooseEntitys) {
		this.chooseEntitys = chooseEntitys;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return chooseEntitys.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and both branches below set all three child views, so a
		// reused cell never keeps the previous cell's text, color or images.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_gms_choosetype, null);
		}
		
		PostTypeChooseEntity faverPojo = chooseEntitys.get(position);
		
		ImageView iconImg = (ImageView) convertView.findViewById(R.id.choose_type_icon);
		ImageView checkImg = (ImageView) convertView.findViewById(R.id.choose_type_check);
		TextView nameTxt = (TextView) convertView.findViewById(R.id.choose_type_text);
		
		nameTxt.setText(faverPojo.name);
		
		if(faverPojo.isChoosed){
			nameTxt.setTextColor(Color.BLACK);
			iconImg.setImageResource(faverPojo.sourseId_icon_selector);
			checkImg.setImageResource(R.drawable.icon_category_seleted);
		}else{
			nameTxt.setTextColor(Color.LTGRAY);
			iconImg.setImageResource(faverPojo.sourseId_icon);
			checkImg.setImageResource(R.drawable.icon_category_unseleted);
		}
		
		return convertView;
	}

}
