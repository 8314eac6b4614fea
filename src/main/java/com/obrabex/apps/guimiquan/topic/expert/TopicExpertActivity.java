/*
 * Fills the shared CommonItemActivity shell with a TopicExpertFragment for the topic whose id
 * arrives as the "topicId" intent extra. The menu is turned off, and a title tap is forwarded to
 * the fragment's moveToTop.
 */
package com.obrabex.apps.guimiquan.topic.expert;

import android.os.Bundle;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

public class TopicExpertActivity extends CommonItemActivity {
	private String topicId;
	private TopicExpertFragment topicExpertFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved state is dropped so the base class builds a fresh fragment instead of restoring
		// the old one.
		if(savedInstanceState != null){
			savedInstanceState.clear();
		}
		
		// The id is read before super.onCreate, so it is already set if the base class asks
		// getFragment for its fragment during its own onCreate.
		topicId = getIntent().getStringExtra("topicId");
		
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public String getTitleStr() {
		return getString(R.string.topic_expert_main_title);
	}

	@Override
	public CommonItemFragment getFragment() {
		// A new fragment is built and remembered on every call; titleClick always works on the
		// most recent one.
		topicExpertFragment = new TopicExpertFragment(topicId);
		return topicExpertFragment;
	}
	
	@Override
	protected void titleClick() {
		// topicExpertFragment stays null until getFragment has run, so a title tap must not arrive
		// before the fragment exists.
		topicExpertFragment.moveToTop();
	}
	
	@Override
	public boolean isMenuVisiable() {
		return false;
	}
}
