/*
 * Base for a chat client manager that records sent and received messages through abstract storage
 * hooks that subclasses provide. Each send method builds a TalkMsgItem from this user to toUid,
 * stores it, then rewrites the peer's latest-conversation entry with a one-line summary from
 * getLatestFriendMsg. Received messages go through handleMsgRecv, which can drop them, and are
 * then queued on the inner TalkInfoWriter. That writer drains the queue in batches on its own
 * thread and hands each finished batch back through a Handler to the Callback. clear() shares
 * _writerClearLock with the writer thread, so it waits for any drain in progress before detaching
 * the writer.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.TalkWordChecker;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkBCardData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkUseInfoData;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

import java.util.ArrayList;
import java.util.List;

abstract class AbsClientManager {
	/**
	 * Created on the first accepted incoming message and reset to null by clear(), so a later
	 * message starts a fresh writer.
	 */
	private TalkInfoWriter _talkInfoWriter = null;
	private Callback _callback;
	
	protected Context _context;
	/**
	 * Held by the writer thread for a whole drain and by clear(), so clear() cannot detach the
	 * writer while a batch is being written.
	 */
	private Object _writerClearLock = new Object();
	private String _uid;

	protected abstract void addTipIfNeed(TalkMsgItem tmi);
	protected abstract void writeTalkMessageItem(TalkMsgItem tmi);
	/**
	 * Builds the latest-conversation entry for a received item from its summary text; the writer
	 * always passes 0 as the unread count.
	 */
	protected abstract LatestMsgEntity getTalkRecvLatestMsg(TalkMsgItem tmi, String latestTalkMsg, int unreadMsgCount);
	protected abstract void writeLatestTalkFriend(LatestMsgEntity tmc);
	protected abstract void writeLatestTalkFriend(LatestMsgEntity tmc, boolean isNeedToast);
	public abstract void updateMsgState(String logicId, int state);
	protected abstract void recordUploadAudioSucc(String msgId, String audioUrl);
	protected abstract void recordUploadPicSucc(String msgId, String picUrl);
	
	public AbsClientManager(Context context, String uid, Callback callback) {
		this._uid = uid;
		this._context = context;
		this._callback = callback;
	}
	
	public String getUid() {
		return _uid;
	}
	
	/**
	 * The trailing 9 is the message type that getLatestFriendMsg summarises through TalkGifData;
	 * the summary is computed after the item is stored, and a word-check tip may follow it.
	 */
	public TalkMsgItem talkGif(String toUid, String msgId, String gif) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, gif, 2, 9);
        writeTalkMessageItem(tmi);
        writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 9, tmi.msgId, 2));
        addTipIfNeed(tmi.msg, tmi.toUid);
        return tmi;
	}
	
	/**
	 * The last constructor argument (0) is the message type, so the summary is the raw text
	 * itself.
	 */
	public TalkMsgItem talkText(String toUid, String msgId, String text) {
	    TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, text, 2, 0);
	    writeTalkMessageItem(tmi);
	    writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 0, tmi.msgId, 2));
	    addTipIfNeed(tmi.msg, tmi.toUid);
	    return tmi;
	}
	
	public TalkMsgItem talkShare(String toUid, String msgId, String jsonText) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, jsonText, 2, 4);
	    writeTalkMessageItem(tmi);
	    writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 4, tmi.msgId, 2));
	    addTipIfNeed(tmi.msg, tmi.toUid);
	    return tmi;
	}
	
	public TalkMsgItem talkBCard(String toUid, String msgId, String jsonText) {
		TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, jsonText, 2, 6);
	    writeTalkMessageItem(tmi);
	    writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, getLatestFriendMsg(tmi), tmi.sendTime, 0, 6, tmi.msgId, 2));
	    addTipIfNeed(tmi.msg, tmi.toUid);
	    return tmi;
	}

	/**
	 * Unlike the text, gif, share and card sends, the picture and audio sends never run the word
	 * check, so no tip is added.
	 */
	public TalkMsgItem talkRemotePic(String toUid,String msgId, String content) {
        TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, content, 2, 1);
        writeTalkMessageItem(tmi);
        String msg = getLatestFriendMsg(tmi);
        writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, msg, tmi.sendTime, 0, 1, tmi.msgId, 2));
        return tmi;
    }
    
    public TalkMsgItem talkLocalPic(String toUid,String msgId, String localPicPath) {
        TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, localPicPath, 3, 1);
        writeTalkMessageItem(tmi);
        String msg = getLatestFriendMsg(tmi);
        writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, msg, tmi.sendTime, 0, 1, tmi.msgId, 2));
        return tmi;
    }
    
    public TalkMsgItem talkLocalAudio(String toUid, String msgId, String localPicPath) {
        TalkMsgItem tmi = new TalkMsgItem(msgId, this._uid, toUid, localPicPath, 3, 2);
        writeTalkMessageItem(tmi);
        String msg = getLatestFriendMsg(tmi);
        writeLatestTalkFriend(new LatestMsgEntity(tmi.toUid, msg, tmi.sendTime, 0, 2, tmi.msgId, 2));
        return tmi;
    }

    /**
     * Each incoming message is built with its server timestamp and type, then either logged and
     * dropped or queued for the background writer.
     */
    public void handleMsgRecv(TalkClient.RecvMsg recvMsg) {
    	TalkMsgItem tmi = new TalkMsgItem(recvMsg.msgId, recvMsg.fromUid,
				recvMsg.toUid, recvMsg.msg, 0, recvMsg.timestamp,
				recvMsg.msgType);

    	// A false return from the pre-write hook discards the message after logging it.
    	if (!doActionBeforeWriteToMole(tmi)) {
			SwitchLogger.d(LOG_TAG, "ignore message msgId=" + recvMsg.msgId + ",msgType=" + recvMsg.msgType + ",msg=" + recvMsg.msg + ",fromId=" + recvMsg.fromUid + ",toUid=" + recvMsg.toUid);
		} else {
			// Creating the writer here also creates its Handler, which binds to the calling
			// thread's Looper; the batch callbacks run on that thread.
			if (_talkInfoWriter == null) {
				_talkInfoWriter = new TalkInfoWriter();
			}
			_talkInfoWriter.addTalkInfo(tmi);
		}
    }
	
	/**
	 * Marking the writer as stopping makes it ignore any further addTalkInfo calls, and dropping
	 * the reference makes the next incoming message build a new one.
	 */
	public void clear() {
		synchronized (_writerClearLock) {
			if (_talkInfoWriter != null) {
				_talkInfoWriter.setStop(true);
				_talkInfoWriter = null;
			}
		}
	}
	
	protected String getLastDraft(String toUid) {
		return TalkModel.instance().getLatestMsgDraft(toUid);
	}
	
	/**
	 * TalkWordChecker returns null when the text needs no tip; otherwise its result becomes the
	 * text of a separate tip item stored after the message.
	 */
	protected void addTipIfNeed(String text, String toUid) {
		String first = TalkWordChecker.instance().check(text);
		if (null == first) {
			return;
		}
		
		writeTalkMessageItem(createTipTmi(toUid, first));
	}
	
	protected void addTipIfNeed(String text, String toUid, long sendTime) {
		String first = TalkWordChecker.instance().check(text);
		if (null == first) {
			return;
		}
		
		writeTalkMessageItem(createTipTmi(toUid, first, sendTime));
	}
	
	/**
	 * A tip is a new message with a fresh UUID, sent from the local manager id to the peer with
	 * type 0, so it is summarised as plain text.
	 */
	private static TalkMsgItem createTipTmi(String toUid, String text){
		String msgId = IdUtil.getUUID();
		String fromUid = GmqConst.GMQ_LOCAL_MGR_ID;
		
		SwitchLogger.d(LOG_TAG, "create tip tmi, fromUid=" + fromUid+",toUid=" + toUid);
		return new TalkMsgItem(msgId, fromUid, toUid, text, 0, 0);
	}
	
	/**
	 * Same as above, but it uses the seven-argument constructor with the caller's sendTime and
	 * logs that time.
	 */
	private static TalkMsgItem createTipTmi(String toUid, String text, long sendTime){
		String msgId = IdUtil.getUUID();
		String fromUid = GmqConst.GMQ_LOCAL_MGR_ID;
		
		SwitchLogger.d(LOG_TAG, "create tip tmi, fromUid=" + fromUid+",toUid=" + toUid + ",createTime=" + sendTime);
		return new TalkMsgItem(msgId, fromUid, toUid, text, 0, sendTime, sendTime);
	}
	

    /**
     * Subclasses can override this hook to filter incoming messages; this version accepts every
     * message. For audio (type 2) it starts fetching the file from the CDN path, and an
     * unparseable payload is only logged, not rejected.
     */
    protected boolean doActionBeforeWriteToMole(TalkMsgItem tmi){
        // audio message: prefetch the audio file
        if (2 == tmi.msgType) {
            TalkAudioData audioData = TalkAudioData.create(tmi.msg);
            if(audioData == null){
                SwitchLogger.e(LOG_TAG, "recv audio msg and talkaudioData null");
            } else {
            	AudioModel.getInstance(_context).getAudio(ServerCfg.CDN + audioData.getPath());
            }
        }
        
        return true;
    }
    /**
     * Maps the message type to a one-line summary for the conversation list. Text returns the raw
     * message, and media types return fixed resource strings. Structured types parse their JSON
     * payload and fall back to the unsupported or card string when parsing returns null.
     */
    protected String getLatestFriendMsg(TalkMsgItem tmi) {
        String msg = tmi.msg;
        String subMsg = tmi.msg;
        switch (tmi.msgType) {
        case 2: // audio
            subMsg = _context.getResources().getString(R.string.talk_summary_audio);
            break;
        case 1: // image
            subMsg = _context.getResources().getString(R.string.talk_summary_image);
            break;
        case 0: // text
            subMsg = tmi.msg;
            break;
        case 4: // share
            TalkShareData shareData = TalkShareData.create(msg);
            if (shareData == null) {
                subMsg = _context.getResources().getString(R.string.talk_summary_unsupported);
            } else {
                subMsg = shareData.getShareMsg();
            }
            break;
        case 3:
            subMsg = _context.getResources().getString(R.string.talk_summary_tip);
            break;
        case 7:
            subMsg = _context.getResources().getString(R.string.talk_summary_share);
            break;
        case 6: // business card
            TalkBCardData data = TalkBCardData.create(msg);
            if(data != null) {
                // The wording depends on direction: a card sent by the signed-in user reads as
                // "you recommended", one from the peer reads as "recommended to you".
                if (tmi.fromUid.equals(MineInfoModel.instance().getUid())) {
                    subMsg = "你向蜜友推荐了" + data.getTitle();
                } else {
                    subMsg = "蜜友向你推荐了" + data.getTitle();
                }
            } else {
                subMsg = _context.getResources().getString(R.string.talk_summary_card);
            }
            break;
        case 5: // system
            TalkSystemData  td = TalkSystemData.create(msg);
            if(td != null) {
                subMsg = td.getMsg();
            } else {
                subMsg = _context.getResources().getString(R.string.talk_summary_unsupported);
            }
            break;
        case 10: // user info
            TalkUseInfoData tuID = TalkUseInfoData.createFromJson(msg);
            if(tuID != null) {
                if(tuID.getType() == 3) {
                    subMsg =  tuID.getName() + "加入了群聊";
                } else {
                    subMsg =  tuID.getTitle();
                }
            } else {
                subMsg = _context.getResources().getString(R.string.talk_summary_unsupported);
            }
            break;
        case 9: // gif
            TalkGifData gifData = TalkGifData.createFromJson(msg);
            if (gifData == null) {
                subMsg = _context.getResources().getString(R.string.talk_summary_unsupported);
            } else {
                subMsg = gifData.getGif();
            }
            break;
        // Any type not listed, including 8, falls back to the unsupported summary.
        default:
            subMsg = _context.getResources().getString(R.string.talk_summary_unsupported);
            break;
        }
        return subMsg;
    }
    private static final String LOG_TAG = AbsClientManager.class.getSimpleName();

	/**
	 * Called on the Handler's thread once for each drained batch, with every item in that batch.
	 */
	public interface Callback {
		public void onMsgHandle(List<TalkMsgItem> msgList);
	}

	/**
	 * Queues received messages and drains them on a worker thread; no more than one drain thread
	 * runs at a time for this writer.
	 */
	private class TalkInfoWriter implements Runnable {
		private ArrayList<TalkMsgItem> _tmiList = new ArrayList<TalkMsgItem>();
		private boolean _isStoping = false;
		/**
		 * True while a drain thread is running; it is read and written only while _tmiList is
		 * locked, so each queued item is drained by exactly one thread.
		 */
		private boolean _isStart = false;
		private Handler _handler = new Handler();
		
		/**
		 * Adding to an idle writer starts a thread; adding while a drain is running only appends,
		 * and the running loop picks the item up on its next pass.
		 */
		private void addTalkInfo(TalkMsgItem tmi) {
			if (_isStoping) {
				SwitchLogger.e(LOG_TAG, "addTalkInfo with isStoping ="
						+ _isStoping);
				return;
			}
			synchronized (_tmiList) {
				_tmiList.add(tmi);
				if (!_isStart) {
					start();
				}
			}
		}

		private void setStop(boolean isStoping) {
			_isStoping = isStoping;
		}
		
		private void start() {
			_isStart = true;
			new Thread(this).start();
		}
		

		/**
		 * Each pass copies the queue and clears it under the lock, then writes the copy without
		 * the lock so new arrivals are not blocked.
		 */
		public void run() {
			synchronized (_writerClearLock) {
			    SwitchLogger.d(LOG_TAG, "info writer run");
				while (true) {
					List<TalkMsgItem> tmpMsgList = new ArrayList<TalkMsgItem>();
					synchronized (_tmiList) {
						tmpMsgList.addAll(_tmiList);
						_tmiList.clear();
						// The start flag is reset inside the same lock that addTalkInfo takes, so
						// an item added right after this point starts a new thread instead of
						// being stranded.
						if (tmpMsgList.size() <= 0) {
							_isStart = false;
							break;
						}
					}
					SwitchLogger.d(LOG_TAG, "info writer run with ,tmpMsgList.size=" + tmpMsgList.size());
					addTalkInfoToModel(tmpMsgList);
				}
				SwitchLogger.d(LOG_TAG, "info writer end");
			}
		}
		
		
		/**
		 * Each item is stored with its tip and summary, and its latest entry is written without a
		 * toast. Only the last item also posts a toast write and the callback to the Handler.
		 */
		private void addTalkInfoToModel(final List<TalkMsgItem> talkList) {
			SwitchLogger.d(LOG_TAG, "addTalkInfoToModel start,size = " + talkList.size());
		    for(int i = 0; i < talkList.size(); i++) {
		    	TalkMsgItem tmi = talkList.get(i);
		        final int latestIndex = i;
		        AbsClientManager.this.writeTalkMessageItem(tmi);
                addTipIfNeed(tmi);
                String msg = getLatestFriendMsg(tmi);
		        final LatestMsgEntity lastTlf = getTalkRecvLatestMsg(tmi, msg, 0);
		        writeLatestTalkFriend(lastTlf, false);
		        // This is true only at the last index; for a batch of 3, items 0 and 1 are written
		        // silently and item 2 (2 >= 3 - 1) triggers the post.
		        if (latestIndex >= talkList.size() - 1) {
		            // The unread count is zeroed before the posted write uses this entry.
		            lastTlf.unreadCount = 0;
		            _handler.post(new Runnable() {
                        public void run() {
		                    AbsClientManager.this.writeLatestTalkFriend(lastTlf, true);
		                    _callback.onMsgHandle(talkList);
		                    SwitchLogger.d(LOG_TAG, "onrecieve end");
                        }
		            });
		        }
			}
			SwitchLogger.d(LOG_TAG, "addTalkInfoToModel end, size = " + talkList.size());
		}
	
	}
}
