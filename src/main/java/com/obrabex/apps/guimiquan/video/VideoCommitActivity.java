/*
 * Shows a recorded clip for review before it is posted. It reads a VideoPostEntity and a duration
 * label from the launching Intent, sizes a looping VideoPlayView to the screen width, and wires
 * delete, re-record and post buttons. Playback starts in onResume and is released in onPause, so a
 * MediaPlayer exists only while the screen is in front. Posting crops the clip to a square through
 * VideoUtil. On success it swaps the new video and preview paths into the entity, closes the
 * recording screens and saves the entity with VideoPostEntityKeeper. On failure it deletes the
 * partial output and resumes playback.
 */
package com.obrabex.apps.guimiquan.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.publish.VideoPostEntityKeeper;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.File;

public class VideoCommitActivity extends BaseActivity {

	private VideoPostEntity _videoEntity;
	
	private VideoPlayView _videoView;
	private String _videoDurationShowString = "";
	
	/**
	 * The extra keys must match the ones initData reads. videoDurationShowString may be null, and
	 * initData then builds a label from the record time.
	 */
	public static void start(Activity activity, VideoPostEntity videoEntity, String videoDurationShowString) {
		Intent intent = new Intent(activity, VideoCommitActivity.class);
		intent.putExtra("video_post_entity", videoEntity);
		intent.putExtra("video_duration_show", videoDurationShowString);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_commit);
        
        // initData rejects an entity whose video file is missing or whose time, width or height is
        // not positive, so the screen closes before any view is wired.
        if(!initData()) {
        	finish();
        	return ;
        }
        initView();
        
        ReportClient.report(this, "article_video_commit");
    }
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.darkBg));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and handled like the re-record button, so the entity's files are
			// cleared rather than left on disk.
			goRecord();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// reset releases the MediaPlayer; the start() in onResume builds a new one from the
		// entity's video path.
		_videoView.reset();
	}
	
	private void start() {
		_videoView.start(_videoEntity.getVideoPaht(), true);
	}
	
	private boolean initData() {
		
		_videoEntity = (VideoPostEntity)getIntent().getSerializableExtra("video_post_entity");
		_videoDurationShowString = getIntent().getStringExtra("video_duration_show");
		if(_videoDurationShowString == null) {
			// getRecordTime()/100 is integer division, and the /10.0f then keeps one decimal, e.g.
			// 12345 → 123 → 12.3 → "12.3秒".
			_videoDurationShowString = _videoEntity.getRecordTime() / 100 / 10.0f + "秒";
		}
		
		if(_videoEntity == null || !_videoEntity.isVideoSucc()) {
			return false;
		}
		return true;
	}
	
	private void initView() {
		OnClickListener listener = new OnClickListener();
		
		ImageView deleteBtn = (ImageView)findViewById(R.id.video_commit_delete_btn);
		ImageView recordBtn = (ImageView)findViewById(R.id.video_commit_record_btn);
		ImageView postBtn = (ImageView)findViewById(R.id.video_commit_post_btn);
		deleteBtn.setOnClickListener(listener);
		recordBtn.setOnClickListener(listener);
		postBtn.setOnClickListener(listener);
		
		TextView videoDurationTextView = (TextView)findViewById(R.id.video_commit_second_text);
		videoDurationTextView.setText(_videoDurationShowString);
		
		_videoView = (VideoPlayView)findViewById(R.id.video_videoview);
		initVideoView();
	}
	
	private void initVideoView() {
		ViewGroup.LayoutParams videoViewLayoutParams = _videoView.getLayoutParams();
		int width = DeviceInfo.getScreenWidth(this);
		videoViewLayoutParams.width = width;
		// Height is scaled by the same factor as width to keep the aspect ratio, e.g. a 480x640
		// clip on a 1080 px screen gives factor 2.25 and height 1440.
		videoViewLayoutParams.height = (int)(_videoEntity.getVideoHeight() * 1.0f * (width * 1.0f / _videoEntity.getVideoWidth()));
		_videoView.setLayoutParams(videoViewLayoutParams);
		
		View parent = findViewById(R.id.video_commit_parent);
		RelativeLayout.LayoutParams videoToolbarParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
		float videoToolbarHeight = getResources().getDimension(R.dimen.video_player_toolbar_height);
		// Moves the button bar below a square of screen width plus the toolbar height, e.g. 1080 +
		// 144 px gives topMargin 1224.
		videoToolbarParams.topMargin = (int)(width + videoToolbarHeight);
		parent.setLayoutParams(videoToolbarParams);
	}
	
	private void goPost() {
		GmqLoadingDialog.create(this);
		// Playback is stopped while cropping; onFail restarts it with start().
		_videoView.reset();
		
		// The square side is the shorter dimension, e.g. 480x640 gives 480. The crop origin is
		// x=0, y=toolbar height in pixels.
		int videoFrameWidth = Math.min(_videoEntity.getVideoHeight(), _videoEntity.getVideoWidth());
		final int frameSize = videoFrameWidth;
		
		int side = (int)getResources().getDimension(R.dimen.video_player_toolbar_height);
		int x = 0;
		int y = side;
		
		// Fresh unique output paths; both are deleted again if the crop fails.
		final String previewFile = VideoStorageUtil.createPreviewFileUnique(this);
		final String videoPath = VideoStorageUtil.createVideoFileUnique(this);
		
		VideoUtil.OnOperatedCallback onOperatedCallback = new VideoUtil.OnOperatedCallback() {
			
			@Override
			public void onSucc() {
				// Both setters ignore a path whose file does not exist and delete the file they
				// replace (the old video only when the entity owns it).
				_videoEntity.setVideoPath(videoPath);
				_videoEntity.setPreviewPath(previewFile);
				_videoEntity.setVideoInfo(frameSize, frameSize);
				GmqLoadingDialog.cancel();
				// The recording screens are closed before the entity is saved, so the saved entity
				// points only at the cropped files.
				VideoRecordActivity.startToClearAndDestroy(VideoCommitActivity.this);
				VideoPostEntityKeeper.save(VideoCommitActivity.this, _videoEntity);
			}
			
			@Override
			public void onFail(int errorCode) {
				deleteFileIfExit(videoPath);
				deleteFileIfExit(previewFile);
				GmqLoadingDialog.cancel();
				GmqTip.show(VideoCommitActivity.this, "视频编辑失败");
				start();
			}
		};
		
		VideoUtil.cropAndSliceFrameWithFastStart(this, x, y, frameSize, frameSize, _videoEntity.getVideoPaht(), videoPath, previewFile, onOperatedCallback);
	}
	
	/**
	 * Does nothing for an empty path or a missing file.
	 */
	private void deleteFileIfExit(String path) {
		if(TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if(!file.exists()) {
			return ;
		}
		file.delete();
	}
	
	private void deleteAndExit() {
		_videoEntity.clear();
		VideoRecordActivity.startToClearAndDestroy(this);
		finish();
	}
	
	private void goRecord() {
		_videoEntity.clear();
		VideoRecordActivity.startToClearAndDestroy(this);
		// clear() deletes only files, so the topic fields read here are still intact.
		VideoRecordActivity.start(this, _videoEntity.getTopicId(), _videoEntity.getTopicString(), _videoEntity.getFrom());
		finish();
		// Zero animations, so returning to recording shows no transition.
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Routes the three buttons by view id; any other id is ignored.
	 */
	private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_commit_delete_btn:
				deleteAndExit();
				break;
			case R.id.video_commit_record_btn:
				goRecord();
				break;
			case R.id.video_commit_post_btn:
				goPost();
				break;
			default:
				break;
			}
		}
	}
}
