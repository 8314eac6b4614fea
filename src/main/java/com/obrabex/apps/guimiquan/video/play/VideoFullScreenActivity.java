/*
 * Plays one video full screen under a title bar with back, rotate and download buttons. start
 * packs a VideoEntity and a live flag into the Intent, and onCreate reads them back and hands them
 * to VideoFullScreenView, which starts playing at once. Tapping the content area shows or hides
 * the title bar and the view's bottom bar together. The download button saves the video through
 * VideoDownloader while a loading dialog is shown.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

public class VideoFullScreenActivity extends BaseActivity {

	private RelativeLayout contentLayout;
	private VideoFullScreenView videoFullScreenView;
	private RelativeLayout titleLayout;
	private ImageButton backImageBtn;
	private ImageButton rotateImageBtn;
	private ImageButton downLoaderImageBtn;
	
	private VideoEntity videoEntity;
	private boolean isLive;
	
	/**
	 * These extra keys must match the ones read in initData.
	 */
	public static void start(Activity activity, VideoEntity videoEntity, boolean isLive) {
		Intent intent = new Intent(activity, VideoFullScreenActivity.class);
		intent.putExtra("videoItemEntity", videoEntity);
		intent.putExtra("isLive", isLive);
		activity.startActivity(intent);
	}
	
	/**
	 * The override has an empty body, so the status bar colour step does nothing on this screen.
	 */
	@Override
	protected void setStatusBarColor() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The keep-screen-on flag stops the display from sleeping during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Comes after requestWindowFeature, which Android rejects once content is set; initData
		// must then run before setupView because setupVideo uses videoEntity and isLive.
		setContentView(R.layout.activity_video_full_screen);
		
		initData();
		findView();
		setupView();
	}
	
	private void initData() {
		videoEntity = (VideoEntity)getIntent().getSerializableExtra("videoItemEntity");
		// A missing flag defaults to false.
		isLive = getIntent().getBooleanExtra("isLive", false);
	}
	
	private void findView() {
		contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
		videoFullScreenView = (VideoFullScreenView)findViewById(R.id.videoFullScreenView);
		
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		backImageBtn = (ImageButton)findViewById(R.id.backImageBtn);
		rotateImageBtn = (ImageButton)findViewById(R.id.rotateImageBtn);
		downLoaderImageBtn = (ImageButton)findViewById(R.id.downLoaderImageBtn);
	}
	
	private void setupView() {
		contentLayout.setOnClickListener(clickListener);
		backImageBtn.setOnClickListener(clickListener);
		rotateImageBtn.setOnClickListener(clickListener);
		downLoaderImageBtn.setOnClickListener(clickListener);
		
		setupVideo();
	}
	
	private void setupVideo() {
		videoFullScreenView.setup(videoEntity, isLive);
		videoFullScreenView.play();
	}
	
	private void downLoadVideo() {
		// The dialog is closed only from the callbacks below.
		GmqLoadingDialog.create(this, "正在下载视频");
		String url = videoEntity.getVideoUrl();
		// Relative paths are joined to the CDN base with a leading slash, so v/1.mp4 and /v/1.mp4
		// both become ServerCfg.CDN + /v/1.mp4; http and https URLs pass through unchanged.
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
			if (!url.startsWith("/")) {
				url = "/" + url;
			}
			url = ServerCfg.CDN + url;
		}
		VideoDownloader.downLoad(getApplicationContext(), url, new VideoDownloader.Callback() {
			
			@Override
			public void onSucc(String filePath) {
				// Callbacks can arrive after the user has left, so UI work is skipped on a closing
				// or closed activity; when the file was already saved, onSucc runs before downLoad
				// returns.
				if (isFinishing() || isFinished()) {
					return ;
				}
				GmqLoadingDialog.cancel();
				Tip.show(VideoFullScreenActivity.this, "视频已下载到guimiquan");
			}
			
			@Override
			public void onFail(String msg) {
				if (isFinishing() || isFinished()) {
					return ;
				}
				GmqLoadingDialog.cancel();
				Tip.show(VideoFullScreenActivity.this, msg);
			}
		});
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.backImageBtn:
				finish();
				break;
			case R.id.rotateImageBtn:
				onRotateClick();
				break;
			case R.id.contentLayout:
				onContentClick();
				break;
			case R.id.downLoaderImageBtn:
				downLoadVideo();
				break;
			}
		}
	};
	
	private void onContentClick() {
		// Only GONE counts as hidden, so any other visibility hides both bars.
		if (titleLayout.getVisibility() == View.GONE) {
			titleLayout.setVisibility(View.VISIBLE);
			videoFullScreenView.showBottomLayout();
		} else {
			titleLayout.setVisibility(View.GONE);
			videoFullScreenView.hideBottomLayout();
		}
	}
	
	private void onRotateClick() {
		SwitchLogger.d("LYN", "orientation=" + getResources().getConfiguration().orientation);
		// The choice follows the current configuration, so each tap switches to the opposite
		// orientation and fixes it there until the next tap.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
