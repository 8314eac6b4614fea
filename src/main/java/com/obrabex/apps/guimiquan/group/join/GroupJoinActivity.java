/*
 * Lets the user ask to join a group by sending a camera photo, a picked picture or a voice
 * recording. Photo paths are submitted through GroupJoinLogic from this activity. The voice route
 * runs inside AudioRecordActivity through a serializable GroupRecordStragety, which submits the
 * audio and returns a joincheck flag. Each route ends in onJoinSucc, which counts a stats tag and
 * sets talk habit flags, then either shows a tip or adds the group to the local list and opens its
 * chat; the activity finishes either way.
 */
package com.obrabex.apps.guimiquan.group.join;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.record.AudioRecordActivity;
import com.obrabex.apps.guimiquan.group.record.AudioRecordBaseStrategy;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.imageLoader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class GroupJoinActivity extends BaseActivity implements View.OnClickListener{

	private static final String LOG_TAG = "GroupJoinActivity";
	
	/**
	 * Source tag for statistics, set by whichever route produced the submission; onJoinSucc counts
	 * it only when it is non-empty.
	 */
	private String _mtaTag;
	
	private GroupInfo _groupBaseEntity;
	
	/**
	 * Origin value read from the intent, 0 when absent, and passed on to every GroupJoinLogic this
	 * screen creates.
	 */
	private int _from = 0;
	
	private GroupJoinLogic _groupJoinLogic;
	
	private ImageLoader _imgLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_join_activity);
		initData();
		initView();
		initImageLoader();
	}

	/**
	 * Requires a GroupInfo under group_entity in the launching intent; without it, getGroupId
	 * throws before any view is set up.
	 */
	private void initData(){
		Intent intent = getIntent();
		_groupBaseEntity = (GroupInfo)intent.getSerializableExtra("group_entity");
		_from = intent.getIntExtra("from", 0);
		_groupJoinLogic = new GroupJoinLogic(this,_groupBaseEntity.getGroupId(),_from);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 4097){
			ArrayList<String> selectedAbsFilePathList = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			// Only the first selected path is sent; a null or empty selection just logs and
			// returns.
			if (selectedAbsFilePathList == null || selectedAbsFilePathList.size() <= 0) {
				SwitchLogger.d(LOG_TAG, "选择照片失败");
				return;
			}
			submitPictureMsg(selectedAbsFilePathList.get(0), true);
			_mtaTag = "from_picture";
		}
		if(200 == requestCode) {
			resultAudioRecord(resultCode, data);			
		}
		_imgLoader.onActivityResult(requestCode, resultCode, data);
	}
	
	private void resultAudioRecord(int resultCode, Intent intent) {
		if (resultCode != RESULT_OK) {
			SwitchLogger.d(LOG_TAG, "未成功录音");
			return;
		}
		// The group's own joinCheck flag is the default, and the recording screen's joincheck
		// extra overrides it. For example, joinCheck 1 with no returned intent gives true, so
		// onJoinSucc only shows a tip and finishes.
		boolean checkValue = _groupBaseEntity.getJoinCheck() == 1;
		if (intent != null) {
			checkValue = intent.getBooleanExtra("joincheck", checkValue);
		}
		_mtaTag = "from_voice";
		onJoinSucc(checkValue);
	}
	
	private void submitPictureMsg(String selectedPhotoAbsFilePath, boolean checkValue){
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.load_failed_tip);
			return;
		}
		final String path = selectedPhotoAbsFilePath;
		_groupJoinLogic.submitPicturePath(path,checkValue,new GroupJoinLogic.Callback() {
			@Override
			public void onSucc(boolean checkValue) {
				onJoinSucc(checkValue);
			}
			
			@Override
			public void onFail(int errorId, String msg) {
				if (msg != null && msg.length() > 0) {
					Tip.show(GroupJoinActivity.this, msg);
				} else {
					Tip.show(GroupJoinActivity.this, R.string.load_failed_tip);
				}
				// Error id -1001 adds a retry dialog for the same path after the tip; other
				// failures show only the tip.
				if(errorId == -1001){
					showReSendDialog(path);
				}
			}
		});
	}
	
	/**
	 * When checkValue is true, only a tip is shown before finishing. Otherwise the result is set
	 * to RESULT_OK, a MineGroupEntity built from the GroupInfo fields is added to MineGroupModel,
	 * and GroupTalkActivity opens with the group id.
	 */
	private void onJoinSucc(boolean checkValue){
		if(_mtaTag != null && _mtaTag.length() > 0){
			MtaNewCfg.count(this, "v210_group_join", _mtaTag);
		}
		TalkUserHabitModel talkUserHabitModel = TalkUserHabitModel.getInstance(this,LoginBusiness.getInstance().getAccount().getUid());
		// Both habit flags are set before the checkValue branch, so they apply on either path.
		talkUserHabitModel.setDelayGroupFlowerShow(_groupBaseEntity.getGroupId(), true);
		talkUserHabitModel.setGroupAnnounceShow(_groupBaseEntity.getGroupId(), true);
		if(checkValue){
			Tip.show(this, "该群设置了审核，请等待管理员通过验证");
		}else{
			setResult(RESULT_OK);
			MineGroupEntity mineGroupEntity = new MineGroupEntity(_groupBaseEntity.getGroupId(), _groupBaseEntity.getGroupName(), _groupBaseEntity.getMemberNum(), _groupBaseEntity.getIconUrl(), _groupBaseEntity.getOwnId(),false,false);
			MineGroupModel mineGroupModel = MineGroupModel.getInstance(this);
			mineGroupModel.addGroupEntity(mineGroupEntity);
			Intent intent = new Intent(this, GroupTalkActivity.class);
			intent.putExtra("group_id", _groupBaseEntity.getGroupId());
			startActivity(intent);
			Tip.show(this, "加群成功");
		}
		finish();
	}

	private void showReSendDialog(final String path){
		GmqAlertDialog dialog = new GmqAlertDialog(this, "发送失败，是否重试？", "重试", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				// A retry submits with checkValue false, while the first attempt from a photo
				// passes true.
				submitPictureMsg(path,false);
				return false;
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.setCancelble(true);
		dialog.show();
	}
	
	private void initView() {
		initHeadView();
		initContentView();
	}

	private void initHeadView() {
		findViewById(R.id.header_imageview_left).setOnClickListener(this);
		findViewById(R.id.header_more).setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.header_textview);
		tv.setText(R.string.group_join_title);
	}
	
	private void initContentView() {
		findViewById(R.id.group_join_camera_btn).setOnClickListener(this);
		findViewById(R.id.group_join_voice_btn).setOnClickListener(this);
		findViewById(R.id.group_join_pic_btn).setOnClickListener(this);
	}
	
	private void initImageLoader() {
		_imgLoader = new ImageLoader(this);
		_imgLoader.setListener(new ImageLoader.ImageLoadListener() {
			
			@Override
			public void onSuccess(File imageFile) {
				submitPictureMsg(imageFile.getAbsolutePath(), true);
				_mtaTag = "from_selfShot";
			}
			
			@Override
			public void onFailed(String errorDesc) {
				SwitchLogger.d(LOG_TAG, getString(R.string.group_join_get_photo_failed));
			}
		});
	}
	
	private void getCameraAndSend() {
		_imgLoader.takePhotoFromCamera();
	}
	
	private void getPicAndSend() {
		PhotoWallHelper.openPhotowall(this, 1);
	}
	
	private void getAudioAndSend() {
		Intent intent = new Intent(this, AudioRecordActivity.class);
		// Recordings go to one fixed file under external storage, so each request reuses
		// group_request.amr; the folder is created first if it is missing.
		File tempFile = new File(Environment.getExternalStorageDirectory(), "data/" + getPackageName() + "/talk_audio");
		if(!tempFile.exists()) {
			tempFile.mkdirs();
		}
		String audioPath = tempFile.getAbsolutePath() + "/group_request.amr";
		intent.putExtra("audio_record_strategy", new GroupRecordStragety(getString(R.string.group_join_audio_title), audioPath, getString(R.string.group_join_audio_tip),
				_groupBaseEntity.getGroupId(),_from));
		startActivityForResult(intent, 200);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_imageview_left:
			finish();
			break;
		case R.id.group_join_camera_btn:
			getCameraAndSend();
			break;
		case R.id.group_join_pic_btn:
			getPicAndSend();
			break;
		case R.id.group_join_voice_btn:
			getAudioAndSend();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Travels to AudioRecordActivity as an intent extra, so at construction it holds only strings,
	 * an int and a null GroupJoinLogic. That logic object is created lazily from the activity
	 * handed to result and then reused.
	 */
	private static class GroupRecordStragety extends AudioRecordBaseStrategy {

		private static final long serialVersionUID = 1L;
		
		private String _groupId;
		
		private GroupJoinLogic _groupJoinLogic;
		
		private int _from;

		public GroupRecordStragety(String pageTitle, String audioPath,
				String tipMsg, String groupId, int from) {
			super(pageTitle, audioPath, tipMsg, null, 0);
			_groupId = groupId;
			_from = from;
		}

		@Override
		public String getDefaultAudioAbsFilePath() {
			return null;
		}

		@Override
		public void result(final Activity activity,String audioPath, long audioTime, boolean checkValue) {
			if (!NetUtil.isConnected(activity)) {
				Tip.show(activity, R.string.load_failed_tip);
				return;
			}
			if(_groupJoinLogic == null){
				_groupJoinLogic = new GroupJoinLogic(activity, _groupId, _from);
			}
			_groupJoinLogic.submitAudioPath(audioPath, audioTime, checkValue, new GroupJoinLogic.Callback() {
				
				@Override
				public void onSucc(boolean checkValue) {
					Intent intent = new Intent();
					intent.putExtra("joincheck", checkValue);
					activity.setResult(RESULT_OK, intent);
					activity.finish();
				}
				
				@Override
				public void onFail(int errorId, String msg) {
					if (msg != null && msg.length() > 0) {
						Tip.show(activity, msg);
					} else {
						Tip.show(activity, R.string.load_failed_tip);
					}
					
				}
			});
		}
		
	}
}
