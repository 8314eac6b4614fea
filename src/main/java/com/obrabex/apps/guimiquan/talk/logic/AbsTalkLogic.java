/*
 * Keeps a caller-owned chat list in step with message send state, and inserts time header items
 * wherever two neighbouring messages are more than five minutes apart. A Timer started in the
 * constructor checks the list every 8 seconds and marks pending messages older than 15 seconds as
 * failed, through updateMsgStateByTimeout and the subclass's updateModelMsgState. After each check
 * it calls Callback.onCheckMsgDone on the UI thread. Every change to the list here is made under
 * _tliListLock. Resend handlers confirm with a dialog, set the item's state, call the subclass's
 * retalk method and then onResent. cleanUp cancels the timer thread.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbsTalkLogic {
	private static final String LOG_TAG = AbsTalkLogic.class.getSimpleName();
	/**
	 * onCheckMsgDone runs on the UI thread after every timer pass, even when nothing changed;
	 * onClearMsgDone runs on clearMsg's calling thread while the list lock is held.
	 */
	public interface Callback {
		public void onResent(TalkListItem tli);
		public void onCheckMsgDone();
		public void onClearMsgDone();
	}
	
	/**
	 * Matched against fromUid: a message with this sender never gets a time header of its own, and
	 * the gap checks at the list's ends look past it.
	 */
	private static final String FLAG_USERTIME_MSG = "MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM";
	/**
	 * 5 * 60 * 1000 = 300000 ms, the largest gap between neighbouring messages allowed without a
	 * time header between them.
	 */
	private static final long MAX_MSG_INTERVAL = (long)5 * 60 * 1000; // 5 minutes
	
	/**
	 * The timer thread walks _tliList while holding this lock, so any other change to the list
	 * made without it can race with that walk.
	 */
	protected Object _tliListLock = new Object();

	protected LinkedList<TalkListItem> _tliList;
	protected Activity _activity;
	protected TalkUser _logonUser;
	protected TalkUser _friend;
	private Callback _callback;
	private Timer _msgTimer = null;
	private TimerTask _msgTimerTask = null;
	
	/**
	 * Fields are assigned before initMsgTimer because the first timer pass runs with zero delay on
	 * another thread and reads _tliList, _activity and _callback.
	 */
	public AbsTalkLogic(Activity activity, TalkUser logonUser, TalkUser friend, LinkedList<TalkListItem> tliList, Callback callback) {
		_activity = activity;
		_logonUser = logonUser;
		_friend = friend;
		_tliList = tliList;
		_callback = callback;
		initMsgTimer();
	}
	
	public void clearUnreadCount() {
		TalkModel.instance().clearUnreadCount(_friend.uid);
	}
	
	// msgState: 1 = send failed, 2 = sending, 3 = uploading, 4 = upload failed
	private void updateMsgStateByTimeout(TalkListItem tli) {
		// 文本
		if (0 == tli.tmi.msgType && 2 == tli.tmi.msgState) {
			tli.tmi.msgState = 1;
			updateModelMsgState(tli.tmi.msgId, tli.tmi.msgState);
		// 图片
		} else if (1 == tli.tmi.msgType) {
			if (3 == tli.tmi.msgState) {
				tli.tmi.msgState = 4;
				updateModelMsgState(tli.tmi.msgId, tli.tmi.msgState);
			} else if (2 == tli.tmi.msgState) {
				tli.tmi.msgState = 1;
				updateModelMsgState(tli.tmi.msgId, tli.tmi.msgState);
			}
		// 语音
		} else if (2 == tli.tmi.msgType) {
			if (2 == tli.tmi.msgState) {
				tli.tmi.msgState = 1;
				updateModelMsgState(tli.tmi.msgId, tli.tmi.msgState);
			}
		// 分享
		} else if (4 == tli.tmi.msgType && 2 == tli.tmi.msgState) {
			tli.tmi.msgState = 1;
			updateModelMsgState(tli.tmi.msgId, tli.tmi.msgState);
		} else {
			// Any other type lands here, and so do text and share items not in state 2; they are
			// set to 1 whatever their state was.
			tli.tmi.msgState = 1;
			updateModelMsgState(tli.tmi.msgId, tli.tmi.msgState);
		}
	}
	
	private static final long CHECK_SEND_MSG_PERIOD = (long)8 * 1000; // 8 seconds
	/**
	 * With an 8 s period, an item sent at t=0 is seen at 0 and 8 s (not yet past 15 s) and is
	 * failed on the 16 s pass, so failure shows 15 to about 23 s after sendTime.
	 */
	private static final long MAX_WAIT_RESEND_MSG_TIMEOUT = (long)15 * 1000; // 15 seconds
	private void initMsgTimer() {
		_msgTimer = new Timer();
		_msgTimerTask = new TimerTask() {

			@Override
			public void run() {
				// One timestamp serves the whole pass, so every item is judged against the same
				// moment.
				long now = System.currentTimeMillis();
				SwitchLogger.d(LOG_TAG, "check send msg time out, now=" + now / 1000 + " seconds---------------");
				synchronized(_tliListLock) {
					for (int i = 0; i < _tliList.size(); ++i) {
						TalkListItem tli = _tliList.get(i);
						// messages still uploading are not timed out here
						if (1 == tli.type && 0 != tli.tmi.msgState
								&& (now - tli.tmi.sendTime > MAX_WAIT_RESEND_MSG_TIMEOUT) && 3 != tli.tmi.msgState) {
							updateMsgStateByTimeout(tli);
						}
					}
				}
				// Posted after the lock is released, so the UI callback never runs while the timer
				// thread holds the list.
				_activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						_callback.onCheckMsgDone();
					}
				});
			}};
		// Zero delay, then repeats every 8 s on the Timer's own thread until cancelMsgTimer.
		_msgTimer.schedule(_msgTimerTask, 0, CHECK_SEND_MSG_PERIOD);
	}
	
	/**
	 * Each message is added with addFirst, so tmiList must run from newest to oldest for the list
	 * to stay in time order. Example: the head is at 10:10 and the next tmi is at 10:00; the gap
	 * of 10 min exceeds 5, so a 10:10 header goes above the head and the 10:00 item goes above
	 * that header.
	 */
	public void addToTliListHead(List<TalkMsgItem> tmiList) {
		synchronized(_tliListLock) {
			TalkListItem tliPrev = null;
			if (_tliList.size() > 0) {
				tliPrev = _tliList.get(0);
			}
			for (int i = 0; i < tmiList.size(); ++i) {
				TalkMsgItem tmi = tmiList.get(i);
				TalkMsgItem tmiNext = tmi;
				// For a flag message, the gap is measured with the message after it, because the
				// flag message carries no usable time of its own.
				if (FLAG_USERTIME_MSG.equals(tmi.fromUid) && i + 1 < tmiList.size()) {
					tmiNext = tmiList.get(i + 1);
				}
				// type 2 is a time header
				if (null != tliPrev && 2 != tliPrev.type && Math.abs(tliPrev.tmi.sendTime - tmiNext.sendTime) > MAX_MSG_INTERVAL) {
					if (!FLAG_USERTIME_MSG.equals(tliPrev.tmi.fromUid)) {
						TalkListItem tli = new TalkListItem(tliPrev.tmi.sendTime);
						_tliList.addFirst(tli);
					}
				}
				// The subclass may return null; the message is then skipped, and tliPrev stays on
				// the last item actually added.
				TalkListItem tli = createTliFromTmi(tmi);
				if (null != tli) {
					_tliList.addFirst(tli);
					tliPrev = tli;
				}
			}
			// The block at the very top gets its own header, since no older message is left to
			// trigger one.
			if (null != tliPrev && 2 != tliPrev.type) {
				TalkListItem tli = new TalkListItem(tliPrev.tmi.sendTime);
				_tliList.addFirst(tli);
			}
		}
	}
	
	/**
	 * The search runs from the tail, where the newest messages sit, and stops at the first match.
	 * States 2 and 3 reset sendTime so the timer's 15-second window starts from the resend;
	 * without this, a resent old message would be failed on the next pass.
	 */
	public void updateMsgState(String msgId, int msgState) {
		synchronized(_tliListLock) {
			for (int i = _tliList.size() - 1; i >= 0; --i) {
				TalkListItem tli = _tliList.get(i);
				if (1 == tli.type && msgId.equals(tli.tmi.msgId)) {
					tli.tmi.msgState = msgState;
					if (2 == msgState || 3 == msgState) {
						tli.tmi.sendTime = System.currentTimeMillis();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Same search as updateMsgState, but it also replaces the text, and only state 2 resets
	 * sendTime.
	 */
	public void updateMsg(String msgId, String msg, int msgState) {
		synchronized(_tliListLock) {
			for (int i = _tliList.size() - 1; i >= 0; --i) {
				TalkListItem tli = _tliList.get(i);
				if (1 == tli.type && msgId.equals(tli.tmi.msgId)) {
					tli.tmi.msg = msg;
					tli.tmi.msgState = msgState;
					if (2 == msgState) {
						tli.tmi.sendTime = System.currentTimeMillis();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the new item, or null when createTliFromTmi gives none; a header added just before
	 * it stays in the list either way. Example: the last item is at 10:00 and tmi is at 10:06; 6
	 * min exceeds 5, so a 10:06 header is added before the message.
	 */
	public TalkListItem addToTliListTail(TalkMsgItem tmi) {
		synchronized(_tliListLock) {
			// An empty list always starts with a header.
			if (_tliList.size() <= 0) {
				TalkListItem tli = new TalkListItem(tmi.sendTime);
				_tliList.add(tli);
			} else {
				TalkListItem tliLast = _tliList.get(_tliList.size() - 1);
				// If the tail is a flag message, the item before it is compared instead; if that
				// item is of type 2 or 3, no header is added.
				if (FLAG_USERTIME_MSG.equals(tliLast.tmi.fromUid)
						&& (_tliList.size() - 2 >= 0)) {
					tliLast = _tliList.get(_tliList.size() - 2);
					if (2 == tliLast.type
							|| 3 == tliLast.type) {
						tliLast = null;
					}
				}
				if (null != tliLast
						&& Math.abs(tmi.sendTime - tliLast.tmi.sendTime) > MAX_MSG_INTERVAL
						&& (!(FLAG_USERTIME_MSG.equals(tmi.fromUid)))) {
					TalkListItem tli = new TalkListItem(tmi.sendTime);
					_tliList.add(tli);
				}
			}
			SwitchLogger.d(LOG_TAG, "add msg to tail, _logonUser.uid=" + _logonUser.uid
					+ ",tmi.fromUid=" + tmi.fromUid + ",msgType=" + tmi.msgType
					+ ",msgState=" + tmi.msgState);
			TalkListItem tli = createTliFromTmi(tmi);
			if (null != tli) {
				_tliList.add(tli);
			}
			return tli;
		}
	}
	
	public void clearMsg() {
		// The model is cleared before the lock is taken, and the listener is told only after the
		// in-memory list is empty.
		clearModelMsg(_friend.uid);
		synchronized(_tliListLock) {
			_tliList.clear();
			_callback.onClearMsgDone();
		}
	}

	/**
	 * Only the first item of type 0 or 1 with this msgId is removed. Example: [H, A, H, B];
	 * deleting B leaves the H at index 2 with nothing after it, so that H is removed too, giving
	 * [H, A].
	 */
	public void deleteMsg(String msgId){
		synchronized(_tliListLock) {
			for (int i = 0; i < _tliList.size(); ++i) {
				TalkListItem tli = _tliList.get(i);
				if ((tli.type == 1 || tli.type == 0) && tli.tmi.msgId.equals(msgId)) {
					_tliList.remove(i);
					if (i > 0) {
						TalkListItem tliPrev = _tliList.get(i - 1);
						TalkListItem tliNext = null;
						if (_tliList.size() > i) {
							tliNext = _tliList.get(i);
						}
						// drop a time header that no longer precedes any message
						if (tliPrev.type == 2 && (null == tliNext || tliNext.type == 2)) {
							_tliList.remove(i - 1);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Sets the played flag on the parsed audio data, then writes the new serialized form both to
	 * the item and, through the subclass, to the model.
	 */
	public void handleAudioPlay(TalkListItem tli) {
		TalkAudioData tad = TalkAudioData.create(tli.tmi.msg);
		tad.setPlayed();
		tli.tmi.msg = tad.getMsg();
		recordAudioPlayedToModel(tli.tmi.msgId, tad.getMsg());
	}
	
	protected abstract void recordAudioPlayedToModel(String msgId, String msg);
	protected abstract TalkListItem createTliFromTmi(TalkMsgItem tmi);
	protected abstract void clearModelMsg(String uid);
	protected abstract void updateModelMsgState(String msgId, int msgState);
	
	public void handleResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg
				+ ",msgType=" + tli.tmi.msgType);
		// Called before dispatch for every resend, with the message's createTime.
		GmqTalkClient.instance().restartOnResendIfNeed(tli.tmi.createTime);
		// 0 text, 1 picture, 2 audio and 4 share, per the comments above; 6 and 9 go to their own
		// handlers, and any other type does nothing.
		switch (tli.tmi.msgType) {
		case 0:
			handleTextResendClicked(tli);
			break;
		case 1:
			handlePicResendClicked(tli);
			break;
		case 4:
			handlerShareResendClicked(tli);
			break;
		case 2:
			handleAudioResendClicked(tli);
			break;
		case 6:
			handleBCardResendClicked(tli);
			break;
		case 9:
			handleGifResendClicked(tli);
			break;
		}
	}
	
	private void handleBCardResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg);
		new GmqAlertDialog(_activity, "确定重发该消息？", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				// State 2 is set before retalk, which restarts sendTime, so the timer does not
				// fail the message at once.
				updateMsgState(tli.tmi.msgId, 2);
				retalkBCard(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				_callback.onResent(tli);
				// The send is still tried offline; if it never completes, the timer marks the
				// message failed about 15 s later.
				if (!NetUtil.isConnected(_activity)){
					Tip.show(_activity, R.string.net_disable_hint);
				}
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	private void handleGifResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg);
		new GmqAlertDialog(_activity, "确定重发该消息？", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				updateMsgState(tli.tmi.msgId, 2);
				retalkGif(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				_callback.onResent(tli);
				if (!NetUtil.isConnected(_activity)){
					Tip.show(_activity, R.string.net_disable_hint);
				}
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	private void handleAudioResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg);
		new GmqAlertDialog(_activity, "确定重发该语音？", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				TalkAudioData tad = TalkAudioData.create(tli.tmi.msg);
				// A null parse stops before any state change, so the item keeps its failed state
				// and can be retried.
				if (null == tad) {
					SwitchLogger.e(LOG_TAG, "resend audio fail,talkaudiodata null");
					Tip.show(_activity, "发送失败");
					return true;
				}
				// 上传失败，重新上传本地语音
				if (4 == tli.tmi.msgState) {
					if (!(new File(tad.getPath())).exists()) {
						Tip.show(_activity, R.string.resend_audio_not_exist);
						return true;
					}
					// State 3 is skipped by the timer, so the re-upload is not timed out while it
					// runs.
					updateMsgState(tli.tmi.msgId, 3);
					retalkLocalAudio(tli.tmi.toUid, tli.tmi.msgId, tad);
				// 如果只是发送失败，另行处理
				} else if (1 == tli.tmi.msgState) {
					updateMsgState(tli.tmi.msgId, 2);
					retalkRemoteAudio(tli.tmi.toUid, tli.tmi.msgId, tad);
				}
				// In any other state nothing is sent, but the offline hint and onResent still
				// follow.
				if (!NetUtil.isConnected(_activity)){
					Tip.show(_activity, R.string.net_disable_hint);
				}
				_callback.onResent(tli);
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	private void handlerShareResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg);
		new GmqAlertDialog(_activity, "确定重发该分享？", "确定", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				updateMsgState(tli.tmi.msgId, 2);
				retalkShare(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				_callback.onResent(tli);
				if (!NetUtil.isConnected(_activity)){
					Tip.show(_activity, R.string.net_disable_hint);
				}
				return true;
			}

			@Override
			public void onCancel() {
			}
		}).show();
	}
	

	protected abstract void retalkText(String toUid, String msgId, String msg);
	protected abstract void retalkShare(String toUid, String msgId, String msg);
	protected abstract void retalkLocalPic(String toUid, String msgId, File picFile);
	protected abstract void retalkRemotePic(String toUid, String msgId, String picUrl);
	protected abstract void retalkLocalAudio(String toUid, String msgId, TalkAudioData tad);
	protected abstract void retalkRemoteAudio(String toUid, String msgId, TalkAudioData tad);
	protected abstract void retalkBCard(String toUid, String msgId, String bcardJson);
	protected abstract void retalkGif(String toUid, String msgId, String gifName);
	
	/**
	 * In state 4, msg holds a local file path that is uploaded again; in state 1, the same msg is
	 * passed on as the picture URL.
	 */
	public void handlePicResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg);
		new GmqAlertDialog(_activity, "确定重发该图片？", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				if (4 == tli.tmi.msgState) {
					File picFile = new File(tli.tmi.msg);
					if (!picFile.exists()) {
						Tip.show(_activity, "该图片已不存在");
						return true;
					}
					updateMsgState(tli.tmi.msgId, 3);
					retalkLocalPic(tli.tmi.toUid, tli.tmi.msgId, picFile);
				} else if (1 == tli.tmi.msgState) {
					updateMsgState(tli.tmi.msgId, 2);
					retalkRemotePic(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				}
				if (!NetUtil.isConnected(_activity)){
					Tip.show(_activity, R.string.net_disable_hint);
				}
				_callback.onResent(tli);
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	public void handleTextResendClicked(final TalkListItem tli) {
		SwitchLogger.d(LOG_TAG, "begin to resend msg, msgId=" + tli.tmi.msgId + ",msg=" + tli.tmi.msg);
		new GmqAlertDialog(_activity, "确定重发该消息？", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				updateMsgState(tli.tmi.msgId, 2);
				retalkText(tli.tmi.toUid, tli.tmi.msgId, tli.tmi.msg);
				_callback.onResent(tli);
				if (!NetUtil.isConnected(_activity)) {
					Tip.show(_activity, R.string.net_disable_hint);
				}
				return true;
			}
			
			@Override
			public void onCancel() {
			}
		}).show();
	}
	
	/**
	 * Both fields are nulled after cancelling, so later calls do nothing.
	 */
	private void cancelMsgTimer() {
		if (null != _msgTimer) {
			_msgTimer.cancel();
			_msgTimer = null;
		}
		if (null != _msgTimerTask) {
			_msgTimerTask.cancel();
			_msgTimerTask = null;
		}
	}
	
	/**
	 * Also clears this friend's unread count in TalkModel before the timer stops.
	 */
	public void cleanUp() {
		clearUnreadCount();
		cancelMsgTimer();
	}
}
