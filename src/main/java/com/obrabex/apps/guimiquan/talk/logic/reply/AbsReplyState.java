/*
 * Base of the reply-bar states. The state machine injects the activity, view and both callbacks
 * through setState and then calls inState; outState runs before the next state takes over.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

import android.app.Activity;

import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;

abstract class AbsReplyState {
	
	public interface IStateCallBack {
		void onStateChange(AbsReplyState oldState, AbsReplyState newState);
	}
	
	protected Activity _activity;
	protected TalkReplyView _replyView;
	protected IStateCallBack _stateCB;
	protected IReplyCallBack _replyCB;	

	protected AbsReplyState() {
		
	}

	/**
	 * Must run before inState, because every subclass reads these fields there.
	 */
	public void setState(Activity activity, TalkReplyView replyView, IStateCallBack stateCB, IReplyCallBack replyCB) {
		_replyView = replyView;
		_stateCB = stateCB;
		_replyCB = replyCB;
		_activity = activity;
	}
	
	public abstract void inState();
	public abstract void outState();
	public boolean hideFaceAndMoreInput(){
		return _replyView.resetInputView();
	}
}
