/*
 * Renders classification names as rows built in code, each 60 dp high. The checked row shows
 * orange text on white with a 2 dp orange bar on its left, and the others show black text on gray.
 * The checked position and the view showing it are kept, so setCurrentCheckedItem can restyle the
 * old and new rows directly without a full notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.topic.classification;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class TopicClassificationItemAdapter extends BaseAdapter{
	/**
	 * Row height in pixels, also used as the height of the left bar.
	 */
	private int _height;
	private int _checkedPosition = 0;
	private Activity _activity;
	private List<TopicClassificationItemEntity> _dataList;
	/**
	 * View last known to show the checked row; it is restyled as unchecked when the selection
	 * moves.
	 */
	private TextView _currentCheckedItem;
	
	public TopicClassificationItemAdapter(Activity activity,List<TopicClassificationItemEntity> dataList,int checkedPosition){
		_activity = activity;
		_dataList = dataList;
		_checkedPosition = checkedPosition;
		_height = GmqUtil.dp2px(_activity, 60.0F);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			// Recycled rows are restyled in setData, so a row's look depends only on its position.
			convertView = initView();
		}
		setData(position,convertView);
		return convertView;
	}
	
	private View initView(){
		TextView tv = new TextView(_activity);
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _height));
		tv.setTextColor(_activity.getResources().getColor(R.color.public_color_black_1));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setBackgroundColor(_activity.getResources().getColor(R.color.public_color_gray_6));
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
	
	private void setData(int position, View view){
		TopicClassificationItemEntity classificationItem = (TopicClassificationItemEntity)getItem(position);
		TextView item = (TextView)view;
		item.setText(classificationItem.getName());
		renderTextViewStyle(position,item);
		
		// Keeps the first view drawn at the checked position only while none is recorded, so the
		// view passed in by setCurrentCheckedItem is not overwritten.
		if(position == _checkedPosition){
			if(_currentCheckedItem == null){
				_currentCheckedItem = item;
			}
		}
	}
	
	/**
	 * Both branches set the colours and the bar, so a recycled view carries no styling over from
	 * its previous row.
	 */
	private void renderTextViewStyle(int isCheckedPosition, TextView item){
		if(_checkedPosition == isCheckedPosition){
			item.setTextColor(_activity.getResources().getColor(R.color.public_color_orange_1));
			item.setBackgroundColor(_activity.getResources().getColor(R.color.public_color_white_1));
			updateDrawableLeft(item,true);
		}else{
			item.setTextColor(_activity.getResources().getColor(R.color.public_color_black_1));
			item.setBackgroundColor(_activity.getResources().getColor(R.color.public_color_gray_6));
			updateDrawableLeft(item,false);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateDrawableLeft(TextView item, boolean show) {
		if(show){
			Drawable drawable = _activity.getResources().getDrawable(R.drawable.public_vertical_orange_line);
			// setCompoundDrawables uses the drawable's own bounds, so the bar is sized here to 2
			// dp by the row height.
			drawable.setBounds(0, 0, GmqUtil.dp2px(_activity, 2.0F), _height);
			item.setCompoundDrawables(drawable, null, null, null);
		}else{
			item.setCompoundDrawables(null, null, null, null);
		}
	}
	
	/**
	 * Example: moving from 2 to 5 renders the old view at 2, which no longer matches
	 * _checkedPosition and turns gray, then renders the new view at 5 in orange.
	 */
	void setCurrentCheckedItem(int currentPosition, View view){
		int lastCheckedPosition = _checkedPosition;
		TextView lastCheckedItem = _currentCheckedItem;
		_checkedPosition = currentPosition;
		_currentCheckedItem = (TextView)view;
		
		if(lastCheckedItem != null){
			renderTextViewStyle(lastCheckedPosition,lastCheckedItem);
		}
		renderTextViewStyle(_checkedPosition,_currentCheckedItem);
	}
}
