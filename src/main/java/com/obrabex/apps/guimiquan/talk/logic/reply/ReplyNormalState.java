/*
 * Resting state of the reply bar: resets the input view on entry and shows send or voice depending
 * on typed text. Clicks move to the voice, face or more states. Send passes the message to the
 * host and then moves to pool entry 1. A touch on the edit box picks entry 1 when the box is empty
 * and entry 0 when it has text.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.view.MotionEvent;
import android.view.View;

public class ReplyNormalState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {
	
	ReplyNormalState() {
		super();
	}

	@Override
	public void inState() {
		initViewToState();
		setViewAction();
		_replyView.resetInputView();
	}

	private void initViewToState() {
		_replyView.getSmileEditText().setVisibility(View.VISIBLE);
		// Same rule as the more state: an empty box shows the voice button, typed text shows send.
		if (_replyView.getSmileEditText().length() > 0) {
			_replyView.getSendBtn().setVisibility(View.VISIBLE);
			_replyView.getAudioSelectBtn().setVisibility(View.GONE);
		}
		else {
			_replyView.getSendBtn().setVisibility(View.GONE);
			_replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		}
		_replyView.getImeSelectBtn2().setVisibility(View.GONE);
		_replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
	}

	private void setViewAction() {
		_replyView.getAudioSelectBtn().setOnClickListener(this);
		_replyView.getAudioRecordCheckBox().setOnClickListener(this);
		_replyView.getFaceCheckBox().setOnClickListener(this);
		_replyView.getSmileEditText().setOnTouchListener(this);
		_replyView.getSendBtn().setOnClickListener(this);
		_replyView.getMoreSelectBtn().setOnClickListener(this);		
	}

	@Override
	public void outState() {
	}


	@Override
	public void onClick(View v) {
		if (_replyView.getAudioSelectBtn().getId() == v.getId()) {
			changeToAudioState();
		}
		else if (_replyView.getFaceCheckBox().getId() == v.getId()) {
			changeToSmileState();
		}
		else if (_replyView.getSendBtn().getId() == v.getId()) {
			_replyCB.onSendMsg();
			changeToTextState();
		}
		else if (_replyView.getMoreSelectBtn().getId() == v.getId()) {
			changetToMoreState();
		}
		else if (_replyView.getSmileEditText().getId() == v.getId()) {
			changeToTextState();
		}
	}	

	private void changeToSmileState() {
		AbsReplyState newState = ReplyStatePool.create(4);
		_stateCB.onStateChange(this, newState);
	}
	
	private void changetToMoreState() {
		AbsReplyState newState = ReplyStatePool.create(3);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToAudioState() {
		AbsReplyState newState = ReplyStatePool.create(2);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToSendState() {
		AbsReplyState newState = ReplyStatePool.create(0);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToTextState() {
		AbsReplyState newState = ReplyStatePool.create(1);
		_stateCB.onStateChange(this, newState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// An empty box goes to entry 1 and one with text to entry 0; returning false lets the box
		// handle the touch too.
		if (_replyView.getSmileEditText().length() <= 0) {
			changeToTextState();
		}
		else {
			changeToSendState();
		}
		return false;
	}

}
