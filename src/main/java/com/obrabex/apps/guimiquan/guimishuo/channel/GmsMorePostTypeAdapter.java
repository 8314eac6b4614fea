/*
 * Renders each PostTypeChooseEntity from the list shared with the channel screen as a row showing
 * its name, its description, its icon and a selected or unselected marker. The row count follows
 * the list's current size, and rows are refreshed when the owner calls notifyDataSetChanged after
 * changing isChoosed.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.PostTypeChooseEntity;

import java.util.List;

/**
 * 类目适配器
 *
 */
public class GmsMorePostTypeAdapter extends BaseAdapter {
	private List<PostTypeChooseEntity> chooseEntitys;
	private LayoutInflater inflater;
	
	public GmsMorePostTypeAdapter(Context context, List<PostTypeChooseEntity> chooseEntitys) {
		this.chooseEntitys = chooseEntitys;
		inflater = LayoutInflater.from(context);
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
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every view in the row is set again below, including both
		// branches of the marker, so a reused row never keeps the previous item's state.
		if(convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_gms_more,
					null);
		}
		PostTypeChooseEntity chooseEntity = chooseEntitys.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.gms_more_item_image);
		ImageView choose = (ImageView) convertView.findViewById(R.id.gms_more_item_choose);
		TextView content = (TextView) convertView.findViewById(R.id.gms_more_item_text);
		TextView number = (TextView) convertView.findViewById(R.id.gms_more_item_number);

		content.setText(chooseEntity.name);

		number.setText(chooseEntity.desc);

		if(chooseEntity.isChoosed) {
			choose.setImageResource(R.drawable.icon_category_seleted);
		}
		else {
			choose.setImageResource(R.drawable.icon_category_unseleted);
		}
		
		icon.setImageResource(chooseEntity.sourseId_icon_pic);
		
		return convertView;
	}

}
