/*
 * Builds the list footer of the period home screen, which has two entries. The more-topics row
 * opens the topic classification screen with classification id "11". The help entry opens
 * H5Activity on the period help URL with a fixed title. The more-topics row is made visible only
 * through showMoreTopicView, which the activity calls once recommended topics have loaded.
 */
package com.obrabex.apps.guimiquan.period.index;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;

public class PeriodIndexFooterView implements View.OnClickListener {
	
	private View _footerView;
	private Context _context;
	private RelativeLayout _moreTopicLayout;
	
	public PeriodIndexFooterView(Context context) {
		_context = context;
		// Inflated with a null parent because the activity attaches it later through
		// ListView.addFooterView.
		_footerView = LayoutInflater.from(context).inflate(R.layout.view_period_index_footer, null);
		_moreTopicLayout = (RelativeLayout)_footerView.findViewById(R.id.view_period_index_more_topic_layout);
		_moreTopicLayout.setOnClickListener(this);
		_footerView.findViewById(R.id.view_period_index_help).setOnClickListener(this);
	}
	
	public View getView() {
		return _footerView;
	}
	
	public void showMoreTopicView() {
		_moreTopicLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_period_index_more_topic_layout:
			goTopicClassification();
			break;
		case R.id.view_period_index_help:
			goH5Help();
			break;
		}
	}

	private void goH5Help() {
		Intent intent = new Intent(_context, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, H5URLConfig.PERIOD_HELP_URL);
		intent.putExtra(H5Activity.INTENT_TITLE, "使用帮助");
		_context.startActivity(intent);
	}
	
	private void goTopicClassification() {
		Intent intent = new Intent(_context, TopicClassificationActivity.class);
		intent.putExtra("default_classification_id", "11");
		_context.startActivity(intent);
	}
}
