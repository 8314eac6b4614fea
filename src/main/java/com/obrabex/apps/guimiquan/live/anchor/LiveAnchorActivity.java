/*
 * Broadcaster's screen. It reads a LiveEntity from the intent and wires the camera, beauty, flash
 * and close controls to LiveAnchorPresenter. It forwards lifecycle and connectivity changes to the
 * presenter and to the interaction layer. The presenter calls back through ILiveAnchorView to
 * update buttons, dialogs and state text, and to end on the result screen. If the intent has no
 * LiveEntity, the activity finishes before any of this is created.
 */
package com.obrabex.apps.guimiquan.live.anchor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;
import com.obrabex.apps.guimiquan.BaseActivityWithoutStatusBar;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.live.create.LiveEntity;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.result.LiveResultActivity;
import com.obrabex.apps.guimiquan.live.result.LiveResultEntity;
import com.obrabex.apps.guimiquan.live.userintereact.LiveOwnerView;
import com.obrabex.apps.guimiquan.live.userintereact.LiveUserIntereactView;
import com.obrabex.apps.guimiquan.util.ULog;

import java.io.Serializable;

public class LiveAnchorActivity extends BaseActivityWithoutStatusBar implements View.OnClickListener, ILiveAnchorView {
	
	private ImageButton mFlashBtn;
	private ImageButton mCameraBtn;
	private ImageButton mFaceBeautyBtn;
	
	private LiveEntity mLiveEntity;
	private LiveAnchorPresenter mLiveAnchorPresenter;
	private NetworkStateReceiver mNetworkStateReceiver;
	
	private LiveUserIntereactView mLiveUserIntereactView;
	
	/**
	 * True only between onResume and onPause; the presenter reads it through isActivityResumed.
	 */
	private boolean mIsResumed;
	
	// 直播控制相关的变量
	private AspectFrameLayout mAfl;
	private GLSurfaceView mSurfaceView;
	
	public static void start(Context context, LiveEntity liveEntity) {
		Intent intent = new Intent(context, LiveAnchorActivity.class);
		// The key must match the one getIntentData reads, or the screen finishes at once.
		intent.putExtra("intent_key_live_entity", liveEntity);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for the whole broadcast.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.live_anchor);
		getWindow().setBackgroundDrawable(null);
		
		// finish() called during onCreate makes the system go straight to onDestroy without
		// onResume or onPause, so skipping setup here leaves the null presenter untouched in those
		// callbacks.
		if(getIntentData()) {
			return;
		}
		
		initView();
		init();
	}
	
	// 返回true表明请求参数解析错误
	private boolean getIntentData() {
		Intent intent = getIntent();
		Serializable serializable = intent.getSerializableExtra("intent_key_live_entity");
		if(serializable != null && serializable instanceof LiveEntity) {
			mLiveEntity = (LiveEntity) serializable;
			return false;
		}
		finish();
		return true;
	}
	
	private void initView() {
		mCameraBtn = (ImageButton) findViewById(R.id.btn_camera);
		mCameraBtn.setOnClickListener(this);
		mFaceBeautyBtn = (ImageButton) findViewById(R.id.btn_face_beauty);
		mFaceBeautyBtn.setOnClickListener(this);
		mFlashBtn = (ImageButton) findViewById(R.id.btn_flash);
		mFlashBtn.setOnClickListener(this);
		
		mAfl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
		mSurfaceView = (GLSurfaceView) findViewById(R.id.glsurface_view);
		
		mLiveUserIntereactView = (LiveUserIntereactView) findViewById(R.id.intereact_view_layer);
		// The close button lives in the interaction layer but is routed to this activity's
		// onClick, as the owner_close_btn case.
		mLiveUserIntereactView.setCloseClickListener(this);
		// 关闭直播的回调
		mLiveUserIntereactView.setOnRoomCloseListener(new LiveUserIntereactView.OnRoomCloseListener() {
			
			@Override
			public void onRoomClose(LiveIMClient.LiveStatistic liveStatistic) {
				ULog.d("getDuration=" + liveStatistic.getDuration() + ",getAudienceNum=" + liveStatistic.getAudienceNum()+ 
						",getLikeNum=" + liveStatistic.getLikeNum() + ",getReplyNum=" + liveStatistic.getReplyNum() + 
						",getCloseReason=" + liveStatistic.getCloseReason());
				// A close notice over IM ends the broadcast with the statistics it carries,
				// without the confirmation dialog.
				mLiveAnchorPresenter.finishAfterReceiveIM(liveStatistic);
			}
			
		});
		// 分享操作监听
		mLiveUserIntereactView.setOnShareListener(new LiveUserIntereactView.OnShareListener() {
			
			@Override
			public void onShare() {
				mLiveAnchorPresenter.share(LiveAnchorActivity.this);
			}
		});
	}
	
	private void init() {
		registerNetworkStateReceiver();
		// Order: the presenter renders the owner view, then starts streaming into the preview
		// frame and GL surface, and only then is the IM system started with the room id and IM
		// entity.
		mLiveAnchorPresenter = new LiveAnchorPresenter(this, mLiveEntity);
		mLiveAnchorPresenter.renderAnchorView();
		mLiveAnchorPresenter.initLive(mAfl, mSurfaceView);
		mLiveUserIntereactView.initLiveIMSystem(mLiveEntity.getLiveId(), mLiveEntity.getLiveIMEntity());
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_camera:
			mLiveAnchorPresenter.switchCamera();
			break;
		case R.id.btn_face_beauty:
			mLiveAnchorPresenter.switchFaceBeauty();
			break;
		case R.id.btn_flash:
			mLiveAnchorPresenter.switchFlash();
			break;
		case R.id.owner_close_btn:
			showFinishAlertDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed, so leaving a broadcast goes through the close button and its
		// confirmation.
		return keyCode == KeyEvent.KEYCODE_BACK 
				? true 
				: super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void updateUserView(LiveOwnerView.LiveOwnerInfo liveOwnerInfo) {
		mLiveUserIntereactView.renderUserView(liveOwnerInfo);
	}

	@Override
	public void updateCameraView(boolean isBackCamera) {
		mCameraBtn.setSelected(isBackCamera);
	}

	@Override
	public void updateFlashView(boolean isOpen) {
		mFlashBtn.setSelected(isOpen);
	}

	@Override
	public void updateBeautyView(boolean isOpen) {
		mFaceBeautyBtn.setSelected(isOpen);
	}
	
	/**
	 * 点击点房间：结束按钮
	 */
	private void showFinishAlertDialog() {
		showAlertDialog(
				"确定要结束本次直播？", "确定结束", getString(R.string.common_cancel), 
				new GmqAlertDialog.Callback() {
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public boolean onOk() {
						mLiveAnchorPresenter.close();
						return false;
					}
		});
	}

	@Override
	public void showLoadingDialog() {
		// Skipped while the activity is finishing or finished, so no dialog is attached to a dying
		// window.
		if(!isFinishing() && !isFinished()) {
			GmqLoadingDialog.create(this, "请稍候...");
		}
	}

	@Override
	public void hideLoadingDialog() {
		if(!isFinishing() && !isFinished()) {
			GmqLoadingDialog.cancel();
		}
	}
	
	@Override
	public boolean isActivityFinished() {
		return isFinishing() || isFinished();
	}
	
	@Override
	public void showAlertDialog(String content, String okStr, String cancelStr, GmqAlertDialog.Callback callback) {
		GmqAlertDialog dialog = new GmqAlertDialog(this, content, okStr, cancelStr, callback);
		dialog.setCancelble(false);
		dialog.show();
	}

	@Override
	public void updateStateView(String stateMsg, boolean isShowLoading) {
		mLiveUserIntereactView.updateStateView(stateMsg, isShowLoading);
		ULog.d("stateMsg=" + stateMsg + ",isShowLoading=" + isShowLoading);
	}

	@Override
	public void finishLive(LiveResultEntity result) {
		hideLoadingDialog();
		LiveResultActivity.start(this, result);
		finishActivity();
	}

	@Override
	public void finishActivity() {
		finish();
	}
	
	@Override
	public boolean isActivityResumed() {
		return mIsResumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		mLiveUserIntereactView.onResume();
		mLiveAnchorPresenter.liveResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
		mLiveUserIntereactView.onPause();
		mLiveAnchorPresenter.livePause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsResumed = false;
		// A null presenter means the intent check failed and the receiver was never registered.
		// Returning here avoids unregisterReceiver, which throws IllegalArgumentException for an
		// unregistered receiver.
		if(mLiveAnchorPresenter == null) {
			return;
		}
		ungisterNetworkStateReceiver();
		mLiveUserIntereactView.onDestory();
		mLiveAnchorPresenter.liveDestroy();
	}

	// 注册网络状态更改广播
	private void registerNetworkStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkStateReceiver = new NetworkStateReceiver();
		registerReceiver(mNetworkStateReceiver, filter);
	}

	private void ungisterNetworkStateReceiver() {
		unregisterReceiver(mNetworkStateReceiver);
	}
	
	/**
	 * 用来监听网络状态变更广播
	 */
	private class NetworkStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity change, whether gained or lost, asks the presenter to recover the
			// stream.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mLiveAnchorPresenter.recoverLive();
			}
		}
		
	}

}
