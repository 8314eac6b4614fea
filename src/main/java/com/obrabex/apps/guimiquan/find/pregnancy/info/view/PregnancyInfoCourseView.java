/*
 * Keeps the course rows inside a linear layout in step with a list of course entities. When the
 * entity count matches the row count it reuses the rows; otherwise it rebuilds them. Taps on rows
 * reach one OnItemClickListener together with the row's position. The foot view's click and the
 * container's visibility are set separately. renderItemsView is synchronized, so concurrent calls
 * rebuild one at a time.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyInfoCourseItemView;

import java.util.ArrayList;
import java.util.List;

public class PregnancyInfoCourseView {
	private Activity activity;
	
	private LinearLayout container; // 线性布局
	private RelativeLayout courseFootView;
	private OnItemClickListener onItemClickListener;
	
	/**
	 * Rows currently added to container, in the same order as the last rendered entity list. Their
	 * count decides whether the next render reuses or rebuilds.
	 */
	private List<PregnancyInfoCourseItemView> cacheViews;
	
	public PregnancyInfoCourseView(Activity activity) {
		onItemClickListener = null;
		cacheViews = new ArrayList<PregnancyInfoCourseItemView>();
		this.activity = activity;
		initView(activity);
	}

	private void initView(Activity activity) {
		container = (LinearLayout) activity.findViewById(R.id.find_pregnancy_html_course_items_container);
		courseFootView = (RelativeLayout) activity.findViewById(R.id.find_pregnancy_html_more_courses);
	}
	
	/**
	 * An empty list with no cached rows does nothing. Reuse only re-renders, so the click
	 * positions fixed at creation still match because the count is unchanged.
	 */
	public synchronized void renderItemsView(List<PregnancyCourseEntity> entityList) {
		if (cacheViews.size() == entityList.size()) { // 如果有缓存，且个数相等，只更新数据
			for (int i = 0; i < cacheViews.size(); i++) {
				cacheViews.get(i).render(entityList.get(i));
			}
		} else { // 否则，删除缓存，新建ItemViews并更新数据
			for (PregnancyInfoCourseItemView pregnantWomanCourseItemView: cacheViews) {
				container.removeView(pregnantWomanCourseItemView.getView());
			}
			cacheViews.clear();
			
			createItemViews(entityList);
		}
	}
	
	private void createItemViews(List<PregnancyCourseEntity> entityList) {
		int size = entityList.size();
		for (int i = 0; i < size; ++i) {
			PregnancyInfoCourseItemView itemView = 
					new PregnancyInfoCourseItemView(activity, container);
			
			final int position = i;
			// The listener field is read at click time, so a listener set after rendering still
			// receives clicks.
			itemView.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(view, position);
					}
				}
			});
			
			itemView.render(entityList.get(i));
			// Inserts before the container's current last child, which keeps that child at the
			// end. In an empty container the index is -1, which appends.
			container.addView(itemView.getView(), container.getChildCount() - 1);
			cacheViews.add(itemView);
		}
	}
	
	public void setWholeViewGone() {
		container.setVisibility(View.GONE);
	}
	
	public void setFootViewOnClickListener(OnClickListener onClickListener) {
		courseFootView.setOnClickListener(onClickListener);
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setWholeViewVisible() {
		container.setVisibility(View.VISIBLE);
	}
}
