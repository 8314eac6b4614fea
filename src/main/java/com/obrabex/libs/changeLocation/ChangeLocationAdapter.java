/*
 * Binds city rows into recycled views, showing the letter header only where the shared
 * letter-to-first-position map points at this row.
 */
package com.obrabex.libs.changeLocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the city list: the city name, with the letter header on the first city of each letter.
 * Each row is handed to the activity's handleNewView after binding.
 */
public class ChangeLocationAdapter extends BaseAdapter {

	private List<ChangeLocationData> _data;
	private ChangeLocationItemView _itemView;
	private Context _context;
	private HashMap<String, Integer> _alphaIndexMap;
	private SupChangeLocationActivity _activity;

	public ChangeLocationAdapter(List<ChangeLocationData> data, ChangeLocationItemView itemView, Context context,
			HashMap<String, Integer> alphaIndexMap, SupChangeLocationActivity activity) {
		_data = data;
		_itemView = itemView;
		_context = context;
		_alphaIndexMap = alphaIndexMap;
		_activity = activity;
	}

	@Override
	public int getCount() {
		return _data.size();
	}

	@Override
	public Object getItem(int position) {
		return _data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old contents, so every field below is set again on each call.
		View view = convertView != null ? convertView
				: LayoutInflater.from(_context).inflate(_itemView.getItemLayoutId(), parent, false);
		ChangeLocationData data = _data.get(position);
		TextView name = (TextView) view.findViewById(_itemView.getNameId());
		name.setText(data.getCity());
		TextView category = (TextView) view.findViewById(_itemView.getCategoryWordId());
		Integer first = _alphaIndexMap.get(data.getLetter());
		// With A→0 and B→2 in the map, rows 0 and 2 show headers "A" and "B" while row 1 hides its
		// header.
		if (first != null && first == position) {
			category.setVisibility(View.VISIBLE);
			category.setText(data.getLetter());
		} else {
			// Hidden explicitly, since a recycled row may still show a header from its earlier
			// position.
			category.setVisibility(View.GONE);
		}
		_activity.handleNewView(view, position);
		return view;
	}
}
