/*
 * A privacy settings screen with toggles for location, friend requests and hiding friend activity,
 * plus a button for the gesture lock. On resume it redraws the gesture row from
 * GuestureCreateActivity's state, then asks PrivacyModel to sync and redraws the toggles if that
 * succeeds. A ToggleButton has already flipped by the time its click reaches onClick, so each
 * handler sends the new state to the model and flips the toggle back if there is no network or the
 * request fails. The gesture controls only open GuestureCreateActivity with a "type" extra, and
 * the result shows up on the next resume.
 */
package com.obrabex.apps.guimiquan.mine.setting.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared instance from PrivacyModel.getInstance; it must be set before initView, because
	 * initContent calls displaySetting, which reads it.
	 */
	private PrivacyModel _model = null;
	
	private ToggleButton _locBtn = null;
	/**
	 * The gesture control is a plain ImageButton, so its on/off look comes only from the
	 * background drawable that refresh sets.
	 */
	private ImageButton _guestureBtn = null;
	private RelativeLayout changeLayout = null;
	private TextView        changeTextView = null;
	private ToggleButton _friendsRequest = null;
	private ToggleButton _hideFriendActiveBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_privacy);
		initModel();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MtaNewCfg.count(this, "v180_code_pv");
		// Runs on every resume, so the gesture row is current after returning from
		// GuestureCreateActivity.
		refresh();
		_model.checkAndSyncIfNeed(new PrivacyModel.CallBack() {
			@Override
			public void onSuccess() {
				// The sync answers later, possibly after the screen has started finishing, so
				// views are left alone in that case.
				if (isFinishing()) {
					return;
				}
				displaySetting();
			}
			
			@Override
			public void onError(int errCode) {
				//DO NOTHING
			}
		});
	}
	
	/**
	 * When the gesture lock is off, the "change gesture" row and its label are hidden.
	 */
	private void refresh(){
		if(GuestureCreateActivity.isOpenGuesture(this)){
			_guestureBtn.setBackgroundResource(R.drawable.open_btn);
			changeLayout.setVisibility(View.VISIBLE);
			changeTextView.setVisibility(View.VISIBLE);
		}else{
			_guestureBtn.setBackgroundResource(R.drawable.close_btn);
			changeLayout.setVisibility(View.GONE);
			changeTextView.setVisibility(View.GONE);
		}
	}
	
	private void initView() {
		initHead();
		initContent();
	}
	
	private void initModel() {
		_model = PrivacyModel.getInstance(this);
	}
	
	private void initHead() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		ImageButton okBtn   = (ImageButton) findViewById(R.id.okBtn);
		TextView    titleTv = (TextView)    findViewById(R.id.titleTextView);
		
		okBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		titleTv.setText(getString(R.string.mine_setting_privacy_title));
	}
	
	private void initContent() {
		_locBtn				= (ToggleButton)findViewById(R.id.setting_privacy_loc);
		_guestureBtn 		= (ImageButton) findViewById(R.id.setting_privacy_guesture);
		changeLayout		= (RelativeLayout)findViewById(R.id.setting_privacy_layout_guesture);
		changeTextView		= (TextView)findViewById(R.id.setting_privacy_change_guesture);
		_friendsRequest 	= (ToggleButton)findViewById(R.id.setting_privacy_friend_request);
		_hideFriendActiveBtn = (ToggleButton)findViewById(R.id.setting_privacy_hide_friend_active);
		_hideFriendActiveBtn.setOnClickListener(this);
		_locBtn.setOnClickListener(this);
		_friendsRequest.setOnClickListener(this);
		_guestureBtn.setOnClickListener(this);
		changeLayout.setOnClickListener(this);
		// Shows the model's stored values at once; the sync started in onResume may overwrite them
		// later.
		displaySetting();
	}
	
	private void displaySetting() {
		_locBtn.setChecked(_model.getPrivacyLoc());
		_hideFriendActiveBtn.setChecked(PrivacyModel.HideFriendActiveModel.getHasHided(getApplicationContext()));
		_friendsRequest.setChecked(_model.getDenialFriendsReq());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.setting_privacy_guesture:
			openCloseClick();
			break;
		case R.id.setting_privacy_loc:
			actionLoc();
			break;
		case R.id.setting_privacy_layout_guesture:
			changeGuestureClick();
			break;
		case R.id.setting_privacy_friend_request:
			actionSettingFriendsReq();
			break;
		case R.id.setting_privacy_hide_friend_active:
			clickHideFriendActive();
			break;
		}
	}
	
	public void clickHideFriendActive() {
		// isChecked already holds the new state. Turning the option on first needs confirmation in
		// a dialog; turning it off is sent straight away.
		if (_hideFriendActiveBtn.isChecked()) {
			new GmqAlertDialog(this,
					"开启后，非蜜友关系的粉丝将无法收到你的最新动态。是否开启？",
					"确认开启", "取消", new GmqAlertDialog.Callback() {
						
						@Override
						public boolean onOk() {
							hideFriendActiveReq(_hideFriendActiveBtn.isChecked());
							return true;
						}
						
						@Override
						public void onCancel() {
							// Cancel undoes the flip: the toggle is checked here, so negating it
							// unchecks it.
							_hideFriendActiveBtn.setChecked(!_hideFriendActiveBtn.isChecked());
						}
					}).show();
		} else {
			hideFriendActiveReq(_hideFriendActiveBtn.isChecked());
		}
	}
	
	/**
	 * On success the toggle is set to the requested value; on failure it is set to the opposite
	 * and an error tip is shown.
	 */
	private void hideFriendActiveReq(final boolean checked) {
		PrivacyModel.HideFriendActiveModel.requestSetHideFriendActive(getApplicationContext(), 
				checked,
				new PrivacyModel.HideFriendActiveModel.OnHideFriendCallback() {

					@Override
					public void onSucc() {
						_hideFriendActiveBtn.setChecked(checked);
					}
					
					@Override
					public void onFail() {
						_hideFriendActiveBtn.setChecked(!checked);
						Tip.show(PrivacySettingActivity.this, R.string.mine_setting_privacy_set_error);
					}
				});
	}
	
	private void changeGuestureClick(){
		Intent intent = new Intent();
		intent.setClass(this, GuestureCreateActivity.class);
		// Type 3 is sent from the change row; openCloseClick sends 1 or 2.
		intent.putExtra("type", 3);
		startActivity(intent);
	}
	
	private void openCloseClick(){
		// Type 1 when no gesture lock is on, type 2 when one is.
		if(!GuestureCreateActivity.isOpenGuesture(this)){
			Intent intent = new Intent();
			intent.setClass(this, GuestureCreateActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, GuestureCreateActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	}

	private void actionSettingFriendsReq() {
		if (_friendsRequest.isChecked()) {
			submitFriendsRequest(true);
		} else {
			submitFriendsRequest(false);
		}
	}
	
	private void submitFriendsRequest(final boolean isDenialFriendsReq) {
		// With no network the model is never called and the toggle is flipped back at once.
		if (!NetUtil.isConnected(this)) {
			_friendsRequest.setChecked(!isDenialFriendsReq);
			Tip.show(this, R.string.network_error);
			return;
		}
		
		_model.setFriendsRequest(isDenialFriendsReq, new PrivacyModel.CallBack() {
			@Override
			public void onSuccess() {
				if (PrivacySettingActivity.this != null
						&& !PrivacySettingActivity.this.isFinishing()) {
					
					// The counter is only hit when friend requests are being denied, not when that
					// is turned back off.
					if (isDenialFriendsReq) {
						MtaNewCfg.count(PrivacySettingActivity.this, "v180_privacy_friends_request");
					}
					setFriendsRequest(isDenialFriendsReq);
					return;
				}
			}
			
			@Override
			public void onError(int errCode) {
				if (PrivacySettingActivity.this != null
						&& !PrivacySettingActivity.this.isFinishing()) {
					Tip.show(PrivacySettingActivity.this, R.string.mine_setting_privacy_set_error);
					// Reverts to the state before the click, e.g. a failed request to set true
					// leaves the toggle unchecked.
					setFriendsRequest(!isDenialFriendsReq);
					return;
				}
			}
		});
	}
	
	private void actionLoc(){
		if(!_locBtn.isChecked()){
			submitLoc(false);
		}else{
			submitLoc(true);
		}
	}
	
	private void submitLoc(final boolean isOpen){
		// Same pattern as submitFriendsRequest: flip back offline, set on success, revert with a
		// tip on error.
		if(!NetUtil.isConnected(this)){
			_locBtn.setChecked(!isOpen);
			Tip.show(this, R.string.network_error);
			return;
		}
		
		_model.setPrivacyLoc(isOpen, new PrivacyModel.CallBack() {
			@Override
			public void onSuccess() {
				if(PrivacySettingActivity.this == null 
						|| PrivacySettingActivity.this.isFinishing()){
					return;
				}
				// Unlike the friend-request counter, this one counts the case where location is
				// turned off.
				if(!isOpen){
					MtaNewCfg.count(PrivacySettingActivity.this, "v180_privacy_near");
				}
				setLocbtn(isOpen);
			}
			
			@Override
			public void onError(int errCode) {
				if(PrivacySettingActivity.this == null 
						|| PrivacySettingActivity.this.isFinishing()){
					return;
				}
				Tip.show(PrivacySettingActivity.this, R.string.mine_setting_privacy_set_error);
				setLocbtn(!isOpen);
			}
		});
	}
	
	private void setLocbtn(boolean isOpen){
		_locBtn.setChecked(isOpen);
	}
	
	private void setFriendsRequest(boolean isDenialFriendsReq) {
		_friendsRequest.setChecked(isDenialFriendsReq);
	}
}
