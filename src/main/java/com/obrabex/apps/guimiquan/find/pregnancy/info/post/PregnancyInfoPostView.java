/*
 * Manages the post section of the activity's layout: a container whose last child is the "more"
 * footer. renderItemsView re-renders the existing rows when the post count is unchanged, and
 * otherwise removes them and builds new ones. Row clicks report their position to an
 * OnItemClickListener. The footer has its own listener, and the whole section can be shown or
 * hidden.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.post;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PregnancyInfoPostView {
	private Activity activity;
	private LinearLayout pengnantWomanPostView;
	private RelativeLayout pengnantWomanPostFootView;
	private OnItemClickListener onItemClickListener = null;
	
	/**
	 * Rows currently in the container, in list order; only these are ever removed, so the footer
	 * stays.
	 */
	private List<PregnancyInfoPostItemView> cacheViews = new ArrayList<PregnancyInfoPostItemView>();

	public PregnancyInfoPostView(Activity activity) {
		this.activity = activity;
		initView(activity);
	}
	
	private void initView(Activity activity) {
		pengnantWomanPostView = (LinearLayout) activity.findViewById(R.id.pregnant_woman_post_info_layout);
		pengnantWomanPostFootView = (RelativeLayout) activity.findViewById(R.id.pregnant_woman_post_info_foot_more_layout);
	}
	
	/**
	 * Synchronized, so calls on the same instance do not interleave their changes to cacheViews.
	 * Example: 3 cached rows and 3 posts re-render in place; 3 rows and 5 posts remove all 3 rows
	 * and create 5.
	 */
	public synchronized void renderItemsView(List<TextItemEntity> postEntitys) {
		if (cacheViews.size() == postEntitys.size()) {
			// Positions do not change in this case, so the click listeners from creation still
			// report the right index.
			for (int i = 0; i < cacheViews.size(); i++) {
				cacheViews.get(i).render(postEntitys.get(i));
			}
		}
		else {
			for (PregnancyInfoPostItemView postInfoItemView : cacheViews) {
				pengnantWomanPostView.removeView(postInfoItemView.getView());
			}
			cacheViews.clear();
			createItemViews(postEntitys);
		}
	}
	
	private void createItemViews(List<TextItemEntity> postEntityes) {
		for (int i = 0, size = postEntityes.size(); i < size; i++) {			
			PregnancyInfoPostItemView postInfoItemView = new PregnancyInfoPostItemView(activity, pengnantWomanPostView);
			// A final copy of i per row, captured by that row's click listener.
			final int position = i;
			postInfoItemView.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(v, position);
					}
				}
			});
			postInfoItemView.render(postEntityes.get(i));
			// 插在最后一个子视图（底部"更多"）之前
			pengnantWomanPostView.addView(postInfoItemView.getView(), pengnantWomanPostView.getChildCount() - 1);
			cacheViews.add(postInfoItemView);
		}
	}
	
	public void setFootViewOnClickListener(View.OnClickListener clickListener) {
		pengnantWomanPostFootView.setOnClickListener(clickListener);
	}
	
	/**
	 * May be set before or after rows exist, because listeners read this field at click time.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
	
	public void setWholeViewGone(){
		pengnantWomanPostView.setVisibility(View.GONE);
	}
	
	public void setWholeViewVisible(){
		pengnantWomanPostView.setVisibility(View.VISIBLE);
	}
}
