/*
 * Supplies CommonItemActivity with a new HeartFragment as its content, a hidden menu and the fixed
 * title 蜜悦读.
 */
package com.obrabex.apps.guimiquan.find;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.guimishuo.HeartFragment;

public class HeartActivity extends CommonItemActivity {

	@Override
	public CommonItemFragment getFragment() {
		return new HeartFragment();
	}

	@Override
	public boolean isMenuVisiable() {
		return false;
	}

	@Override
	public String getTitleStr() {
		return "蜜悦读";
	}

}
