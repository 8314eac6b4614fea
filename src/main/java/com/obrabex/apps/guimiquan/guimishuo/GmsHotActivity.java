/*
 * Fills the CommonItemActivity hooks. getFragment makes a new fragment on each call and keeps the
 * latest one, and onActivityResult forwards results to that fragment after the activity's own
 * handling.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

/**
 * Holds a GmsHotFragment under the title "热门帖子", and passes activity results on to it.
 */
public class GmsHotActivity extends CommonItemActivity {

	private GmsHotFragment hotFragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null until getFragment has run, so results that arrive earlier are handled only by the
		// activity.
		if (hotFragment != null) {
			hotFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public CommonItemFragment getFragment() {
		hotFragment = new GmsHotFragment();
		return hotFragment;
	}

	@Override
	public String getTitleStr() {
		return "热门帖子";
	}

	@Override
	public boolean isMenuVisiable() {
		return false;
	}
}
