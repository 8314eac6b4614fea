/*
 * Feeds a list of ranked topics built from BaseItemEntity items. getView inflates a row only when
 * no recycled view is offered, and caches its child views in a ViewHolder stored as the view's
 * tag. setData then fills that holder for the row's position; entries that are not TopicItemEntity
 * leave the row showing whatever the recycled view last held.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.List;

public class FindTopicAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Held by reference as passed in; getCount and getItem read it on every call, so its current
	 * contents decide which rows exist.
	 */
	private List<BaseItemEntity> dataList;
	public FindTopicAdapter(Activity activity, List<BaseItemEntity> entityList){
		this.activity = activity;
		this.dataList = entityList;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder is attached once; later reuse only reads the tag back.
		if( convertView == null ){
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.adapter_find_topic_list, parent,false);
			viewHolder = initViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setData(position,viewHolder);
		
		return convertView;
	}

	private ViewHolder initViewHolder(View view){
		ViewHolder result = new ViewHolder();
		result.orderNoTextView = (TextView)view.findViewById(R.id.adapter_find_topic_list_order_no_text_view);
		result.iconImageView = (ImageView)view.findViewById(R.id.adapter_find_topic_list_topic_icon_image_view);
		result.titleTextView = (TextView)view.findViewById(R.id.adapter_find_topic_list_title_text_view);
		result.focusTextView = (TextView)view.findViewById(R.id.adapter_find_topic_list_focuses_text_view);
		result.postTextView = (TextView)view.findViewById(R.id.adapter_find_topic_list_posts_text_view);
		result.introTextView = (TextView)view.findViewById(R.id.adapter_find_topic_list_intro_text_view);
		
		return result;
	}
	
	private void setData(int position,ViewHolder viewHolder) {
		if( !(getItem(position) instanceof TopicItemEntity)){
			return;
		}
		
		TopicItemEntity entity = (TopicItemEntity)getItem(position);
		String url = entity.getTopicImg();
		// The topic icon goes through BitmapLoader with the style name "type_round_8" into the
		// cached image view.
		BitmapLoader.execute(url, viewHolder.iconImageView, "type_round_8");
		
		// Rank colouring: positions 0 to 2 show ranks 1 to 3 in deep_red, and position 3 shows "4"
		// in low_level_text_9.
		if(position<3){
			viewHolder.orderNoTextView.setTextColor(activity.getResources().getColor(R.color.deep_red));
		}else{
			viewHolder.orderNoTextView.setTextColor(activity.getResources().getColor(R.color.low_level_text_9));
		}
		viewHolder.orderNoTextView.setText(String.valueOf(position+1));
		
		viewHolder.titleTextView.setText(entity.getTopicTitle());
		// Both the focus and follow counts are formatted by GmqUtil.convertNumberToThousand; the
		// follow count fills the view whose layout id says posts.
		viewHolder.focusTextView.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()));
		viewHolder.postTextView.setText(GmqUtil.convertNumberToThousand(entity.getFollows()));
		viewHolder.introTextView.setText(entity.getContent());
	}
	
	private class ViewHolder{
		TextView orderNoTextView;
		ImageView iconImageView;
		TextView titleTextView;
		TextView focusTextView;
		TextView postTextView;
		TextView introTextView;
	}

}
