/*
 * Lists the users following a topic. It reads the topic id, follower count and abandoned flag from
 * intent extras, shows the count in the title, and hosts a TopicDetailFocusFragment for the list.
 * onCreate must run initData, then findView, then setupView, because setupView uses both the
 * extras and the views. Two taps on the title bar within 350 ms scroll the fragment to the top.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;

public class TopicFocusListActivity extends BaseActivity implements
		OnClickListener {

	private TextView titleTxt;
	private ImageButton backBtn;
	
	private String topicId;
	private int focusNum;
	private boolean isAbondon;
	
	private long beforeClickTime = 0;
	
	private TopicDetailFocusFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.topic_detail_owner_list_layout);

		initData();
		findView();
		setupView();

	}

	private void initData() {
		topicId = getIntent().getExtras().getString("focusTopicId");
		focusNum = getIntent().getExtras().getInt("focusNum");
		isAbondon = getIntent().getExtras().getBoolean("focusIsAbondon");
	}

	private void setupView() {
		titleTxt.setText("关注闺蜜(" + focusNum + ")");
		backBtn.setOnClickListener(this);
		
		fragment = new TopicDetailFocusFragment();
		fragment.setTopicId(topicId);
		fragment.setAbandon(isAbondon);
		// replace swaps out any fragment already in the container for this new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.topic_detail_owner_list_layout, fragment).commit();
	}

	private void findView() {
		titleTxt = (TextView) this
				.findViewById(R.id.common_title_layout_content_txt);
		backBtn = (ImageButton) this
				.findViewById(R.id.common_title_layout_left_btn);
		
		this.findViewById(R.id.common_title_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_layout_left_btn:
			finish();
			break;
			
		case R.id.common_title_layout:
			long currentTime = System.currentTimeMillis();
			// Taps at 1000 ms and 1200 ms are 200 ms apart, so the second scrolls to top. The
			// stored time is not updated on a match, so a third tap within 350 ms of the first
			// also scrolls.
			if(currentTime - beforeClickTime <= 350){
				if(fragment != null){
					fragment.moveToTop();
				}
			}
			else{
				beforeClickTime = currentTime;
			}
			break;
		}

	}

}
