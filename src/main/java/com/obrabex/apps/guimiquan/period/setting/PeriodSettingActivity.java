/*
 * Screen for editing period settings: builds the view, reads the first-setting flag from the
 * launching intent, then hands both to PeriodSettingLogic.
 */
package com.obrabex.apps.guimiquan.period.setting;

import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.BaseActivity;

public class PeriodSettingActivity extends BaseActivity{
	
	private boolean firstSetting = true;
	private PeriodSettingView settingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settingView = new PeriodSettingView(this);
		setContentView(settingView.getView());
		// Must run after the view exists, since it may hide a row, and before the logic is built,
		// which receives the flag.
		initIntent();
		new PeriodSettingLogic(this, settingView, firstSetting);
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to true when the extra is absent.
			firstSetting = intent.getBooleanExtra("bool_first_setting_key", firstSetting);
			if (!firstSetting) {
				settingView.hideBeforeDaySetting();
			}
		}
	}

	
}
