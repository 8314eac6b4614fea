/*
 * Feeds the activity's discount list into the list view, one ShopDiscountItemView per row. It
 * keeps the caller's list instance, so the caller changes the list and calls notifyDataSetChanged;
 * one CachedImageLoader serves every row.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.libs.common.task.CachedImageLoader;

import java.util.List;

public class ShopDiscountChannelAdapter extends BaseAdapter {
	
	private List<ShopDiscountEntity> discountEntities = null;
	private Activity activity = null;
	private CachedImageLoader _imageLoader = null;
	
	public ShopDiscountChannelAdapter(Activity activity, List<ShopDiscountEntity> discountEntities){
		
		this.activity = activity;
		this.discountEntities = discountEntities;
		_imageLoader = new CachedImageLoader();
	}
	
	@Override
	public int getCount() {
		// A null list reports 0 rows.
		return (discountEntities != null ? discountEntities.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return discountEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ShopDiscountItemView discountItemView = null;
		// New rows create an item view and keep it in the tag; recycled rows reuse it, so showData
		// and showImage must overwrite every field on each call.
		if(null == convertView){
			
			discountItemView = new ShopDiscountItemView(activity);
			
			convertView = discountItemView.getView();
			convertView.setTag(discountItemView);
		}else{
			discountItemView = (ShopDiscountItemView)convertView.getTag();
		}
		
		ShopDiscountEntity discountEntity = discountEntities.get(position);
		
		discountItemView.showData(discountEntity);
		discountItemView.showImage(_imageLoader, discountEntity.getDiscountImg());
		
		return convertView;
	}

}
