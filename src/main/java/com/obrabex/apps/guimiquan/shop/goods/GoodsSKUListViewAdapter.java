/*
 * Shows a list of GoodsSKU entries as text rows, each labelled with the SKU name. The row whose id
 * equals the selected id gets the pressed background and white text, and every other row gets the
 * normal background and grey text. setData and setSelectedId only store their values, so rows
 * change on screen only when the list view rebuilds them.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.List;

public class GoodsSKUListViewAdapter extends BaseAdapter {
	
	public class ViewHolder{
		public TextView nameTextView;
	}
	
	private Activity _activity;
	private List<GoodsSKU> _goodsSKUs;
	/**
	 * Starts non-null because getView calls equals on it for every row.
	 */
	private String _selectedId = "";
	
	public GoodsSKUListViewAdapter(Activity activity,List<GoodsSKU> data){
		_activity = activity;
		setData(data);
	}
	
	public void setData(List<GoodsSKU> data){
		_goodsSKUs = data;
	}
	
	public void setSelectedId(String selectedId){
		_selectedId = selectedId;
	}

	@Override
	public int getCount() {
		return _goodsSKUs != null ? _goodsSKUs.size() : 0;
	}

	@Override
	public GoodsSKU getItem(int position) {
		// With no list set, this returns a new empty GoodsSKU rather than null.
		return _goodsSKUs != null ? _goodsSKUs.get(position) : new GoodsSKU();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so only new rows are inflated
		// and looked up.
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(_activity).inflate(R.layout.shop_goods_buy_sub_item, null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.shop_goods_buy_sub_item_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		GoodsSKU data = getItem(position);
		holder.nameTextView.setText(data.getName());
		
		if(_selectedId.equals(data.getId())){
			holder.nameTextView.setBackgroundResource(R.drawable.shop_goods_buy_price_bg_pressed);
			holder.nameTextView.setTextColor(Color.WHITE);
		}else {
			holder.nameTextView.setBackgroundResource(R.drawable.shop_goods_buy_price_bg);
			holder.nameTextView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		}
		
		return convertView;
	}

}
