/*
 * Adapts the activity's blacklist to a list view, reading the list it was given by reference, so
 * changes the activity makes appear after notifyDataSetChanged. Each row is a
 * TopicBlackListItemView holder kept in its view's tag and rebound when the view is reused.
 */
package com.obrabex.apps.guimiquan.topic.info.blacklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class TopicBlackListItemAdapter extends BaseAdapter {
	
	private Activity mActivity;
	private List<TopicBlackListEntity> mTopicBlackListEntityList;
	private TopicBlackListItemView.OnBlackUserDeleteListener mOnBlackUserDeleteListener;
	private String mTopicId = "";

	public TopicBlackListItemAdapter(Activity activity, List<TopicBlackListEntity> topicBlackListEntityList) {
		mActivity = activity;
		mTopicBlackListEntityList = topicBlackListEntityList;
	}
	
	public void setOnBlackUserDeleteListener(TopicBlackListItemView.OnBlackUserDeleteListener listener) {
		mOnBlackUserDeleteListener = listener;
	}
	
	public void setTopicId(String topicId) {
		mTopicId = topicId;
	}

	@Override
	public int getCount() {
		return mTopicBlackListEntityList.size();
	}

	@Override
	public TopicBlackListEntity getItem(int position) {
		return mTopicBlackListEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so the ids of later rows shift whenever an entry is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicBlackListEntity item = getItem(position);
		
		View view;
		TopicBlackListItemView viewCache;
		if (convertView == null) {
			viewCache = new TopicBlackListItemView(mActivity, parent);
			// The listener and topic id are copied into a holder only here, when it is created;
			// values set on the adapter afterwards do not reach existing rows.
			viewCache.setOnBlackUserDeleteListener(mOnBlackUserDeleteListener);
			viewCache.setTopicId(mTopicId); 
			view = viewCache.getView();
			view.setTag(viewCache);
		} else {
			view = convertView;
			viewCache = (TopicBlackListItemView) view.getTag();
		}
		viewCache.renderView(item);
		return view;
	}
}
