/*
 * Binds a list of hot topics to rows that each hold a single TextView, and can highlight a search
 * keyword in each title. Tapping a row depends on the activity's fromThreads flag. Either the
 * chosen topic goes back to the hosting activity as a result and that activity closes, or the
 * topic's detail screen opens.
 */
package com.obrabex.apps.guimiquan.topic.add;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.search.GmsSearchUtils;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.List;

public class HotTopicListAdapter extends BaseAdapter{

	private TopicAddActivity activity = null;
	
	private List<HotTopicEntity> hotTopics = null;
	
	private String keyword;

	public HotTopicListAdapter(TopicAddActivity activity,List<HotTopicEntity> hotTopics) {
		this.activity = activity;
		this.hotTopics = hotTopics;
	}
	
	/**
	 * Only the list reference changes here, so the caller must call notifyDataSetChanged for the
	 * rows to refresh.
	 */
	public void setData(List<HotTopicEntity> hotTopics) {
		this.hotTopics = hotTopics;
	}
	
	/**
	 * A null or empty keyword turns highlighting off from the next bind onward.
	 */
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		return hotTopics == null ? 0 : hotTopics.size();
	}

	@Override
	public HotTopicEntity getItem(int position) {
		return hotTopics == null ? null : hotTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTopic = null;
		// Recycled rows keep their TextView in the view tag, so findViewById runs only once per
		// inflated row.
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_topic_hot, parent, false);
			tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
			convertView.setTag(tvTopic);
		}
		else {
			tvTopic = (TextView) convertView.getTag();
		}
		
		final HotTopicEntity hotTopicEntity = getItem(position);
		tvTopic.setText(hotTopicEntity.getTitle());
		if(!TextUtils.isEmpty(keyword)){
			GmsSearchUtils.showKeyword(tvTopic,new String[]{keyword});
		}
		
		// A fresh listener is set on every bind so that a recycled row always acts on the entity
		// at its current position.
		tvTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MtaNewCfg.count(activity, "v180_hot_tab_click",hotTopicEntity.getTitle());
				//从帖子主页选择话题时
				if(activity.fromThreads){
					Intent data = new Intent();
					TopicItemEntity topic = new TopicItemEntity(hotTopicEntity.getId());
					topic.setTopicTitle(hotTopicEntity.getTitle());
					data.putExtra("topic", topic);
					activity.setResult(activity.RESULT_OK,data);
					activity.finish();
				}else{
					Intent intent = new Intent(activity,TopicDetailActivity.class);
					intent.putExtra("topicId", hotTopicEntity.getId());
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

}
