/*
 * Face-panel state of the reply bar. It shows the edit box with the face panel instead of the
 * keyboard and offers an ime button back to keyboard input. It swaps between the send and audio
 * buttons depending on whether the box holds text. Clicks and touches become state-change requests
 * for the pooled states at index 1, 2 or 3, or a send through the reply callback. The watcher
 * installed on entry keeps the send/audio swap in step with typing, and outState removes it again.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.detail.DetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

class ReplySmileState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener {

	private InputTextWatcher _inputTextWatcher;
	
	
	@Override
	public void inState() {
		initViewToState();
		setViewAction();
		
		_replyView.showFaceInput();
		
	}
	
	/**
	 * 初始化view为状态对应的样式
	 */
	private void initViewToState() {
		
		// The face button stays hidden while the face panel is open. The ime button shown below is
		// the way back to keyboard input, through changeToTextState.
		_replyView.getFaceCheckBox().setVisibility(View.GONE);
		_replyView.getSmileEditText().setVisibility(View.VISIBLE);
		
		// 打开更多
		_replyView.getMoreSelectBtn().setVisibility(View.VISIBLE);
		_replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
		
		// 输入法切换
		_replyView.getImeSelectBtn().setVisibility(View.VISIBLE);
		_replyView.getImeSelectBtn2().setVisibility(View.GONE);
		
		// 输入框有文字，不显示语音，显示发送
		if(_replyView.getSmileEditText().length() > 0) {
			_replyView.getSendBtn().setVisibility(View.VISIBLE);
			_replyView.getAudioSelectBtn().setVisibility(View.GONE);
		}
		else {
			_replyView.getSendBtn().setVisibility(View.GONE);
			_replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
		}
		
	}

	private void setViewAction() {
		// 切换到语音模式
		_replyView.getAudioSelectBtn().setOnClickListener(this);
		_replyView.getMoreSelectBtn().setOnClickListener(this);
		SmileEditText editText = _replyView.getSmileEditText();
		// getInputTextWatcher returns the same instance each time, so the removal in outState
		// matches this add.
		editText.addTextChangedListener(getInputTextWatcher());
		editText.setOnTouchListener(this);
		_replyView.getImeSelectBtn().setOnClickListener(this);
		_replyView.getSendBtn().setOnClickListener(this);
	}
	
	@Override
	public void outState() {
		_replyView.getSmileEditText().removeTextChangedListener(getInputTextWatcher());
	}

	@Override
	public void onClick(View v) {
		// 切换到语音模式
		if ( v.getId() == _replyView.getAudioSelectBtn().getId() ) {
			changeToAudioState();
			return;
		}
		if ( v.getId() == _replyView.getMoreSelectBtn().getId() ) {
			changeToMoreState();
			return;
		}
		// 表情状态输入框被点击后切换到默认模式
		if ( _replyView.getSmileEditText().getId() == v.getId()) {
			changeToTextState();
			return;
		}
		
		if ( _replyView.getImeSelectBtn().getId() == v.getId() ) {
			changeToTextState();
			return;
		}
		
		if( _replyView.getSendBtn().getId() == v.getId() ) {
			_replyCB.onSendMsg();
		}
	}
	
	/**
	 * 切换到默认输入状态
	 */
	private void changeToTextState() {
		AbsReplyState nextState = ReplyStatePool.create(1);
		_stateCB.onStateChange(this, nextState);
	}
	
	/**
	 * 切换到语音模式
	 */
	private void changeToAudioState() {
		AbsReplyState nextState = ReplyStatePool.create(2);
		_stateCB.onStateChange(this, nextState);
	}

	private void changeToMoreState() {
		AbsReplyState nextState = ReplyStatePool.create(3);
		_stateCB.onStateChange(this, nextState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event on the edit box requests index 1, not just a completed tap. Returning
		// false still lets the box process the event.
		changeToTextState();
		return false;
	}
	
	private InputTextWatcher getInputTextWatcher() {
		if(null == _inputTextWatcher) {
			_inputTextWatcher = new InputTextWatcher(_activity, _replyView.getSmileEditText(), null);
		}
		return _inputTextWatcher;
	}
	
	private class InputTextWatcher extends DetailTextWatcher {
		
		public InputTextWatcher(Context context, SmileEditText editText, TextView showLimitText) {
			super(context, editText, showLimitText);
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// Unlike ReplySendState, an empty box does not leave this state; it only swaps the
			// send button back to the audio button.
			if(s.length() > 0) {
				_replyView.getSendBtn().setVisibility(View.VISIBLE);
				_replyView.getAudioSelectBtn().setVisibility(View.GONE);
			}
			else {
				_replyView.getSendBtn().setVisibility(View.GONE);
				_replyView.getAudioSelectBtn().setVisibility(View.VISIBLE);
			}
		}
	}
	
}
