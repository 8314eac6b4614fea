/*
 * Keyboard-input state of the reply bar. It is used while the text box holds text. It shows the
 * edit box, send, more and face buttons, hides the audio controls and raises the keyboard. Button
 * clicks become requests to the state callback for the pooled state at a given index, and a text
 * watcher drops back to index 1 as soon as the box is emptied. inState sets up the views and
 * listeners, and outState removes only the watcher.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.content.Context;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.guimishuo.detail.DetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

/**
 * 显示键盘状态，包括输入框和发送按钮
 */
class ReplySendState extends AbsReplyState implements View.OnClickListener, View.OnTouchListener  {
	
	/**
	 * Created lazily and kept for the life of this pooled instance, so the watcher removed in
	 * outState is the same object that setViewAction added.
	 */
	private InputTextWatcher _inputTextWatcher;
	
	@Override
	public void inState() {
		// 打开键盘，但是输入框里面没有文字
		if(_replyView.getSmileEditText().getText().length() <= 0) {
			// An empty box leaves nothing to send, so control passes straight to index 1
			// (ReplyInputState in ReplyStatePool) without touching the views or listeners.
			changeToTextState();
			return;
		}
		initViewToState();
		setViewAction();

		// 显示键盘
		_replyView.showImeIfNoOtherInputShowing();
	}

	/**
	 * 初始化view的状态
	 */
	private void initViewToState() {
		//隐藏语音按钮
		_replyView.getAudioSelectBtn().setVisibility(View.GONE);
		_replyView.getSmileEditText().setVisibility(View.VISIBLE);
		_replyView.getSendBtn().setVisibility(View.VISIBLE);
		_replyView.getImeSelectBtn2().setVisibility(View.GONE);
		
		//打开更多菜单
		_replyView.getMoreSelectBtn().setVisibility(View.VISIBLE);
		_replyView.getAudioRecordCheckBox().setVisibility(View.GONE);
		_replyView.getFaceCheckBox().setVisibility(View.VISIBLE);
		_replyView.getImeSelectBtn().setVisibility(View.GONE);
		
		_replyView.hideFaceInput();
		_replyView.showImeInput();
	}

	/**
	 * 设置View的事件，只有处于这个状态的时候才持有这些事件
	 */
	private void setViewAction() {
		_replyView.getAudioSelectBtn().setOnClickListener(this);
		_replyView.getAudioRecordCheckBox().setOnClickListener(this);
		_replyView.getFaceCheckBox().setOnClickListener(this);
		// TextView keeps added watchers in a list, so pairing this add with the removal in
		// outState keeps one registration per entry into the state.
		_replyView.getSmileEditText().addTextChangedListener(getInputTextWatcher());
		_replyView.getSmileEditText().setOnTouchListener(this);
		_replyView.getSendBtn().setOnClickListener(this);
		_replyView.getMoreSelectBtn().setOnClickListener(this);
	}
	
	@Override
	public void outState() {
		_replyView.getSmileEditText().removeTextChangedListener(getInputTextWatcher());
	}

	@Override
	public void onClick(View v) {
		// 切换到语音模式
		if ( _replyView.getAudioSelectBtn().getId() == v.getId()) {
			changeToAudioState();
		// 切换到表情模式
		} else if ( _replyView.getFaceCheckBox().getId() == v.getId() ) {
			changeToSmileState();
		// 发送消息
		} else if ( _replyView.getSendBtn().getId() == v.getId()) {
			// Sending is handed to the reply callback. This state does not clear the box itself;
			// if the text is later emptied, the watcher performs the switch.
			_replyCB.onSendMsg();
		} else if ( _replyView.getMoreSelectBtn().getId() == v.getId() ) {
			changetToMoreState();
		// 切换到普通文字模式
		} else if ( _replyView.getImeSelectBtn().getId() == v.getId() ) {
			changeToTextState();
		}
	}
	
	/**
	 * 切换到表情状态
	 */
	private void changeToSmileState() {
		// Index 4 maps to ReplySmileState in ReplyStatePool. The callback receives both the
		// current state and the next one.
		AbsReplyState nextState = ReplyStatePool.create(4);
		_stateCB.onStateChange(this, nextState);
	}
	
	/**
	 * 切换到更多菜单状态
	 */
	private void changetToMoreState() {
		AbsReplyState nextState = ReplyStatePool.create(3);
		_stateCB.onStateChange(this, nextState);
	}

	/**
	 * 切换到语音模式
	 */
	private void changeToAudioState() {
		AbsReplyState nextState = ReplyStatePool.create(2);
		_stateCB.onStateChange(this, nextState);
	}
	
	/**
	 * 切换到文字模式
	 */
	private void changeToTextState() {
		AbsReplyState nextState = ReplyStatePool.create(1);
		_stateCB.onStateChange(this, nextState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//一点就弹出键盘
		_replyView.showImeInput();
		// Returning false leaves the event unconsumed, so after the keyboard is shown the edit box
		// still handles the touch itself, such as focus and cursor placement.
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
			//输入框没有内容就变成第一种状态
			if(s.length() <= 0) {
				changeToTextState();
			}
		}
	}

}
