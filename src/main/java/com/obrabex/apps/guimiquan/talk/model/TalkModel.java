package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat store of the logged-in user: one-to-one messages (TalkSqlDbMgr), group messages
 * (GroupTalkSqlDbMgr) and the latest-conversation list with unread counts, drafts and the top
 * flag (a per-user SolifyArrayList).
 */
public class TalkModel {
	private static final String LOG_TAG = TalkModel.class.getSimpleName();
	/** A sender makes a sound at most once in this time. */
	private static final long NOTIFY_INTERVAL = 3 * 1000;

	private static TalkModel _instance = null;

	private TalkSqlDbMgr _talkDbMgr = null;
	private GroupTalkSqlDbMgr _groupDbMgr = null;
	private SolifyArrayList<LatestMsgEntity> _latestMsgList = null;
	private String _talkingFriendId = null;
	private List<Callback> _callbackList = new ArrayList<Callback>();
	private List<IAddLatestMsgObserver> _observerList = new ArrayList<IAddLatestMsgObserver>();
	private ClearTalkHistoryCallback _clearTalkHistoryCallback = null;
	private Map<String, Long> _lastNotifyTime = new HashMap<String, Long>();

	public interface Callback {
		public void onTotalUnreadChanged(int totalUnreadCount);
	}

	public interface ClearTalkHistoryCallback {
		public void onClearTalkHistory();
	}

	public interface IAddLatestMsgObserver {
		public void onAddLatestMsg(LatestMsgEntity entity);
	}

	public static synchronized TalkModel instance() {
		if (null == _instance) {
			_instance = new TalkModel();
		}
		return _instance;
	}

	public synchronized void init(Context context, String uid) {
		SwitchLogger.d(LOG_TAG, "init, uid=" + uid);
		_talkDbMgr = new TalkSqlDbMgr(context, "talk_" + uid);
		_groupDbMgr = new GroupTalkSqlDbMgr(context, uid);
		_latestMsgList = new SolifyArrayList<LatestMsgEntity>(context, "latest_msg_" + uid, -1);
	}

	public synchronized boolean isInited() {
		return null != _talkDbMgr;
	}

	public synchronized void close() {
		if (null != _talkDbMgr) {
			_talkDbMgr.close();
			_groupDbMgr.close();
		}
		_talkDbMgr = null;
		_groupDbMgr = null;
		_latestMsgList = null;
		_talkingFriendId = null;
		_callbackList.clear();
		_observerList.clear();
		_lastNotifyTime.clear();
	}

	public synchronized void addCallback(Callback callback) {
		_callbackList.add(callback);
	}

	public synchronized void removeCallback(Callback callback) {
		_callbackList.remove(callback);
	}

	public synchronized void addLatestMsgObserver(IAddLatestMsgObserver observer) {
		_observerList.add(observer);
	}

	public void setClearTalkHistoryCallback(ClearTalkHistoryCallback callback) {
		_clearTalkHistoryCallback = callback;
	}

	public void removeTalkHistoryCallback() {
		_clearTalkHistoryCallback = null;
	}

	/** The friend or group whose talk page is open, or null. */
	public String getTalkingFriendId() {
		return _talkingFriendId;
	}

	public void setTalkingFriendId(String id) {
		_talkingFriendId = id;
	}

	public synchronized boolean needNotify(String fromUid) {
		long now = System.currentTimeMillis();
		Long last = _lastNotifyTime.get(fromUid);
		if (null != last && now - last < NOTIFY_INTERVAL) {
			return false;
		}
		_lastNotifyTime.put(fromUid, now);
		return true;
	}

	// ---- one-to-one messages ----

	public boolean addMsg(TalkMsgItem tmi) {
		return _talkDbMgr.addMsg(tmi);
	}

	public boolean deleteMsg(String msgId) {
		return _talkDbMgr.deleteMsg(msgId);
	}

	public void updateMsgState(String msgId, int msgState) {
		_talkDbMgr.updateMsgState(msgId, msgState);
		updateLatestMsgState(msgId, msgState);
	}

	public void recordUploadPicSucc(String msgId, String data) {
		_talkDbMgr.updateMsgContent(msgId, data);
	}

	public void recordUploadAudioSucc(String msgId, String data) {
		_talkDbMgr.updateMsgContent(msgId, data);
	}

	public List<TalkMsgItem> getMsgList(String uid, long toCreateTime, int limitCount) {
		return _talkDbMgr.getMsgList(uid, toCreateTime, limitCount);
	}

	public List<TalkMsgItem> getMsgListAfterAsc(String uid, long fromCreateTime, int limitCount) {
		return _talkDbMgr.getMsgListAfterAsc(uid, fromCreateTime, limitCount);
	}

	public List<TalkMsgItem> getMsgListFrom(String uid, long fromCreateTime, int limitCount) {
		return _talkDbMgr.getMsgListFrom(uid, fromCreateTime, limitCount);
	}

	public List<TalkMsgItem> searchMsg(String uid, String keyword, int limitCount) {
		return _talkDbMgr.seachMsgDESC(uid, keyword, limitCount);
	}

	public int getTotalMsgNumByUid(String uid) {
		if (!isInited()) {
			return 0;
		}
		return _talkDbMgr.getTotalMsgNumByUid(uid);
	}

	/** Clears the talk with uid; an open talk page empties its list through the callback. */
	public void clearMsg(String uid) {
		_talkDbMgr.deleteByUid(uid);
		if (null != _clearTalkHistoryCallback) {
			_clearTalkHistoryCallback.onClearTalkHistory();
		}
	}

	// ---- group messages ----

	public boolean addGroupMsg(TalkMsgItem tmi) {
		return _groupDbMgr.addMsg(tmi);
	}

	public boolean deleteGroupMsg(String msgId) {
		return _groupDbMgr.deleteMsg(msgId);
	}

	public void updateGroupMsgState(String msgId, int msgState) {
		_groupDbMgr.updateMsgState(msgId, msgState);
		updateLatestMsgState(msgId, msgState);
	}

	public void recordUploadGroupPicSucc(String msgId, String data) {
		_groupDbMgr.updateMsgContent(msgId, data);
	}

	public void recordUploadGroupAudioSucc(String msgId, String data) {
		_groupDbMgr.updateMsgContent(msgId, data);
	}

	public List<TalkMsgItem> getGroupMsgList(String groupId, long createTime, int count) {
		return _groupDbMgr.getMsgList(groupId, createTime, count);
	}

	public List<TalkMsgItem> getGroupMsgListAfterAsc(String groupId, long fromCreateTime, int limitCount) {
		return _groupDbMgr.getMsgListAfterAsc(groupId, fromCreateTime, limitCount);
	}

	public List<TalkMsgItem> getGroupMsgListFrom(String groupId, long fromCreateTime, int limitCount) {
		return _groupDbMgr.getMsgListFrom(groupId, fromCreateTime, limitCount);
	}

	public List<TalkMsgItem> searchGroupMsg(String groupId, String keyword, int limitCount) {
		return _groupDbMgr.seachMsgDESC(groupId, keyword, limitCount);
	}

	public void clearGroupMsg(String groupId) {
		_groupDbMgr.deleteByUid(groupId);
	}

	// ---- both stores ----

	/** Bytes the two message databases take on disk. */
	public long getAllMsgSize() {
		if (!isInited()) {
			return 0;
		}
		return _talkDbMgr.getSize() + _groupDbMgr.getSize();
	}

	public void clearTalkMsg() {
		_talkDbMgr.deleteAll();
		_groupDbMgr.deleteAll();
		synchronized (this) {
			_latestMsgList.clear();
		}
		notifyTotalUnread();
	}

	// ---- latest conversations ----

	private LatestMsgEntity findLatestMsg(String id) {
		for (LatestMsgEntity entity : _latestMsgList) {
			if (entity.id.equals(id)) {
				return entity;
			}
		}
		return null;
	}

	/** Puts the row in place of any row with the same id and writes the list. */
	private void storeLatestMsg(LatestMsgEntity entity) {
		LatestMsgEntity old = findLatestMsg(entity.id);
		if (null != old) {
			_latestMsgList.remove(old);
		}
		_latestMsgList.add(0, entity);
	}

	/** Sets the row as given; only its top flag is kept from the row it replaces. */
	public void setLatestMsg(LatestMsgEntity entity) {
		LatestMsgEntity row = copy(entity);
		synchronized (this) {
			LatestMsgEntity old = findLatestMsg(row.id);
			if (null != old) {
				row.isTop = old.isTop;
			}
			storeLatestMsg(row);
		}
		notifyLatestMsg(row);
	}

	/**
	 * Adds a received message to its row: the unread count is added to the row's count. With
	 * isNeedToast false the row is only written; with true the observers and callbacks are told.
	 * The list keeps a copy: callers change and pass the same entity again (AbsClientManager).
	 */
	public void addLatestMsg(LatestMsgEntity entity, boolean isNeedToast) {
		LatestMsgEntity row = copy(entity);
		synchronized (this) {
			LatestMsgEntity old = findLatestMsg(row.id);
			if (null != old) {
				row.unreadCount += old.unreadCount;
				row.isTop = old.isTop;
			}
			storeLatestMsg(row);
		}
		if (isNeedToast) {
			notifyLatestMsg(row);
		}
	}

	private static LatestMsgEntity copy(LatestMsgEntity e) {
		LatestMsgEntity row = new LatestMsgEntity(e.id, e.msg, e.msgTime, e.unreadCount, e.msgType, e.msgId, e.msgState);
		row.msgDraft = e.msgDraft;
		row.type = e.type;
		row.userId = e.userId;
		row.userName = e.userName;
		row.isTop = e.isTop;
		return row;
	}

	/** The rows, top rows first, then newest first. */
	public synchronized List<LatestMsgEntity> getLatestMsgList() {
		List<LatestMsgEntity> list = new ArrayList<LatestMsgEntity>(_latestMsgList);
		Collections.sort(list, new Comparator<LatestMsgEntity>() {
			@Override
			public int compare(LatestMsgEntity lhs, LatestMsgEntity rhs) {
				if (lhs.isTop != rhs.isTop) {
					return lhs.isTop ? -1 : 1;
				}
				return Long.compare(rhs.msgTime, lhs.msgTime);
			}
		});
		return list;
	}

	/** The draft of the row, or null when there is no row. */
	public synchronized String getLatestMsgDraft(String id) {
		LatestMsgEntity entity = findLatestMsg(id);
		return null == entity ? null : entity.msgDraft;
	}

	/** False when there is no row to keep the draft in. */
	public synchronized boolean setLatestMsgDraft(String id, String msgDraft) {
		LatestMsgEntity entity = findLatestMsg(id);
		if (null == entity) {
			return false;
		}
		entity.msgDraft = msgDraft;
		storeLatestMsg(entity);
		return true;
	}

	public synchronized void updateLatestMsg(String id, String msg) {
		LatestMsgEntity entity = findLatestMsg(id);
		if (null != entity) {
			entity.msg = msg;
			storeLatestMsg(entity);
		}
	}

	public synchronized void updateLatestMsgUserName(String id, String userName) {
		LatestMsgEntity entity = findLatestMsg(id);
		if (null != entity) {
			entity.userName = userName;
			storeLatestMsg(entity);
		}
	}

	private synchronized void updateLatestMsgState(String msgId, int msgState) {
		if (null == _latestMsgList) {
			return;
		}
		for (LatestMsgEntity entity : _latestMsgList) {
			if (msgId.equals(entity.msgId)) {
				entity.msgState = msgState;
				storeLatestMsg(entity);
				return;
			}
		}
	}

	public synchronized void setLatestMsgTop(String id, boolean isTop) {
		LatestMsgEntity entity = findLatestMsg(id);
		if (null != entity) {
			entity.isTop = isTop;
			storeLatestMsg(entity);
		}
	}

	public synchronized boolean getLatestMsgTop(String id) {
		LatestMsgEntity entity = findLatestMsg(id);
		return null != entity && entity.isTop;
	}

	public synchronized int getUnreadCountById(String id) {
		LatestMsgEntity entity = findLatestMsg(id);
		return null == entity ? 0 : entity.unreadCount;
	}

	private int getTotalUnreadCount() {
		int total = 0;
		for (LatestMsgEntity entity : _latestMsgList) {
			total += entity.unreadCount;
		}
		return total;
	}

	public void clearUnreadCount(String id) {
		synchronized (this) {
			LatestMsgEntity entity = findLatestMsg(id);
			if (null == entity || 0 == entity.unreadCount) {
				return;
			}
			entity.unreadCount = 0;
			storeLatestMsg(entity);
		}
		notifyTotalUnread();
	}

	public void deleteLatestMsgAndClearMsg(String uid) {
		deleteLatestMsg(uid);
		_talkDbMgr.deleteByUid(uid);
	}

	public void deleteLatestMsgAndCLearGroupMsg(String groupId) {
		deleteLatestMsg(groupId);
		_groupDbMgr.deleteByUid(groupId);
	}

	private void deleteLatestMsg(String id) {
		synchronized (this) {
			LatestMsgEntity entity = findLatestMsg(id);
			if (null == entity) {
				return;
			}
			_latestMsgList.remove(entity);
		}
		notifyTotalUnread();
	}

	private void notifyLatestMsg(LatestMsgEntity entity) {
		List<IAddLatestMsgObserver> observers;
		synchronized (this) {
			observers = new ArrayList<IAddLatestMsgObserver>(_observerList);
		}
		for (IAddLatestMsgObserver observer : observers) {
			observer.onAddLatestMsg(entity);
		}
		notifyTotalUnread();
	}

	private void notifyTotalUnread() {
		List<Callback> callbacks;
		int total;
		synchronized (this) {
			if (null == _latestMsgList) {
				return;
			}
			callbacks = new ArrayList<Callback>(_callbackList);
			total = getTotalUnreadCount();
		}
		for (Callback callback : callbacks) {
			callback.onTotalUnreadChanged(total);
		}
	}
}
