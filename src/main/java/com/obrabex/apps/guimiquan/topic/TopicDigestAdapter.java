/*
 * Binds a list of topic entries to list rows that show an icon, title, focus count, follow count
 * and content text. getView reuses recycled rows through a ViewHolder stored in the row's tag and
 * binds only items that are TopicItemEntity instances. The icon is loaded with a round style, and
 * tapping it opens the same image through ImageClickListener. The adapter keeps the caller's list
 * itself, not a copy.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.libs.smile.SmileTextView;

import java.util.ArrayList;
import java.util.List;

public class TopicDigestAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<BaseItemEntity> dataList;

	/**
	 * Caches the row's child views so a recycled row is not searched again with findViewById.
	 */
	private class ViewHolder {
		public ImageView iconImageView;
		public TextView  titleTextView;
		public TextView  focusNumTextView;
		public TextView  followNumTextView;
		public SmileTextView  contentTextView;
	}

	public TopicDigestAdapter(Activity activity, List<BaseItemEntity> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return dataList == null? 0 : dataList.size();
	}

	@Override
	public BaseItemEntity getItem(int position) {
		// A position outside the list makes List.get throw.
		return dataList == null? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		// Only TopicItemEntity items are inflated and bound here.
		if (getItem(position) instanceof TopicItemEntity) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_topic_digest, parent, false);
				viewHolder.iconImageView = (ImageView)convertView.findViewById(R.id.item_topic_digest_imgv_icon);
				viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.item_topic_digest_txt_title);
				viewHolder.focusNumTextView = (TextView)convertView.findViewById(R.id.item_topic_digest_txt_focus_num);
				viewHolder.followNumTextView = (TextView)convertView.findViewById(R.id.item_topic_digest_txt_follow_num);
				viewHolder.contentTextView = (SmileTextView)convertView.findViewById(R.id.item_topic_digest_txt_content);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row already carries the ViewHolder set when it was first inflated.
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// 初始化数据
			final TopicItemEntity topic = (TopicItemEntity)getItem(position);
			
			NBitmapLoader.execute(topic.getTopicImg(), viewHolder.iconImageView, "type_round_8");

			// A one-element list lets the click listener open the icon image at index 0.
			List<PostImgEntity> imgList = new ArrayList<PostImgEntity>();
			imgList.add(new PostImgEntity(topic.getTopicImg()));
			viewHolder.iconImageView.setOnClickListener(new ImageClickListener(activity, imgList, 0, null, null));

			viewHolder.titleTextView.setText(topic.getTopicTitle());
			// The counts are turned into strings because setText with an int would treat the
			// number as a resource id.
			viewHolder.focusNumTextView.setText(String.valueOf(topic.getFocuses()));
			viewHolder.followNumTextView.setText(String.valueOf(topic.getFollows()));
			viewHolder.contentTextView.setText(topic.getContent());
			
			v = convertView; 
		}
		
		
		
		return v;
	}

}
