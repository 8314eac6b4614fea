/*
 * Works like the course list, but for topics: it keeps FindToolsTopicItemView rows inside a linear
 * layout. It reuses the rows when the entity count is unchanged and removes and recreates them
 * otherwise. Each row is constructed with the argument 1. Taps report their position through one
 * OnItemClickListener that can be set at any time.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemView;

import java.util.ArrayList;
import java.util.List;

public class PregnancyInfoTopicView {
	private Activity activity;
	
	private LinearLayout container; // 线性布局
	private RelativeLayout pregnantWomanTopicFootView;
	private OnItemClickListener onItemClickListener;
	
	/**
	 * Rows currently in container, index-aligned with the last rendered entity list.
	 */
	private List<FindToolsTopicItemView> cacheViews; 
	
	public PregnancyInfoTopicView(Activity activity) {
		onItemClickListener = null;
		cacheViews = new ArrayList<FindToolsTopicItemView>();
		this.activity = activity;
		initView(activity);
	}

	private void initView(Activity activity) {
		container = (LinearLayout) activity.findViewById(R.id.find_pregnancy_html_topics_items_container);
		pregnantWomanTopicFootView = (RelativeLayout) activity.findViewById(R.id.find_pregnancy_html_more_topics);
	}
	
	/**
	 * Equal counts re-render the rows in place, so each row's click position, fixed at creation,
	 * still matches its entity. Otherwise every cached row is removed first, so none is left
	 * behind after a shrink, e.g. going from 5 topics to 3.
	 */
	public synchronized void renderItemsView(List<FindToolsTopicItemEntity> entityList) {
		if (cacheViews.size() == entityList.size()) { // 如果有缓存，且个数相等，只更新数据
			for (int i = 0; i < cacheViews.size(); i++) {
				cacheViews.get(i).render(entityList.get(i));
			}
		} else { // 否则，删除缓存，新建ItemViews并更新数据
			for (FindToolsTopicItemView pregnantWomanTopicItemView: cacheViews) {
				container.removeView(pregnantWomanTopicItemView.getView());
			}
			cacheViews.clear();
			
			createItemViews(entityList);
		}
	}
	
	private void createItemViews(List<FindToolsTopicItemEntity> entityList) {
		int size = entityList.size();
		for (int i = 0; i < size; ++i) {
			FindToolsTopicItemView itemView = 
					new FindToolsTopicItemView(activity, container, 1);
			
			final int position = i;
			itemView.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(view, position);
					}
				}
			});
			
			itemView.render(entityList.get(i));
			// The index is one less than the current child count, so rows go in order before the
			// container's last child. An empty container gives -1, which appends.
			container.addView(itemView.getView(), container.getChildCount() - 1);
			cacheViews.add(itemView);
		}
	}
	
	public void setWholeViewGone() {
		container.setVisibility(View.GONE);
	}
	
	public void setWholeViewVisible() {
		container.setVisibility(View.VISIBLE);
	}
	
	public void setFootViewOnClickListener(OnClickListener onClickListener) {
		pregnantWomanTopicFootView.setOnClickListener(onClickListener);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
