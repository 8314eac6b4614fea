/*
 * Adapter that draws the friend-search results in a ListView. It reads rows straight from the list
 * it was given. getView inflates a row layout only when no recycled view is offered, and keeps the
 * row's child views in a ViewHolder set as the view's tag. initView then fills those views from
 * the entity at that position.
 */
package com.obrabex.apps.guimiquan.find.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;

import java.util.ArrayList;

public class SearchFriendsListAdapter extends BaseAdapter {
	private ArrayList<SearchFriendsEntity> searchFriendsEntities;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, not copied. Changes the owner makes to it appear after
	 * notifyDataSetChanged.
	 */
	public SearchFriendsListAdapter(Activity context,ArrayList<SearchFriendsEntity> cacheEntities) {
		this.searchFriendsEntities = cacheEntities;
		inflater = LayoutInflater.from(context);
	}

	public void setListData(ArrayList<SearchFriendsEntity> searchFriendsEntities){
		this.searchFriendsEntities = searchFriendsEntities;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		if(null == searchFriendsEntities){
			return 0;
		} else {
			return searchFriendsEntities.size();
		}
	}

	@Override
	public SearchFriendsEntity getItem(int position) {
		return searchFriendsEntities.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// New rows look up their child views once and keep them in the tag. Recycled rows reuse
		// the holder and skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_result_item, null);
			mHolder = new ViewHolder();
			mHolder.iconImg = (ImageView) convertView.findViewById(R.id.coupon_list_seller_icon);
			mHolder.iconMarkImg = (ImageView)convertView.findViewById(R.id.coupon_list_seller_icon_mark);
			mHolder.nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
			mHolder.nickTxt = (TextView) convertView.findViewById(R.id.search_result_nick_txt);
			mHolder.msgTxt = (TextView) convertView.findViewById(R.id.search_result_msg_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		initView(mHolder, position);
		return convertView;
	}

	private class ViewHolder {
		ImageView iconImg;
		ImageView iconMarkImg;
		TextView nameTxt;
		TextView nickTxt;
		TextView msgTxt;
	}

	private void initView(ViewHolder holder, int position){
		SearchFriendsEntity data = getItem(position);
		
		showHeadImage(holder.iconImg, data.getIcon());
		
		// UserLevel maps the numeric level to a drawable badge.
		holder.iconMarkImg.setImageResource(UserLevel.getLevImageSourse(data.getLevel()));
		holder.nameTxt.setText(data.getName());
		// The nick field holds the guimi number, so it is shown after that label.
		holder.nickTxt.setText("闺蜜号：" + data.getNick());
		holder.msgTxt.setText(data.getMsg());
	}
	private void showHeadImage(ImageView iconImg, String iconUrl) {
		BitmapLoader.execute(iconUrl, iconImg, "type_rect");
	}
	
}
