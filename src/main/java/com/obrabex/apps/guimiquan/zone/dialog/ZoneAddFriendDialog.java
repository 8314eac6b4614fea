/*
 * Shows a modal dialog in which the user sends a friend request to the account `uid`, either as
 * typed text of at most 20 characters or as a voice clip recorded by pressing and holding a
 * button. A voice clip is recorded through `MediaRecorderHelper` to one fixed `.amr` file on
 * external storage and can be previewed through `MediaPlayerHelper`. On send, the clip is uploaded
 * with `FileUploader`, and the returned path and the clip length go to the friend-request endpoint
 * through `HttpRequestHelper`. The flag `isEventDownToRecorde` blocks back, cancel, send and view
 * clicks while a finger is on the record button. `isRecorded`, `recordeLength` and
 * `remoteAudioPath` gate preview and sending, and are reset by each new recording. Results reach
 * the caller as tips on the activity and through `Callback`.
 */
package com.obrabex.apps.guimiquan.zone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.MediaRecorderHelper;
import com.obrabex.apps.guimiquan.common.PermissionMgr;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZoneAddFriendDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Reports the server's answer to a sent request. `onSucc` runs after the server accepts it.
	 * `onFail` receives the server error code from `submitRequest`. A missing network or a failed
	 * upload shows only a tip and calls neither method.
	 */
	public interface Callback{
		public void onSucc();
		public void onFail(int resultCode);
	}
	
	/**
	 * Limit handed to `EditTextWatcher`; `onMaxLength` also cuts the text back to this many
	 * characters.
	 */
	private final int MAX_LENGTH = 20;
	private Activity activity;
	private String uid;
	private EditText msgEdit;
	private Callback callback;
	private View textContainer;
	private View voiceContainer;
	// 1: text request, 2: voice request
	private int currentRequestType = 2;
	private MediaRecorderHelper mediaRecorderHelper;
	private CheckBox recordeCheckBox;
	private MediaPlayerHelper mediaPlayerHelper;
	private TextView playCheckbox;
	/**
	 * True from the record button's `ACTION_DOWN` until its `ACTION_UP` or `ACTION_CANCEL`, or
	 * until the window loses focus. While it is true, the back key, both footer buttons and
	 * `onClick` do nothing, so the dialog cannot close or switch mode in the middle of a
	 * recording.
	 */
	private boolean isEventDownToRecorde = false;
	/**
	 * Set only by a successful recording. Together with a positive `recordeLength`, it is required
	 * before preview or a voice send.
	 */
	private boolean isRecorded = false;
	/**
	 * Clip duration in milliseconds as reported by the recorder; shown in whole seconds, so 12800
	 * displays as 12".
	 */
	private long recordeLength = 0;
	/**
	 * Server path of the uploaded clip, stored with a leading "/". Once set, a later send reuses
	 * it instead of uploading again. `resetInfo` clears it so a new recording is uploaded fresh.
	 */
	private String remoteAudioPath = null;
	private ProgressBar recordePgb;
	//标识是从哪里入口发的加密聊
	private int fromFlag;

	@SuppressWarnings("deprecation")
	public ZoneAddFriendDialog(Activity activity, String uid, int fromFlag, Callback callback) {
		super(activity, R.style.fullscreenDialog);
		this.activity = activity;
		this.uid = uid;
		this.fromFlag = fromFlag;
		this.callback = callback;
		mediaRecorderHelper = new MediaRecorderHelper(activity, 30*1000, 2000);
		mediaPlayerHelper = new MediaPlayerHelper(activity);
		initDialogParam();
		initLeftAndRightBtn();
		this.init();
	}
	
	/**
	 * Centres a wrap-content window at half dim and makes it non-cancelable. The only ways out are
	 * the back-key handler below, the cancel button, and the cancels inside `addFriend` and
	 * `submitRequest`.
	 */
	private void initDialogParam(){
		Window window = this.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		window.addFlags(LayoutParams.FLAG_DIM_BEHIND);
		lp.x = 0;
		lp.y = 0;
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A back press during recording is consumed and ignored. Otherwise playback stops
				// and the local clip is deleted before cancelling, so no stale file remains for
				// the next dialog.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					if(isEventDownToRecorde){
						logMsg("key back down when isEventDownToRecorde true");
						return true;
					}
					cancelPlayer();
					deleteLocalAudio();
					dialog.cancel();
				}
				return false;
			}
			
		});
	}
	
	private void initLeftAndRightBtn(){
		// Must run before any `findViewById`, since every view looked up in `init` comes from this
		// layout.
		setContentView(R.layout.dialog_incomplete_add);
		TextView leftBtn = (TextView) this.findViewById(R.id.dialog_module_btn_left);
		TextView rightBtn = (TextView) this.findViewById(R.id.dialog_module_btn_right);
		leftBtn.setText("取消");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isEventDownToRecorde){
					logMsg("cancelCommit when isEventDownToRecord true");
					return;
				}
				cancelPlayer();
				deleteLocalAudio();
				ZoneAddFriendDialog.this.cancel();
			}
		});
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isEventDownToRecorde){
					logMsg("okCommit when isEventDownToRecorde true");
					return;
				}
				// Statistics are counted before validation, so they are recorded even when
				// `addFriend` then rejects the input.
				if(1 == fromFlag) {
					MtaNewCfg.count(activity, "v180_addgirlsec", "from_zone");
				}
				// addFriend closes the dialog once the input passes its checks. Results of the send
				// arrive later as tips and callbacks that use the activity, not this dialog.
				cancelPlayer();
				addFriend();
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Losing focus can mean `ACTION_UP` never reaches the record button. Recording and
		// playback are therefore stopped, and the pressed flag is cleared here by hand.
		if(!hasFocus){
			recordeCheckBox.setChecked(false);
			endRecorde();
			cancelPlayer();
			isEventDownToRecorde = false;
		}
	}
	
	private void init(){
		View bodyView = this.findViewById(R.id.dialog_module_body_container);
		initView(bodyView);
		initRecorder();
		refreshWithType();
	}
	
	/**
	 * Looks up every view inside the body container. The play button starts disabled, shows 0",
	 * and is enabled only after a successful recording.
	 */
	private void initView(View bodyView){
		textContainer = bodyView.findViewById(R.id.zone_add_friend_layout_text);
		voiceContainer = bodyView.findViewById(R.id.zone_add_friend_layout_voice);
		msgEdit = (EditText) bodyView.findViewById(R.id.zone_add_friend_msg_edit);
		View btnVoice = bodyView.findViewById(R.id.zone_add_friend_btn_voice);
		View btnText = bodyView.findViewById(R.id.zone_add_friend_btn_text);
		playCheckbox = (TextView) bodyView.findViewById(R.id.zone_add_friend_play);
		playCheckbox.setEnabled(false);
		recordePgb = (ProgressBar) bodyView.findViewById(R.id.zone_add_friend_recorde_pgb);
		recordePgb.setVisibility(View.GONE);
		
		btnVoice.setOnClickListener(this);
		btnText.setOnClickListener(this);
		playCheckbox.setOnClickListener(this);
		playCheckbox.setText("0\"");
		msgEdit.addTextChangedListener(new EditTextWatcher(MAX_LENGTH, new EditTextWatcher.Callback() {
			
			@Override
			public void onMaxLength(String txt, int length) {
				// When the watcher reports the limit, the text is cut to its first `MAX_LENGTH`
				// characters. For example, 25 pasted characters keep the first 20. The cursor then
				// moves to the end and a tip is shown.
				msgEdit.setText(msgEdit.getText().toString().subSequence(0, MAX_LENGTH));
				msgEdit.setSelection(msgEdit.getText().toString().length());
				Tip.show(activity, activity.getString(R.string.dialog_add_friends_no_qualified_tips2));
			}
			
			@Override
			public void onInput(String txt, int length) {
			}
		}));
		
		recordeCheckBox = (CheckBox) bodyView.findViewById(R.id.zone_add_friend_recorde);
		
		// Shifts this view 8 dp to the right through the nineoldandroids helper; the value is
		// converted from dp to pixels for the current screen density.
		ViewHelper.setTranslationX(findViewById(R.id.zone_add_friend_program), GmqUtil.dp2px(getContext(), 8.0f));
	}
	
	private void initRecorder(){
		// Drives recording by press and hold. The listener always returns true, so the checkbox
		// never toggles itself; its checked state is set only here. A second `DOWN` while pressed
		// is ignored, and so is an `UP` or `CANCEL` without a preceding `DOWN`.
		recordeCheckBox.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// `ACTION_MASK` strips the pointer-index bits, so the comparisons below also match
				// multi-touch variants of the same action.
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				
				logMsg("recorder btn ontouch with action:" + action);
				
				switch (action) {
				//down
				case MotionEvent.ACTION_DOWN:
					if(isEventDownToRecorde){
						logMsg("event down when isEventDownToRecorde true");
						break;
					}
					isEventDownToRecorde = true;
					startRecorde();
					recordeCheckBox.setChecked(true);
					break;
					
				//up
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(!isEventDownToRecorde){
						logMsg("event up when isEventDownToRecorde false");
						break;
					}
					isEventDownToRecorde = false;
					endRecorde();
					recordeCheckBox.setChecked(false);
					break;
				default:
					break;
				}
				
				return true;
			}
		});
	}
	
	@Override
	public void show() {
		// Stops any playback in `VideoPlayCenter` before the dialog appears.
		VideoPlayCenter.stop();
		super.show();
	}
	
	private void changeRequestType(int requestType){
		// Selecting the mode already shown does nothing.
		if(this.currentRequestType == requestType){
			logMsg("changeRequestType : " + requestType + ", when currentRequestType is :" + this.currentRequestType);
			return;
		}
		this.currentRequestType = requestType;
		refreshWithType();
	}
	
	private void refreshWithType(){
		if(currentRequestType == 1){
			showTxtRequest();
		}else if(currentRequestType == 2){
			showVoiceRequest();
		}
	}
	
	private void showTxtRequest(){
		textContainer.setVisibility(View.VISIBLE);
		voiceContainer.setVisibility(View.GONE);
		// Leaving voice mode stops any preview that is still playing.
		if(mediaPlayerHelper.isPlaying()){
			cancelPlayer();
		}
	}
	
	private void showVoiceRequest(){
		textContainer.setVisibility(View.GONE);
		voiceContainer.setVisibility(View.VISIBLE);
	}
	
	private String getAudioAbsFilePath(){
		// Every recording, preview, upload and delete uses this one path: `<external
		// storage>/data/<package>/talk_audio/friend_request.amr`. A new recording therefore
		// replaces the old one. The directory is created here when it is missing.
		File file = new File(Environment.getExternalStorageDirectory(), "data/" + activity.getPackageName() + "/talk_audio");
		if(!file.exists()){
			file.mkdirs();
		}
		return file.getAbsolutePath() + "/friend_request.amr";
	}
	
	private boolean isRecordeAvail(){
		if(!FileUtil.isSDCardReady()){
			Tip.show(activity, "请插入SD卡");
			return false;
		}
		long availdableSize = DeviceInfo.getExternalAvailableSize();
		logMsg("availdableSize：" + availdableSize);
		// Refuses to record when `DeviceInfo` reports less than 150 * 1024 = 153600 available.
		if(availdableSize < 150 * 1024){
			Tip.show(activity, "SD卡存储空间不够，请清理");
			return false;
		}
		return true;
	}
	
	private void startRecorde(){
		if(!isRecordeAvail()){
			logMsg("startRecorde when isRecordeAvail false");
			return;
		}
		// Before recording, any preview is stopped and the old state and file are cleared. The
		// play button is reset to 0" with no icon. The spinner stays visible until the recorder
		// first reports a positive volume.
		if(mediaPlayerHelper.isPlaying()){
			mediaPlayerHelper.cancelPlaying();
		}
		resetInfo();
		deleteLocalAudio();
		playCheckbox.setEnabled(false);
		playCheckbox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		playCheckbox.setText("0\"");
		recordePgb.setVisibility(View.VISIBLE);
		mediaRecorderHelper.startRecord(getAudioAbsFilePath(), new MediaRecorderHelper.CallBack() {
			
			@Override
			public void onSucc(String path, long duration) {
				playCheckbox.setEnabled(true);
				recordePgb.setVisibility(View.GONE);
				isRecorded = true;
				recordeLength = duration;
				recordeCheckBox.setText(R.string.talk_detail_normal_recorde);
				long second = recordeLength / 1000;
				playCheckbox.setEnabled(true);
				playCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_normal, 0, 0, 0);
				
				if(second >= 30){
					Tip.show(activity, R.string.dialog_add_friends_start_recorde5);
				}
				logMsg("onSucc with second:" + second);
				Tip.showAndCoverIfNeed(activity, R.string.dialog_add_friends_start_recorde6);
				playCheckbox.setText("试听");
			}
			
			@Override
			public void onRecorde(long seconds, long duration, float volume) {
				// A volume of zero or less means capture has not begun yet, so the spinner stays
				// up. The first positive volume hides the spinner and shows its tip exactly once,
				// because the visibility check fails on every later call.
				if(volume <=0){
					logMsg("onRecord with volume : " + volume + ",recorder has not start");
					return;
				}
				if(recordePgb.getVisibility() == View.VISIBLE){
					Tip.showAndCoverIfNeed(activity, R.string.dialog_add_friends_start_recorde7);
				}
				recordePgb.setVisibility(View.GONE);
				
				if(seconds <= 0){
					return;
				}
				
				// Shows elapsed whole seconds and warns in the last five. For example, duration
				// 26400 gives second 26 and timeLeft 4, so the tip says 4 seconds remain. Once
				// second reaches 30, timeLeft is 0 and no tip appears.
				long second = duration / 1000;
				playCheckbox.setText(second + "\"");
				long timeLeft = 30 - second;
				if(timeLeft <= 5 && timeLeft > 0){
					Tip.showAndCoverIfNeed(activity, "还剩" + timeLeft + "秒");
				}

				logMsg("onRecord with second:" + duration);
			}
			
			@Override
			public void onFail(int ret) {
				logMsg("on record fail:ret" + ret);
				playCheckbox.setEnabled(false);
				recordePgb.setVisibility(View.GONE);
				playCheckbox.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				onRecordeFail();
				
				// 3: recording too short, 5: no recording permission
				if(ret == 3){
					Tip.showAndCoverIfNeed(activity, R.string.dialog_add_friends_start_recorde4);
				}else if(ret == 5){
					PermissionMgr.showAlertDialog(activity, activity.getString(R.string.getBackPwd_startRecorde_permission));
				}else{
					Tip.show(activity, R.string.dialog_add_friends_start_recorde2);
				}
			}
		});
	}
	
	private void resetInfo(){
		isRecorded = false;
		recordeLength = 0;
		remoteAudioPath = null;
	}
	
	private void endRecorde(){
		mediaRecorderHelper.endRecord();
	}
	
	/**
	 * Returns the dialog to its no-recording state and unchecks the record button, which the touch
	 * listener would otherwise leave checked.
	 */
	private void onRecordeFail(){
		resetInfo();
		deleteLocalAudio();
		playCheckbox.setText("0\"");
		recordeCheckBox.setChecked(false);
	}
	
	private void startPlayer(){
		// Preview needs a finished recording with a positive length.
		if(!isRecorded || recordeLength <= 0){
			logMsg("startPlayer when has not recorder succ");
			return;
		}
		
		mediaPlayerHelper.startPlaying(getAudioAbsFilePath(), new MediaPlayerHelper.CallBack() {
			
			@Override
			public void onPlaying(long position, long duration) {
				long second = position / 1000;
				playCheckbox.setText(second + "\"");
				playCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_pause, 0, 0, 0);
			}
			
			@Override
			public void onPrepared() {
				
			}
			
			@Override
			public void onComplete() {
				long second = recordeLength / 1000;
				playCheckbox.setText(second + "\"");
				playCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_normal, 0, 0, 0);
				
			}

			@Override
			public void onCancel() {
				long second = recordeLength / 1000;
				playCheckbox.setText(second + "\"");
				playCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_normal, 0, 0, 0);
			}

		});
	}
	
	private void stopPlayer(){
		mediaPlayerHelper.cancelPlaying();
	}
	
	private void cancelPlayer(){
		mediaPlayerHelper.cancelPlaying();
	}
	
	/**
	 * Checks the network and that the clip file is not empty, then shows a loading dialog. That
	 * dialog is closed in `onFailed` or, on success, by `submitRequest`'s callbacks. The upload
	 * callback stores the server path prefixed with "/" before sending the voice request.
	 */
	private void upLoadAudioAndSendRequest(){
		if(!NetUtil.isConnected(activity)){
			Tip.show(activity, R.string.partial_error_network);
			return;
		}
		
		File audio = new File(getAudioAbsFilePath());
		if(audio == null || audio.length() <= 0){
			Tip.show(activity, R.string.data_exception);
			MtaNewCfg.count(activity, "v240_record_file_zero");
			return;
		}
		GmqLoadingDialog.create(activity);
		FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
			
			@Override
			public void onSuccess(int id, String path, String serverMsg) {
				remoteAudioPath = "/" + path;
				logMsg("upload succ remote path : " + remoteAudioPath);
				sendVoiceRequest(remoteAudioPath, recordeLength);
			}
			
			@Override
			public void onProgress(int id, double percent) {
				
			}
			
			@Override
			public void onFailed(int id, int code) {
				GmqLoadingDialog.cancel();
				Tip.show(activity, "发送失败;code="+code);
			}
			
			@Override
			public void onCancel(int id) {
				
			}
		};
		FileUploader uploader = new FileUploader(activity, "chat", audio, uploadCallback);
		uploader.execute();
	}
	
	/**
	 * Builds the parameters shared by both request kinds: the logged-in account's two auth values
	 * and the target `uid`.
	 */
	private HashMap<String, String> getPublicParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("uid", uid);
		return params;
	}
	
	private void sendVoiceRequest(String voicePath, long voiceLength){
		HashMap<String, String> params = getPublicParams();
		params.put("voice", voicePath);
		params.put("voiceLength", voiceLength + "");
		String mtaMsg = "v181_send_voice";
		submitRequest(params, mtaMsg);
	}
	
	private void sendTxtRequest(String msg){
		HashMap<String, String> params = getPublicParams();
		params.put("msg", msg);
		String mtaMsg = "v181_send_word";
		submitRequest(params, mtaMsg);
	}
	
	/**
	 * Sends a GET to the friend-request endpoint. Without a network it closes the loading dialog,
	 * shows a tip and returns without notifying `callback`.
	 */
	private void submitRequest(HashMap<String, String> params, final String mtaMsg) {
		if(!NetUtil.isConnected(activity)){
			GmqLoadingDialog.cancel();
			Tip.show(activity, R.string.partial_error_network);
			return;
		}
		
		HttpRequestHelper.Callback requestCallback = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// On success, the dialog is cancelled and the clip deleted in all cases. If the
				// activity is finishing, the success tip and `callback.onSucc` are skipped.
				GmqLoadingDialog.cancel();
				MtaNewCfg.count(activity, "v181_send_request", mtaMsg);
				if(fromFlag == 1) {
					ReportClient.report(activity, "friend_request_send", "source", "zone");
				}
				ZoneAddFriendDialog.this.cancel();
				deleteLocalAudio();
				if(activity.isFinishing()) {
					return;
				}
				Tip.show(activity, R.string.dialog_add_friends_send_succ);
				
				if(callback != null){
					callback.onSucc();
				}
			}
			
			@Override
			public void onError(int code) {
				// Each listed server code shows its own tip, and any other code shows the generic
				// send error. `callback.onFail` always receives the raw code.
				GmqLoadingDialog.cancel();
				switch (code) {
				case 28:
					Tip.show(activity, "您已被加入系统黑名单，请到个人中心查看发言规范！");
					break;
				case 36:
					Tip.show(activity, "您已被禁言，请到个人中心查看发言规范！");
					break;
				case 54:
					Tip.show(activity, "蜜友人数已达上限，提升等级后可以添加更多的蜜友~");
					break;
				case 55:
					Tip.show(activity, "她的好友数量满了哦~");
					break;
				case 57:
					Tip.show(activity, "今天蜜友请求数已达上限");
					break;
				case 58:
					Tip.show(activity, "对方拒绝了你的蜜友请求");
					break;
				case 59:
					Tip.show(activity, "已经是蜜友");
					break;
				case 61:
					Tip.show(activity, "你已经把对方加入黑名单，请删除后再添加");
					break;
				case 62:
					Tip.show(activity, "你的请求已经发出，正在等待对方验证");
					break;
				default:
					Tip.show(activity, R.string.dialog_add_friends_send_error);
					break;
				}
				if(callback != null){
					callback.onFail(code);
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject)
					throws JSONException {
				return null;
			}
		};
		
		HttpRequestHelper task = new HttpRequestHelper(activity, requestCallback);
		String requestUrl = "/mobi/v3/friend/vali_request.json";
		task.startGetting(requestUrl, params);
	}
	
	/**
	 * Removes the clip at the fixed path if it exists; called on cancel, on success and before
	 * each new recording.
	 */
	private void deleteLocalAudio(){
		File file = new File(getAudioAbsFilePath());
		if(file != null && file.exists()){
			file.delete();
		}
	}
	
	/**
	 * A target already in the local blacklist is rejected, but only when `MBILModel` has loaded.
	 * Text mode trims the message and refuses an empty result. Voice mode needs a finished
	 * recording; it sends a stored remote path if there is one and otherwise uploads first. The
	 * dialog is cancelled only after these checks pass.
	 */
	private void addFriend(){
		if(MBILModel.instance().isInited() && MBILModel.instance().inBlackList(uid)){
			Tip.show(activity, "你已经把对方加入黑名单，请删除后再添加");
			ZoneAddFriendDialog.this.cancel();
			return;
		}
		if(currentRequestType == 1){
			String text = msgEdit.getText().toString();
			if(text == null){
				Tip.show(activity, R.string.dialog_add_friends_empty_msg);
				return;
			}
			text = text + "";//避免出现null，上面已经判断过
			text = text.trim();
			if(text== null || text.equals("")){
				Tip.show(activity, R.string.dialog_add_friends_empty_msg);
				return;
			}
			ZoneAddFriendDialog.this.cancel();
			sendTxtRequest(text);
		}else if(currentRequestType == 2){
			if(!isRecorded || recordeLength <= 0){
				Tip.show(activity, R.string.dialog_add_friends_recorde_null);
				return;
			}
			ZoneAddFriendDialog.this.cancel();
			if(remoteAudioPath != null && remoteAudioPath.length() >= 0){
				sendVoiceRequest(remoteAudioPath, recordeLength);
			}else{
				upLoadAudioAndSendRequest();
			}
		}
	}
	
	/**
	 * Joins all arguments with a comma after each, so ("a", "b") logs "a,b,".
	 */
	private void logMsg(Object... msgs){
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < msgs.length; ++i){
			buffer.append(msgs[i].toString());
			buffer.append(",");
		}
		SwitchLogger.d("ZoneAddFriendDialog", buffer.toString());
	}
	
	@Override
	public void onClick(View v) {
		if(isEventDownToRecorde){
			logMsg("onclick when isEventDownToRecord true");
			return;
		}
		switch (v.getId()) {
		case R.id.zone_add_friend_btn_text:
			changeRequestType(1);
			break;
		case R.id.zone_add_friend_btn_voice:
			changeRequestType(2);
			break;
		
		case R.id.zone_add_friend_play:
			if(!isRecorded || recordeLength <= 0){
				Tip.show(activity, R.string.dialog_add_friends_recorde_null);
				return;
			}
			if(mediaPlayerHelper.isPlaying()){
				stopPlayer();
			}else{
				startPlayer();
			}
			break;
		default:
			break;
		}
	}
	
}
