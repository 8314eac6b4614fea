/*
 * Text-typing state: shows the edit box and the face and more buttons, with the keyboard open. It
 * hands off to pool entry 0 as soon as the box holds any text, either on entry or through a text
 * watcher that is added on entry and removed on exit. Clicks on the voice, more and face buttons
 * switch to their pooled states.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.detail.DetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

class ReplyInputState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {
	

	private InputTextWatcher _inputTextWatcher = null;
	
	ReplyInputState() {
		super();
	}
	
	public void inState() {		
		// Checked before any view setup, so when text is present this state hands off without
		// changing the bar.
		if (_replyView.getSmileEditText().getText().length() > 0) {
			// text already entered: go straight to the send state
			changeToSendState();
			return;
		}
		initViewToState();
		setViewAction();
		_replyView.showImeIfNoOtherInputShowing();
	}

	private void initViewToState() {
		_replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		_replyView.getFaceCheckBox().setVisibility(View.VISIBLE);
		_replyView.getSmileEditText().setVisibility(View.VISIBLE);
		_replyView.getMoreSelectBtn().setVisibility(View.VISIBLE);
		_replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
		_replyView.getSendBtn().setVisibility(View.GONE);
		_replyView.getImeSelectBtn().setVisibility(View.GONE);
		_replyView.getImeSelectBtn2().setVisibility(View.GONE);
		_replyView.hideFaceInput();
		_replyView.showImeInput();
	}

	private void setViewAction() {
		_replyView.getAudioSelectBtn().setOnClickListener(this);
		_replyView.getMoreSelectBtn().setOnClickListener(this);
		_replyView.getSmileEditText().addTextChangedListener(getInputTextWatcher());
		_replyView.getFaceCheckBox().setOnClickListener(this);
		_replyView.getSmileEditText().setOnTouchListener(this);
	}

	@Override 
	public void outState() {
		// Without this, each visit would stack another watcher on the edit box.
		_replyView.getSmileEditText().removeTextChangedListener(getInputTextWatcher());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == _replyView.getAudioSelectBtn().getId()) {
			changeToAudioState();			
		}		
		else if (v.getId() == _replyView.getMoreSelectBtn().getId()) {
			changeToMoreState();
		}
		else if (_replyView.getFaceCheckBox().getId() == v.getId()) {
			changeToSmileState();
		}
		
	}


	private void changeToSmileState() {
		AbsReplyState newState = ReplyStatePool.create(4);
		_stateCB.onStateChange(this, newState);
	}
	private void changeToAudioState() {
		AbsReplyState newState = ReplyStatePool.create(2);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToMoreState() {
		AbsReplyState newState = ReplyStatePool.create(3);
		_stateCB.onStateChange(this, newState);
	}

	private void changeToSendState() {
		AbsReplyState newState = ReplyStatePool.create(0);
		_stateCB.onStateChange(this, newState);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		_replyView.hideFaceInput();
		_replyView.showImeInput();
		// The keyboard replaces the face panel, and returning false lets the edit box still handle
		// the touch itself (focus, cursor).
		return false;
	}
	
	/**
	 * Created once and reused, so outState removes exactly the instance that setViewAction added.
	 */
	private InputTextWatcher getInputTextWatcher() {
		if (_inputTextWatcher == null) {
			_inputTextWatcher = new InputTextWatcher(_activity, _replyView.getSmileEditText(), null);
		}
		return _inputTextWatcher;
	}
	
	private class InputTextWatcher extends DetailTextWatcher {

		public InputTextWatcher(Context _context, SmileEditText smileEditText, TextView detailTInputCounter) {
			super(_context, smileEditText, detailTInputCounter);
		}
		
		@Override
        public void afterTextChanged(Editable s) {
			// Base handling runs first; any non-empty text then leaves this state for pool entry
			// 0.
			super.afterTextChanged(s);
			if (s.length() > 0) {
				changeToSendState();
			}
		}
	}
}
