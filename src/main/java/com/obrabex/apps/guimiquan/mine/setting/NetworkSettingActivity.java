/*
 * Shows one toggle for whether videos may play on a mobile network, and stores the choice. The
 * toggle is set from the stored preference at creation, and each later change is written back at
 * once; the back button finishes the screen.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.common.util.SwitchLogger;

public class NetworkSettingActivity extends BaseActivity{

	private static final String LOG_TAG = "NetworkSettingActivity";
	
	private ToggleButton _networkBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_network_setting_activity);
		initView();
	}
	
	private void initView() {
		initBack();
		initNetworkBtn();
	}
	
	private void initBack() {
		findViewById(R.id.mine_setting_network_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initNetworkBtn() {
		_networkBtn = (ToggleButton)findViewById(R.id.mine_setting_network_btn);
		// setChecked runs before the listener is attached, so loading the stored value does not
		// trigger a write back.
		_networkBtn.setChecked(SharedPerferencesUtils.initPerferencesUtils(this).isAllowPlayVideoInMobileNetwork());
		_networkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSetNetworkClick(isChecked);
			}
		});
	}
	
	private void onSetNetworkClick(boolean isAllow) {
		SwitchLogger.i(LOG_TAG, isAllow ? "true" : "false");
		SharedPerferencesUtils.initPerferencesUtils(this).setIsAllowPlayVideoInMobileNetwork(isAllow);
	}
	
}
