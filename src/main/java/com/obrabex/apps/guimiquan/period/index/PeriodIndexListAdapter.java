/*
 * Feeds the topic list shared with PeriodIndexActivity to ListView rows. Each row is built by a
 * FindToolsTopicItemView, created with argument 3 and reused through the recycled view's tag.
 * Positions here do not count the header, because ListView wraps this adapter when header and
 * footer views are added.
 */
package com.obrabex.apps.guimiquan.period.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemView;

import java.util.List;

public class PeriodIndexListAdapter extends BaseAdapter {

	private Activity _activity;
	private List<FindToolsTopicItemEntity> _itemEntityList;

	public PeriodIndexListAdapter(Activity activity, List<FindToolsTopicItemEntity> itemEntityList) {
		this._activity = activity;
		// The list is held by reference, so changes the activity makes show up after
		// notifyDataSetChanged.
		this._itemEntityList = itemEntityList;
	}

	@Override
	public int getCount() {
		return _itemEntityList.size();
	}

	@Override
	public FindToolsTopicItemEntity getItem(int position) {
		return _itemEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FindToolsTopicItemEntity itemEntity =  getItem(position);
		FindToolsTopicItemView itemView = null;
		
		if (convertView == null) {
			itemView = new FindToolsTopicItemView(_activity, parent, 3);
			
			convertView = itemView.getView();
			// Keeping the item view as the tag lets a recycled row skip building it again; render
			// then fills it for the new position.
			convertView.setTag(itemView);
		}else {
			itemView = (FindToolsTopicItemView)convertView.getTag();
		}
		
		itemView.render(itemEntity);
		return convertView;
	}
	
}
