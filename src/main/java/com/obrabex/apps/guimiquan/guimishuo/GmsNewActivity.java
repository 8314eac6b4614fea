/*
 * Fills the CommonItemActivity hooks. getFragment creates a fresh fragment on every call and
 * remembers the last one, and onActivityResult forwards results to it after the activity has
 * handled them.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

/**
 * Holds a GmsNewFragment under the title "最新帖子", and passes activity results on to it.
 */
public class GmsNewActivity extends CommonItemActivity {

	private GmsNewFragment newFragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null until getFragment has run, so results that arrive earlier reach only the activity.
		if (newFragment != null) {
			newFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public CommonItemFragment getFragment() {
		newFragment = new GmsNewFragment();
		return newFragment;
	}

	@Override
	public String getTitleStr() {
		return "最新帖子";
	}

	@Override
	public boolean isMenuVisiable() {
		return false;
	}
}
