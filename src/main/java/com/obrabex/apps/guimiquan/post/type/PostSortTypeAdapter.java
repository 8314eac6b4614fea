/*
 * Feeds a list with one TextView per TopicCategory, reusing convertView when one is given and
 * styling each row by whether its category is a title. Rows are built in code with no layout file.
 * The list is used as passed, so later changes to it show after notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.post.type;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.topic.edit.TopicCategory;

import java.util.List;

/**
 * The post categories, one name a row; title rows are shown small and grey, as section heads.
 */
public class PostSortTypeAdapter extends BaseAdapter {

	private Activity activity;
	private List<TopicCategory> categories;

	public PostSortTypeAdapter(Activity activity, List<TopicCategory> categories) {
		this.activity = activity;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public TopicCategory getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		// Only new views get layout params and padding; recycled views already have them.
		if (textView == null) {
			float density = activity.getResources().getDisplayMetrics().density;
			textView = new TextView(activity);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			// Padding of 15 by 12 dp turned into pixels by density, e.g. 45 by 36 px at density 3.
			textView.setPadding((int) (15 * density), (int) (12 * density), (int) (15 * density), (int) (12 * density));
		}
		TopicCategory category = categories.get(position);
		textView.setText(category.getName());
		// Both branches set size, colour and background, so a recycled row never keeps the other
		// style.
		if (category.isTitle()) {
			// setTextSize(float) takes sp.
			textView.setTextSize(13);
			textView.setTextColor(Color.GRAY);
			textView.setBackgroundColor(Color.parseColor("#f2f2f2"));
		} else {
			textView.setTextSize(16);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setBackgroundColor(Color.WHITE);
		}
		return textView;
	}
}
