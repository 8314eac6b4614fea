/*
 * Binds a list of ordered goods to rows of the shop_order_goods_item layout, one row per entity.
 * getView reuses a recycled row when it gets one, keeping its looked-up views in a ViewHolder tag,
 * and setView fills those views from the entity at that position and starts the icon load.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.shop.ShopAsynImageLoader;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class OrderGoodsListAdapter extends BaseAdapter {
	
	/**
	 * Read on every getCount and getItem call and never changed here, so each redraw shows what
	 * the caller's list holds at that moment.
	 */
	private List<OrderGoodsEntity> orderGoodsEntities;
	private LayoutInflater inflater;
	
	private Activity activity;

	public OrderGoodsListAdapter(Activity activity, List<OrderGoodsEntity> orderGoodsEntities) {
		this.orderGoodsEntities = orderGoodsEntities;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return orderGoodsEntities.size();
	}

	@Override
	public OrderGoodsEntity getItem(int position) {
		return orderGoodsEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id does not stay with its entity if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		// A new row is inflated and its children looked up once; a recycled row carries the holder
		// in its tag, and the cast below holds because every row of this adapter is built here.
		if(convertView == null) {
			view = new ViewHolder();
			convertView = inflater.inflate(R.layout.shop_order_goods_item, null);
			
			view.icon = (ImageView) convertView.findViewById(R.id.shop_goods_item_iconView);
			view.nameTxt = (TextView) convertView.findViewById(R.id.shop_goods_item_nameTxt);
			view.modelTxt = (TextView) convertView.findViewById(R.id.shop_goods_item_modelTxt);
			view.priceTxt = (TextView) convertView.findViewById(R.id.shop_goods_item_priceTxt);
			view.numTxt = (TextView) convertView.findViewById(R.id.shop_goods_item_numTxt);
			
			
			convertView.setTag(view);
		}
		else {
			view = (ViewHolder) convertView.getTag();
		}
		SwitchLogger.d("ulex", "positon:" + position);
		setView(view, position);
		return convertView;
	}
	
	private void setView(ViewHolder view, int position) {
		OrderGoodsEntity orderGoodsEntity = getItem(position);
		
		view.nameTxt.setText(orderGoodsEntity.getName());
		// Null and empty sku names both clear the model text, so a recycled row never keeps the
		// previous goods' model.
		if(orderGoodsEntity.getSkuName() != null && !"".equals(orderGoodsEntity.getSkuName())) {
			view.modelTxt.setText("型号: " + orderGoodsEntity.getSkuName());
		}
		else {
			view.modelTxt.setText("");
		}
		// Price is in fen and shown in yuan: a price of 1500 prints as 15.0.
		view.priceTxt.setText("价格: ￥" + orderGoodsEntity.getPrice()/100f);
		view.numTxt.setText("数量: " + orderGoodsEntity.getNum());
		
		ShopAsynImageLoader.execute(activity, view.icon, orderGoodsEntity.getUrl());
	}

	private class ViewHolder {
		
		ImageView icon;
		TextView nameTxt;
		TextView modelTxt;
		TextView priceTxt;
		TextView numTxt;
		
	}
}
