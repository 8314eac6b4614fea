/*
 * A screen that lists other mothers' posts for one pregnancy phase. start puts the phase id into
 * the intent; getFragment reads it back and keeps the fragment so that activity results can be
 * forwarded to it.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.post;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

public class PregnancyInfoPostActivity extends CommonItemActivity {
	
	private PregnancyInfoPostFragment fragment; 

	public static void start(Activity activity, int id) {
		Intent intent = new Intent(activity, PregnancyInfoPostActivity.class);
		intent.putExtra("bundle_key_pregnancy_phase", id);
		activity.startActivity(intent);
	}

	@Override
	public CommonItemFragment getFragment() {
		// Uses phase 1 when the intent has no phase extra. The reference is kept for
		// onActivityResult.
		fragment = PregnancyInfoPostFragment.create(
				getIntent().getIntExtra("bundle_key_pregnancy_phase", 1));
		return fragment;
	}

	@Override
	public String getTitleStr() {
		return "其他妈妈正在聊";
	}
	
	@Override
	public boolean isMenuVisiable(){
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The field is set only once getFragment has run, hence the null check before forwarding.
		if(null != fragment) {
			fragment.onActivityResult(requestCode, resultCode, intent);
		}
	}
}
