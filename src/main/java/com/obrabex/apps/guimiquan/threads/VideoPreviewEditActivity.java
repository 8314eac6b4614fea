/*
 * Lets the user pick a cover frame for a recorded video before publishing it. A static start
 * method packs the video path, duration, size and rotation into the intent, and onCreate checks
 * them, closing the screen with a tip when any is missing or the file is gone. A progress strip
 * under the video maps a tapped segment to a seek position. The commit button grabs the current
 * frame, rotates it by 90 degrees when needed, saves it as a JPEG under external storage and opens
 * VideoPublishActivity with both paths. Back asks for confirmation and then deletes the video and
 * any saved preview.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.UUID;

public class VideoPreviewEditActivity extends BaseActivity{
	
	private static final String INTENT_STRING_VIDEO_FILE = "video_file";
	private static final String INTENT_LONG_VIDOE_TIME = "video_time";
	private static final String INTENT_BOOLEA_VIDEO_ROTATION = "video_rotation";
	private static final String INTENT_INT_VIDEO_WIDTH = "video_width";
	private static final String INTENT_INT_VIDEO_HEIGHT = "video_height";
	
	private String _videoFile;
	private long _videoTimeAccount = 0;
	private VideoSeekView _videoView;
	private int _videoWidth;
	private int _videoHeight;
	private boolean _videoRoation = false;		//true时预览图需旋转90度
	private int _postFrom = 0;		//1为普通贴，2为话题贴
	private String _topicId, _topicTitle;
	
	//Listener
	private ClickListener _onClickListener = new ClickListener();
	
	/**
	 * Cached preview path, created once by getFileName so that saving, publishing and deleting all
	 * use the same file.
	 */
	private String _filePath;
	private boolean _isScapeBitmap = false; //是否已经处理过
	
	/**
	 * Starts a normal post, storing post_from_key 1 and no topic.
	 */
	public static void start(Activity activity, String videoFile, long videotime, boolean videoRoation,int videoWidth,int videoHeight){
		Intent intent = new Intent(activity, VideoPreviewEditActivity.class);
		intent.putExtra(INTENT_STRING_VIDEO_FILE, videoFile);
		intent.putExtra(INTENT_LONG_VIDOE_TIME, videotime);
		intent.putExtra(INTENT_BOOLEA_VIDEO_ROTATION, videoRoation);
		intent.putExtra(INTENT_INT_VIDEO_WIDTH, videoWidth);
		intent.putExtra(INTENT_INT_VIDEO_HEIGHT, videoHeight);
		intent.putExtra("post_from_key", 1);
		activity.startActivity(intent); 
	}
	
	/**
	 * Starts a topic post: post_from_key 2 plus the topic id and title, which initData reads only
	 * for that value.
	 */
	public static void start(Activity activity, String videoFile, long videotime, boolean videoRoation,int videoWidth,int videoHeight, String topicId, String topicTitle){
		Intent intent = new Intent(activity, VideoPreviewEditActivity.class);
		intent.putExtra(INTENT_STRING_VIDEO_FILE, videoFile);
		intent.putExtra(INTENT_LONG_VIDOE_TIME, videotime);
		intent.putExtra(INTENT_BOOLEA_VIDEO_ROTATION, videoRoation);
		intent.putExtra(INTENT_INT_VIDEO_WIDTH, videoWidth);
		intent.putExtra(INTENT_INT_VIDEO_HEIGHT, videoHeight);
		intent.putExtra("post_from_key", 2);
		intent.putExtra("threads_topic_id_key", topicId);
		intent.putExtra("threads_topic_title_key", topicTitle);
		activity.startActivity(intent); 
	}
	
	/**
	 * 设置监听器
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId == R.id.video_preview_txt_commit){		//确认
				selectThePreview();
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview_edit);
		
		// initView needs a valid size and duration, so it is skipped when the intent data fails
		// the checks.
		if(!initData()){
			GmqTip.show(this,"视频文件出错了");
			this.finish();
			return;
		}
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the confirm dialog and is consumed here; other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exitAndDeleteFile();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitAndDeleteFile(){
		new GmqAlertDialog(this, "是否放弃该视频？", "确定", "取消", new GmqAlertDialog.Callback() {
			@Override
			public void onCancel() {
			}
			
			@Override
			public boolean onOk() {
				// Deletes the video file handed in by the caller as well as the preview; when no
				// frame was saved, getFileName only makes a fresh path here and nothing exists to
				// delete.
				File videoFile = new File(_videoFile);
				if(videoFile.exists()){
					videoFile.delete();
				}
				
				File previewFile = new File(getFileName());
				if(previewFile.exists()){
					previewFile.delete();
				}
				
				VideoPreviewEditActivity.this.finish();
				return false;
			}
		}).show();
	}
	
	/**
	 * 初始化数据
	 * @return 返回是否初始化成功
	 */
	private boolean initData(){
		_videoFile = this.getIntent().getStringExtra(INTENT_STRING_VIDEO_FILE);
		_videoTimeAccount = this.getIntent().getLongExtra(INTENT_LONG_VIDOE_TIME, 0);
		_videoWidth = this.getIntent().getIntExtra(INTENT_INT_VIDEO_WIDTH,0);
		_videoHeight = this.getIntent().getIntExtra(INTENT_INT_VIDEO_HEIGHT,0);
		
		// Path, duration, width and height must all be present and positive, and the file must
		// exist, or the activity will not build its views.
		if(_videoFile==null || _videoFile.length()<=0 || _videoTimeAccount<=0 || _videoWidth<=0 || _videoHeight<=0){
			return false;
		}
		
		File videoFile = new File(_videoFile);
		if(!videoFile.exists()){
			return false;
		}
		
		_videoRoation = this.getIntent().getBooleanExtra(INTENT_BOOLEA_VIDEO_ROTATION, false);
		
		// Defaults to 1, a normal post, when the extra is absent.
		_postFrom = this.getIntent().getIntExtra("post_from_key", 1);
		if(_postFrom == 2){
			_topicId = this.getIntent().getStringExtra("threads_topic_id_key");
			_topicTitle = this.getIntent().getStringExtra("threads_topic_title_key");
		}
				
		return true;
	}
	
	/**
	 * 初始化view
	 */
	private void initView(){
		View txtCommit = this.findViewById(R.id.video_preview_txt_commit);
		txtCommit.setOnClickListener(_onClickListener);
		
		initVideoView();
		initImageProgress();
	}
	
	private void initVideoView(){
		_videoView = (VideoSeekView) this.findViewById(R.id.video_preview_vdv_preview);
		
		int scrennWidth = DeviceInfo.getScreenWidth(this);
		ViewGroup.LayoutParams p = _videoView.getLayoutParams();
		// Height is set to the screen width, making the preview area square.
		p.height = scrennWidth;
		_videoView.setLayoutParams(p);
		
		_videoView.setup(_videoHeight, _videoWidth, _videoRoation, _videoFile);
	}
	
	private void initImageProgress(){
		ImageProgressView imageProgress = (ImageProgressView) this.findViewById(R.id.video_preview_igp_preview);
		// One split per 1000 units of duration, truncated: a duration of 15500 gives 15 splits.
		imageProgress.setSplitSize((int)(_videoTimeAccount / 1000), R.drawable.icon_video_seek);
		imageProgress.setSelectedCallback(new ImageProgressView.SelectedCallback() {
			@Override
			public void onSelected(int selected, int total) {
				SwitchLogger.d("VideoPreviewEditActivity", "selected:"+selected+",all:"+total);
				// Maps the chosen split to a position by proportion, multiplying in long before
				// dividing. Example: duration 15000 with split 5 of 15 selected gives 15000 * 5 /
				// 15 = 5000.
				seekVedioTo((int)(_videoTimeAccount * selected / total));
			}
		});
	}
	
	private void seekVedioTo(int time){
		_videoView.seekTo(time);
	}
	
	private void selectThePreview(){
		// The flag is set before saving, so later taps do nothing, even if the save fails; it is
		// cleared again when no bitmap is returned.
		if(!_isScapeBitmap) {
			GmqLoadingDialog.create(this);
			_isScapeBitmap = true;
			Bitmap bitmap = _videoView.getBitmap();
			if(bitmap!=null){
				Bitmap rBitmap = null;
				
				if(_videoRoation) 
					rBitmap = BitmapUtil.rotaingImageView(90, bitmap);
				
				boolean isSave = false;
				// If there is no rotated copy, because rotation is off or rotaingImageView
				// returned null, the unrotated frame is saved.
				if(rBitmap == null)
					isSave = BitmapUtil.saveBitmapToFile(bitmap,getUniqueFile());
				else 
					isSave = BitmapUtil.saveBitmapToFile(rBitmap,getUniqueFile());
				
				if(!isSave){
					GmqLoadingDialog.cancel();
					return;
				}
				// The event is counted only after a successful save.
				MtaNewCfg.count(this,"v330_setcover_time");
				GmqLoadingDialog.cancel();
				gotoPost();
			} else {
				GmqLoadingDialog.cancel();
				_isScapeBitmap = false;
			}
		}
	}
	
	private void gotoPost(){
		// Passes the same cached preview path that was just written, then finishes this screen so
		// that going back from publishing does not return here.
		VideoPublishActivity.start(this, _videoFile, getFileName(), _videoRoation, _videoHeight, _videoWidth, _topicId, _topicTitle, _postFrom);
		this.finish();
	}
	
	private String getFileName(){
		if(_filePath != null) {
			return _filePath;
		}
		
		String functionPath = getDir();
		File dirFile = new File(functionPath);
		if(!dirFile.exists())
			dirFile.mkdir();
		// The name is a random UUID with its dashes removed, so each activity instance writes its
		// own preview file.
		_filePath = functionPath + File.separator + UUID.randomUUID().toString().replace("-", "") + ".jpg";
		return _filePath;
	}
	
	private String getUniqueFile(){
		String fileName = getFileName();
		File file = new File(fileName);
		
		// Clears any earlier frame at the cached path so that each save starts with no file there.
		if(file.exists()){
			file.delete();
		}
		
		return fileName;
	}
	
	private String getDir(){
		StringBuilder sb = new StringBuilder();
		// Builds the external storage root path followed by /data/, the package name and
		// /record_video/preview.
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
		  .append("/data/")
		  .append(getPackageName())
		  .append("/record_video/preview");
		return sb.toString();
	}
}
