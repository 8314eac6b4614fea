/*
 * Hosts a TopicRankFragment under a fixed title with the menu hidden. A title tap scrolls the
 * current ranking list to the top, and activity results are passed on to the fragment.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

public class TopicRankActivity extends CommonItemActivity {

	private TopicRankFragment topicRankListFragment;
	
	@Override
	public String getTitleStr() {
		return "圈子排行榜";
	}
	
	@Override
	public boolean isMenuVisiable() {
		return false;
	}

	@Override
	protected void titleClick() {
		// This relies on getFragment having already run, because that is where the field is set.
		topicRankListFragment.moveToTop();
	}

	@Override
	public CommonItemFragment getFragment() {
		topicRankListFragment = new TopicRankFragment();
		return topicRankListFragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The field stays null until getFragment has created the fragment.
		if (topicRankListFragment != null) {
			topicRankListFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
