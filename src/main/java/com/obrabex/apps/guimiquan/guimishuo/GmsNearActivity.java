/*
 * Activity for the nearby-posts list, supplying a GmsNearFragment to CommonItemActivity with its
 * fixed title, menu hidden, and activity results passed on to that fragment.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

public class GmsNearActivity extends CommonItemActivity {
	
	private GmsNearFragment nearFragment;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards only to a fragment that getFragment has created.
		if(nearFragment != null){
			nearFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public CommonItemFragment getFragment() {
		nearFragment = new GmsNearFragment();
		return nearFragment;
	}

	@Override
	public String getTitleStr() {
		return "附近帖子";
	}

	@Override
	public boolean isMenuVisiable() {
		return false;
	}

}
