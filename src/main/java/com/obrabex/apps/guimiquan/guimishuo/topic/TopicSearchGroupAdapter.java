/*
 * Shows a list of TopicGroupItem entries as centered text rows. getView reuses a recycled row when
 * it gets one, or builds a plain TextView in initView, then setData fills it in. A non-null item
 * shows its name on a selector background, while a null entry becomes an empty row in the common
 * background color. The list is kept by reference, so later changes to it appear on the next
 * getView.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupItem;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class TopicSearchGroupAdapter extends BaseAdapter{
	private Activity _activity;
	private List<TopicGroupItem> _dataList;
	
	public TopicSearchGroupAdapter(Activity activity, List<TopicGroupItem> dataList) {
		_activity = activity;
		
		_dataList = dataList;
	}
	
	@Override
	public int getCount() {
		return _dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the row's place in the list rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list only hands back rows this adapter built, so convertView is always a TextView
		// and setData can cast it.
		if(convertView == null) {
			convertView = initView();
		}
		setData(position, convertView);
		
		return convertView;
	}
	
	private View initView() {
		TextView txt = new TextView(_activity);
		txt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		txt.setTextColor(_activity.getResources().getColor(R.color.common_font_color));
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		// The 15dp vertical padding is converted to pixels for the screen density.
		int paddingVertical = GmqUtil.dp2px(_activity, 15.0f);
		txt.setPadding(0, paddingVertical, 0, paddingVertical);
		txt.setGravity(Gravity.CENTER);
		
		return txt;
	}
	
	private void setData(int position, View convertView) {
		TextView txt = (TextView)convertView;
		
		// Both branches set text and background, because a recycled row still carries the state of
		// whatever it showed before.
		if(getItem(position) != null) {
			txt.setText(_dataList.get(position).getName());
			txt.setBackgroundDrawable(_activity.getResources().getDrawable(R.drawable.topic_pick_setting_list_item_bg_selector));
		} else {
			txt.setText("");
			txt.setBackgroundColor(_activity.getResources().getColor(R.color.common_background_color));
		}
	}
}
