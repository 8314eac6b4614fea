/*
 * Drives the press-and-hold voice button. A touch down asks the host whether recording may start,
 * then starts MediaRecorderLogic and switches the button to its recording look. Moves switch
 * between a send hint and a cancel hint, and the last finger lifted either ends or cancels the
 * recording. Extra fingers are counted so that lifting one of several keeps the recording going,
 * and fingers that land outside the button area are tracked apart and ignored. Recorder callbacks
 * drive the volume meter and a countdown tip, and on success they pass the file to the host.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.PermissionMgr;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;

class ReplyAudioState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {
	

	private static String TAG = "ReplyAudioState";
	private MediaRecorderLogic _mediaRecorderLogic;
	/**
	 * True from an accepted touch down until success, failure or reset; every release and move
	 * branch checks it.
	 */
	private boolean _isRecording = false;
	/**
	 * True until the recorder reports a positive volume or succeeds; move events leave the view
	 * alone meanwhile.
	 */
	private boolean _isPrepareing =false;
	
	/**
	 * Count of held fingers that landed inside the button area; recording ends only when it drops
	 * to zero.
	 */
	private int downPointer = 0;
	/**
	 * Pointer ids of extra fingers that went down outside the button area, so their moves and
	 * lifts are ignored.
	 */
	private ArrayList<Integer> outEdgeDownPointer = new ArrayList<Integer>();
	
	ReplyAudioState() {
		super();
	}
	
	@Override 
	public void inState() {
		if (null == _mediaRecorderLogic) {
			_mediaRecorderLogic = MediaRecorderLogic.getInstance();
		}		
		initViewToState();
		setViewAction();
		_replyView.getAudioRecordCheckBox().setChecked(false);
		_replyView.resetInputView();
	}


	
	private void initViewToState() {
		_replyView.getAudioRecordCheckBox().setVisibility(View.VISIBLE);
		_replyView.getImeSelectBtn2().setVisibility(View.VISIBLE);
		_replyView.getAudioSelectBtn().setVisibility(View.GONE);
		_replyView.getSmileEditText().setVisibility(View.GONE);
		_replyView.getSendBtn().setVisibility(View.GONE);
	}

	private void setViewAction() {
		_replyView.getMoreSelectBtn().setOnClickListener(this);
		_replyView.getImeSelectBtn2().setOnClickListener(this);
		_replyView.getAudioRecordCheckBox().setOnTouchListener(this);
		_replyView.getFaceCheckBox().setOnClickListener(this);
	}

	@Override 
	public void outState() {
		_replyView.getAudioRecordCheckBox().setChecked(false);
		_replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_press_to_talk);	
		_replyView.hideRecordView();
		// finish a recording that is still running when the state is left
		if (_isRecording) {
			endRecord();
		}
		// Cleared so the next visit starts from zero even if a gesture was cut off mid-press.
		resetDownPointer();
		setRecordFlag(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == _replyView.getMoreSelectBtn().getId()) {		
			changeToMoreState();
		}
		else if (v.getId() == _replyView.getImeSelectBtn2().getId()) {
			changeToTextState();
		}
		else if (v.getId() == _replyView.getFaceCheckBox().getId()){
			changeToSmileState();
		}
	}	
	
	private void changeToSmileState() {
		AbsReplyState newState = ReplyStatePool.create(4);
		_stateCB.onStateChange(this, newState);
	}
	
	private void changeToMoreState() {
		AbsReplyState newState = ReplyStatePool.create(3);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToTextState() {
		AbsReplyState newState = ReplyStatePool.create(1);
		_stateCB.onStateChange(this, newState);
	}

	private void startRecord() {
		_replyView.showRecordPreparingView();
		_isPrepareing = true;
		_mediaRecorderLogic.startRecord(
			new MediaRecorderLogic.CallBack() {
				@Override
				public void onSucc(String filePath, long duration) {
					logMsg("on record succ:" + filePath);
					_replyCB.onSendAudio(filePath, duration);
					setRecordFlag(false);
					_isPrepareing = false;
				}
				@Override
				public void onRecorde(long ms, long elapsed,
						float vol) {
					// A non-positive volume is taken to mean the recorder is not running yet, so
					// nothing on screen changes.
					if (vol <= 0) {
						logMsg("on recording with volume : " + vol + ",recorder has not start");
					}
					else {
						_isPrepareing = false;
						if (!_isRecording) {
							return;
						}
						// Whole seconds left of a 60 second limit, truncated. For example, elapsed
						// 52300 ms gives 7700 / 1000 = 7. The tip shows while elapsed is between
						// 50000 and 59000 ms, when ret runs from 10 down to 1.
						int ret = (60 * 1000 - (int)elapsed) / 1000;
						if (ret <= 10 && ret > 0 && _isRecording) {
							Tip.showAndCoverIfNeed(_activity, "还剩" + ret + "秒");					
						}
						_replyView.showRecordingViewWithVoice(vol);
					}
				}
				@Override
				public void onFail(int ret) {
					logMsg("on record fail:ret" + ret);
					// Code 3 shows the too-short message and code 5 shows the permission dialog;
					// any other code shows a generic failure tip.
					if (ret == 3) {
						Tip.show(_activity, R.string.talk_audio_record_too_short);
					} else if (ret == 5) { // 没权限
						PermissionMgr.showAlertDialog(_activity, _activity.getString(R.string.talk_audio_permission_tip));
					} else {
						Tip.show(_activity, R.string.talk_audio_record_failed);
					}
					setRecordFlag(false);
				}
			}
		);
		logMsg("start record");
	}
	

	private void cancelRecord() {
		_mediaRecorderLogic.cancelRecord();
		MtaNewCfg.count(_activity, "v180_voiceMessage_back");
		logMsg("cancel record");
	}

	private void endRecord() {
		logMsg("end record");
		_mediaRecorderLogic.endRecord();
		
	}

	/**
	 * Hit test in screen coordinates against the button rectangle, stretched up by one eighth of
	 * the screen height and down by a full screen height. For a 1920 px screen the top edge moves
	 * up 240 px, so only a slide well above the button counts as outside.
	 */
	private boolean isInAudioCheckBox(MotionEvent event) {
		View audioCheckBox = _replyView.getAudioRecordCheckBox();
		Rect rc = new Rect();
		audioCheckBox.getGlobalVisibleRect(rc);
		int edge = DeviceInfo.getScreenHeight(_activity);
		rc.top -= edge / 8;
		rc.bottom += edge;
		return rc.contains((int)event.getRawX(), (int)event.getRawY());
	}
	
	private void logMsg(String msg) {
		SwitchLogger.d(TAG, msg);
	}

	
	private boolean isEndRecordInAble() {
		return downPointer > 0 ? false : true;
	}
	private void resetDownPointer() {
		downPointer = 0;
	}
	private void addDownPointer() {
		++downPointer;
	}
	private void removeDownPointer() {
		--downPointer;
		if (downPointer < 0) {
			downPointer = 0;
		}
	}
	/**
	 * Clearing the flag also restores the idle text and hides the record overlay, so every end
	 * path shares one reset.
	 */
	private void setRecordFlag(boolean flag) {
		if (flag) {
			_isRecording = true;		
		} else {
			_isRecording = false;
			_replyView.getAudioRecordCheckBox().setChecked(false);
			_replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_press_to_talk);	
			_replyView.hideRecordView();
		}
	}
	
	private boolean addOutEdgeDownPointer(MotionEvent event) {
		if (!isInAudioCheckBox(event)) {
			// Stores the id of the pointer behind this event, which for POINTER_DOWN is the finger
			// just added.
			outEdgeDownPointer.add(event.getPointerId(event.getActionIndex()));
			return true;
		}
		else {
			return false;
		}
	}
	// return: a down pointer has removed from out edge list ?
	private boolean deleteEdgeDownPointer(MotionEvent event) {
		int index = isInOutEdgeDownPointers(event);
		if (index >= 0 && index < outEdgeDownPointer.size()) {
			outEdgeDownPointer.remove(index);
			return true;
		}
		return false;
	}
	/**
	 * Returns the list index of the event's action pointer, or -1. For MOVE events the action
	 * index is 0, so only the first pointer is checked.
	 */
	private int isInOutEdgeDownPointers(MotionEvent event) {
		for (int i = 0; i < outEdgeDownPointer.size(); i++) {
			if (event.getPointerId(event.getActionIndex()) == outEdgeDownPointer.get(i)) {
				return i;
			}
		}
		return (-1);		
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Touches from any other view are consumed without acting on them.
		if (v.getId() != (_replyView.getAudioRecordCheckBox().getId())) {
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:	
				// If the host refuses, _isRecording stays false, so the later release does
				// nothing.
				if (!_replyCB.onStartRecordAudio()) {
					return true;
				}
				// A fresh gesture starts with one counted finger and no outside fingers.
				resetDownPointer();
				outEdgeDownPointer.clear();
				setRecordFlag(true);
				addDownPointer();
				_replyView.getAudioRecordCheckBox().setChecked(true);
				_replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_release_to_send);	
				_replyView.showRecordingView();
				startRecord();
				break;			
			case MotionEvent.ACTION_POINTER_UP:				
				// Lifting an outside finger only drops it from the list; any other lifted finger
				// falls through to the release handling below.
				if (deleteEdgeDownPointer(event)) {
					logMsg("delete an down pointer out of edge");
					break;
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (_isRecording) {
					removeDownPointer();
					if (isEndRecordInAble()) {
						// 当不存在其它down事件时,结束录音
						_replyView.getAudioRecordCheckBox().setChecked(false);
						_replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_press_to_talk);	
						// Where the last finger lifts decides the outcome: outside the stretched
						// area cancels, inside ends the recording.
						if (!isInAudioCheckBox(event)) {
							cancelRecord();
						}
						else {
							endRecord();
						}
						_replyView.hideRecordView();
					}
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// An extra finger inside the area adds to the count; one outside is only recorded.
				if (!addOutEdgeDownPointer(event)) {
					addDownPointer();					
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves of an outside finger are ignored. Otherwise the hint flips between cancel
				// and send as the finger leaves or re-enters the area.
				if (isInOutEdgeDownPointers(event) < 0) {
					if (_isRecording && !_isPrepareing) {
						_replyView.getAudioRecordCheckBox().setChecked(true);
						if (!isInAudioCheckBox(event)) {					
							_replyView.showUptoCancelRecordView();					
							_replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_release_to_cancel);
						}
						else {					
							_replyView.showRecordingView();
							_replyView.getAudioRecordCheckBox().setText(R.string.talk_audio_release_to_send);	
						}
					}
				}
				break;
		}
		// Always consumes the event, so the button's own touch handling does not run.
		return true;
	}

}
