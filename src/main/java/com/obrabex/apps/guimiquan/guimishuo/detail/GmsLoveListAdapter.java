/*
 * Binds each GmsLoveUser in the activity's list to a reusable relation row layout. getView
 * inflates a row only when no recycled view is given, and caches the row's child views in a
 * ViewHolder stored as the view tag. setData then fills every field, handing icon, name, address,
 * constellation, state and label display to GmsLoveListLogic.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;

import java.util.List;

public class GmsLoveListAdapter extends BaseAdapter {

	private Activity _activity;
	private List<GmsLoveUser> _list;
	private GmsLoveListLogic _logic;
	
	public GmsLoveListAdapter(Activity activity, List<GmsLoveUser> list) {
		_activity = activity;
		// Keeps the caller's list itself, so the activity's clear and addAll calls appear here
		// after notifyDataSetChanged.
		_list = list;
		_logic = new GmsLoveListLogic(activity);
	}
	
	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the activity's click handler uses the position, not the id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(_activity).inflate(R.layout.item_zone_relation, parent, false);
			holder = initViewHolder(convertView, parent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setData(position, holder);
		return convertView;
	}
	
	private ViewHolder initViewHolder(View parent, ViewGroup viewGroup) {
		ViewHolder holder = new ViewHolder();
		holder.iconImgView = (ImageView)parent.findViewById(R.id.itemZoneRelationBoy_iconImgView);
		holder.levelImgView = (ImageView)parent.findViewById(R.id.itemZoneRelationBoy_levelImgView);
		holder.onlineImgView = (ImageView)parent.findViewById(R.id.itemZoneRelationBoy_onlineImgView);
		holder.hometownTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_hometown);
		holder.usernameTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_usernameTxt);
		holder.tagTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_tagTxt);
		holder.ageTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_age);
		holder.constellationTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_constellation);
		holder.statesTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_statusBoyTxt);
		holder.labelTxt = (TextView)parent.findViewById(R.id.itemZoneRelationBoy_labelTxt);
		return holder;
	}
	
	private class ViewHolder {
		ImageView iconImgView;
		ImageView levelImgView;
		ImageView onlineImgView;
		TextView hometownTxt;
		TextView usernameTxt;
		TextView tagTxt;
		TextView ageTxt;
		TextView constellationTxt;
		TextView statesTxt;
		TextView labelTxt;
	}
	
	/**
	 * Every view in the holder is set on each bind, because a recycled row still holds the
	 * previous user's values.
	 */
	private void setData(int position, ViewHolder holder) {
		GmsLoveUser user = (GmsLoveUser)getItem(position);
		
		_logic.showIcon(holder.iconImgView, user.getIcon());
		holder.levelImgView.setImageResource(UserLevel.getLevImageSourse(user.getLevel()));
		holder.onlineImgView.setVisibility(user.isOnline() ? View.VISIBLE : View.GONE);
		holder.usernameTxt.setText(_logic.getName(user));
		holder.tagTxt.setVisibility(MineFriendModel.instance().isFriend(user.getUserId()) ? View.VISIBLE : View.GONE);
		_logic.setAddress(holder.hometownTxt, user.getHometown());
		// Non-negative ages show as the number with the 岁 suffix, so 25 gives "25岁"; negative ages
		// show the 保密 text instead.
		holder.ageTxt.setText(user.getAge() >= 0 ? String.format("%d岁", user.getAge()) : "保密");
		_logic.setConstellationByDate(holder.constellationTxt, user);
		_logic.showStatesTxt(holder.statesTxt, user);
		_logic.showLabels(holder.labelTxt, user);
	}	
}
