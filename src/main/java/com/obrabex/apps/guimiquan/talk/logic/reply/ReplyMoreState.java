/*
 * Shows the extra-tools panel, with either the send button or the voice button depending on
 * whether text is typed. When the host accepts a picture send, the bar moves to pool entry 5; call
 * and add-time leave the state as it is. Touching the edit box or the keyboard button returns to
 * pool entry 1.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.view.MotionEvent;
import android.view.View;

class ReplyMoreState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {
	

	ReplyMoreState() {
		super();
	}
	
	@Override 
	public void inState() {
		
		initViewToState();
		setViewAction();
		_replyView.showMoreInput();
	}

	
	private void initViewToState() {
		_replyView.getFaceCheckBox().setVisibility(View.VISIBLE);
		_replyView.getSmileEditText().setVisibility(View.VISIBLE);
		_replyView.getImeSelectBtn().setVisibility(View.VISIBLE);
		_replyView.getImeSelectBtn2().setVisibility(View.GONE);
		_replyView.getMoreSelectBtn().setVisibility(View.GONE);
		_replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
		
		// Send button when the box has text, voice button when it is empty; for example, "hi"
		// shows send.
		if (_replyView.getSmileEditText().length() > 0) {
			_replyView.getSendBtn().setVisibility(View.VISIBLE);
			_replyView.getAudioSelectBtn().setVisibility(View.GONE);
		}
		else {
			_replyView.getSendBtn().setVisibility(View.GONE);
			_replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		}
	}

	private void setViewAction() {
		_replyView.getAudioRecordCheckBox().setOnClickListener(this);
		_replyView.getImeSelectBtn().setOnClickListener(this);
		_replyView.getSmileEditText().setOnTouchListener(this);
		_replyView.getFaceCheckBox().setOnClickListener(this);
		// Routes the tool items' clicks to this state's onClick.
		_replyView.setChatToolsClickListeners(this);
		_replyView.getSendBtn().setOnClickListener(this);
	}

	@Override 
	public void outState() {
		_replyView.hideMoreInput();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == _replyView.getAudioRecordCheckBox().getId()) {
			changeToAudioState();
		}		
		else if (v.getId() == _replyView.getImeSelectBtn().getId()) {
			changeToTextState();
		}
		else if (_replyView.getSmileEditText().getId() == v.getId()) {
			changeToTextState();
		}
		else if (_replyView.getFaceCheckBox().getId() == v.getId()) {
			changeToSmileState();
		}
		else if (_replyView.getLocalPicTxt() != null && _replyView.getLocalPicTxt().getId() == v.getId()){
			// The state changes only when the host returns true; otherwise the panel stays open.
			if(_replyCB.onSendLocalPicture()){
				changeToNormalState();
			}
		}
		else if (_replyView.getCameraTxt() != null && _replyView.getCameraTxt().getId() == v.getId()){
			if(_replyCB.onSendCameraPicture()){
				changeToNormalState();
			}
		}
		else if (_replyView.getCallTxt() != null && _replyView.getCallTxt().getId() == v.getId()){
			_replyCB.onSendCall();
		}
		else if (_replyView.getAddTimeTxt() != null && _replyView.getAddTimeTxt().getId() == v.getId()){
			_replyCB.onAddTime();
		}
		else if (_replyView.getSendBtn().getId() == v.getId()) {
			_replyCB.onSendMsg();
		}
	}
	
	private void changeToSmileState() {
		AbsReplyState newState = ReplyStatePool.create(4);
		_stateCB.onStateChange(this, newState);
	}
	
	private void changeToNormalState() {
		AbsReplyState newState = ReplyStatePool.create(5);
		_stateCB.onStateChange(this, newState);
	}	
	
	private void changeToAudioState() {
		AbsReplyState newState = ReplyStatePool.create(2);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToTextState() {
		AbsReplyState newState = ReplyStatePool.create(1);
		_stateCB.onStateChange(this, newState);
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the edit box leaves for pool entry 1, and returning false lets the box
		// still handle the touch.
		changeToTextState();		
		return false;
	}


}
