/*
 * Owns the current reply state and swaps it through one shared callback. init must be called
 * before start, and start must run before hideFaceAndMoreInput.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.app.Activity;

import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.libs.common.util.SwitchLogger;

public class ReplyAutoStateMachine {
	
	private Activity _activity;
	private TalkReplyView _replyView;
	private AbsReplyState _replyState;
	private AbsReplyState.IStateCallBack _stateCallback;
	private IReplyCallBack _sendCB;
	
	public ReplyAutoStateMachine() {
		
	}
	
	public void init(Activity activity, TalkReplyView replyView, IReplyCallBack sendCB) {
		_replyView = replyView;
		_sendCB = sendCB;
		_activity = activity;
	}

	public void start() {
		// Without a view or host callback the machine stays unstarted and _replyState stays null.
		if (_replyView == null || _sendCB == null) {
			logMsg("start fail replyView null or sendCB null");
			return;
		}
		MediaRecorderLogic mediaRecorderLogic =MediaRecorderLogic.getInstance();
		mediaRecorderLogic.init(_activity);		
		_stateCallback = new AbsReplyState.IStateCallBack() {
			
			@Override
			public void onStateChange(AbsReplyState oldState, AbsReplyState newState) {
				// The old state cleans up first, so it removes the listeners it added before the
				// new state binds its own to the same views.
				oldState.outState();
				_replyState = newState;
				_replyState.setState(_activity, _replyView, _stateCallback, _sendCB);
				_replyState.inState();
			}
		};
		
		ReplyStatePool.initAllState();
		// Pool index 0 is the first state, set up with the same setState-then-inState order that
		// every switch uses.
		_replyState = ReplyStatePool.create(0);
		_replyState.setState(_activity, _replyView, _stateCallback, _sendCB);
		_replyState.inState();
	}
	public boolean hideFaceAndMoreInput(){
		return _replyState.hideFaceAndMoreInput();
	}
	private void logMsg(String msg) {
		SwitchLogger.d("ReplyAutoStateMachine", msg);
	}

}
