/*
 * Wraps the network-layer TalkClient in an app-wide singleton and routes its traffic in both
 * directions. Outgoing single-chat and group messages go through two senders. Incoming messages go
 * through two managers, and events reach listeners through one shared event dispatcher. init must
 * run before start, restart or any send method, because it builds the client first, then the
 * managers, then the senders that take both as constructor arguments. Network events follow one of
 * two paths. Received messages pass through a manager before reaching listeners, while send
 * confirmations update the manager's message state and are then dispatched. stop drops the client
 * and managers, so init has to run again afterwards.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.content.Intent;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.account.AccountHook;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkBCardData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

import java.io.File;
import java.util.List;

public class GmqTalkClient {
	
	/**
	 * Listener for connection state (logon, stop, error) and message events. Each single-chat
	 * event has a group counterpart, and the group ones are only fired from group paths.
	 */
	public  static interface Callback{
		public void onTalked(TalkMsgItem msg);
		public void onLogon();
		public void onStopped();
		public void onError(int errcode);
		public void onRecvMsg(List<TalkMsgItem> msgList);
		public void onTalkSucc(String msgId);
		
		public void onGroupTalk(TalkMsgItem msg);
		public void onGroupRecvMsg(List<TalkMsgItem> msgList);
		public void onGroupTalkSucc(String msgId);
	}
	
	/**
	 * Picture upload events from both senders arrive here, so msgId is the only way to tell which
	 * message, single or group, an event is about.
	 */
	public interface UploadPicCallback{
		void onProgress(String msgId,int percent);
		void onSucc(String msgId,String picUrl);
		void onFail(String msgId);
	}

	/**
	 * Audio upload listener. Both senders report audio uploads through it in the same shared way
	 * as pictures.
	 */
	public interface UPloadFileCallback {
		void onProgress(String msgId, int percent);
		void onSucc(String msgId, String audioFileUrl);
		void onFail(String msgId);
	}
    
    private static final String LOG_TAG = "GmqTalkClient";
    /**
     * Created lazily by instance(); the constructor is private so this is the only instance.
     */
    private static GmqTalkClient _instance = null;
	private TalkClient _talkClient = null;
	
	/**
	 * Senders and managers are rebuilt on every init; stop nulls the managers but leaves the
	 * senders in place.
	 */
	private GroupSender _groupSender;
	private AbsSender _talkSender;
	
	private AbsClientManager _talkManager;
	private GroupManager _groupManager;
	
	/**
	 * Built once with the singleton and never replaced, so listeners registered before init or
	 * stop stay registered across re-initialisation.
	 */
	private GmqTalkClientEventDispatcher _dispatcher = new GmqTalkClientEventDispatcher();
	private Context _context = null;
	
	// 记录因重发消息而重启网络层的时间戳，5分钟内只重启一次
	private long _lastRestartOnResendTime = 0;

    private GmqTalkClient() {
    }

    /**
     * The lock on the class makes the null check and creation atomic, so concurrent first calls
     * share one instance.
     */
    public static synchronized GmqTalkClient instance() {
        if (null == _instance) {
            _instance = new GmqTalkClient();
        }
        return _instance;
    }
    
    /**
     * Builds a local message with a fresh UUID as its id and the local manager id as sender,
     * addressed to toUid. Nothing is sent; the caller decides what to do with it.
     */
    public static TalkMsgItem createTipTmi(String toUid, String text) {
    	String msgId = IdUtil.getUUID();
    	SwitchLogger.d(LOG_TAG, "create tip tmi, fromUid=MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM,toUid=" + toUid);
        TalkMsgItem tmi = new TalkMsgItem(msgId, GmqConst.GMQ_LOCAL_MGR_ID, toUid, text, 0, 0);
        return tmi;
    }
    
    /**
     * True from init until stop, since only those two methods set or clear the client.
     */
    public synchronized boolean isInited() {
    	return null != _talkClient;
    }
    
    /**
     * Calling init again stops and discards any existing client before building a new one. The
     * context is stored first because the sender and the onLogout and onError handlers read it.
     */
    public synchronized void init(Context context, String host, int port, String uid, String sessionKey, String deviceId) {
    	if(null != _talkClient) {
    		_talkClient.stop();
    		_talkClient = null;
    	}
    	_context = context;
    	
    	// Order is required: initSender passes _talkClient and both managers to the senders, so
    	// those must already be assigned.
    	initTalkClient(context, host, port, uid, sessionKey, deviceId);
    	initManager(context, uid);
    	initSender();
    }
    
    /**
     * Each manager gets a callback that forwards processed incoming lists to the dispatcher, one
     * for single chat and one for groups.
     */
    private void initManager(Context context, String uid) {
        _talkManager = new TalkManager(context, uid, new AbsClientManager.Callback() {
			
			@Override
			public void onMsgHandle(List<TalkMsgItem> msgList) {
				_dispatcher.dispatchOnRecvMsg(msgList);
			}
		});
        
        _groupManager = new GroupManager(context,uid, new AbsClientManager.Callback() {
			
			@Override
			public void onMsgHandle(List<TalkMsgItem> msgList) {
				_dispatcher.dispatchOnGroupRecvMsg(msgList);
			}
		});
    }
    
    private void initSender() {
    	// The single-chat sender's onTalk reaches listeners as onTalked. Its upload events go to
    	// the same dispatcher lists the group sender uses.
    	_talkSender = new TalkSender(_talkClient,_context, _talkManager, new AbsSender.Callback() {
			
			@Override
			public void onTalk(TalkMsgItem msg) {
				_dispatcher.dispatchOnTalked(msg);
			}

			@Override
			public void onAudioUploadSucc(String msgId, String url) {
				_dispatcher.dispatchAudioUploadSucc(msgId, url);
			}

			@Override
			public void onPicUploadSucc(String msgId, String picUrl) {
				_dispatcher.dispatchPicUploadSucc(msgId, picUrl);
			}

			@Override
			public void onPicUploadProgress(String msgId, int percent) {
				_dispatcher.dispatchPicUploadProgress(msgId, percent);
			}

			@Override
			public void onPicUploadFail(String msgId) {
				_dispatcher.dispatchPicUploadFail(msgId);
			}

			@Override
			public void onAudioUploadProgress(String msgId, int percent) {
				_dispatcher.dispatchAudioUploadProgress(msgId, percent);
			}

			@Override
			public void onAudioUploadFail(String msgId) {
				_dispatcher.dispatchAudioUploadFail(msgId);
			}
		});
    	
    	// Same upload routing as the single-chat sender. Only onTalk differs, and it is dispatched
    	// as onGroupTalk.
    	_groupSender = new GroupSender(_talkClient, _context, _groupManager, new AbsSender.Callback() {
			
			
			@Override
			public void onTalk(TalkMsgItem msg) {
				_dispatcher.dispatchOnGroupTalk(msg);
			}

			@Override
			public void onAudioUploadSucc(String msgId, String url) {
				_dispatcher.dispatchAudioUploadSucc(msgId, url);
			}

			@Override
			public void onPicUploadSucc(String msgId, String picUrl) {
				_dispatcher.dispatchPicUploadSucc(msgId, picUrl);
			}

			@Override
			public void onPicUploadProgress(String msgId, int percent) {
				_dispatcher.dispatchPicUploadProgress(msgId, percent);
			}

			@Override
			public void onPicUploadFail(String msgId) {
				_dispatcher.dispatchPicUploadFail(msgId);
			}

			@Override
			public void onAudioUploadProgress(String msgId, int percent) {
				_dispatcher.dispatchAudioUploadProgress(msgId, percent);
			}

			@Override
			public void onAudioUploadFail(String msgId) {
				_dispatcher.dispatchAudioUploadFail(msgId);
			}
		});
    	
    }
    
    /**
     * 
     * 功能：初始化talkClient
     *
     * @param context
     * @param host
     * @param port
     * @param uid
     * @param sessionKey
     * @param deviceId
     */
    private void initTalkClient(Context context, String host, int port, String uid, String sessionKey, String deviceId) {
    	// Bridges network-layer events. Incoming messages go to the managers, confirmations update
    	// manager state and then notify listeners, and connection events go straight to the
    	// dispatcher.
    	_talkClient = new TalkClient(context, host, port, uid, sessionKey, deviceId, new TalkClient.Callback() {
			
			@Override
			public void onTalkSucc(String msgId) {
				SwitchLogger.d(LOG_TAG, "onTalkSucc, msgId=" + msgId);
				// The manager's state is updated before listeners hear of the success, so a
				// listener that reads the manager in onTalkSucc already sees the new state.
				_talkManager.updateMsgState(msgId, 0);
				_dispatcher.dispatchOnTalkSucc(msgId);
			}
			
			@Override
			public void onStopped() {
				SwitchLogger.d(LOG_TAG, "onStopped");
				_dispatcher.dispatchOnStopped();
			}
			
			@Override
			public void onRecvMsg(TalkClient.RecvMsg recvMsg) {
				SwitchLogger.d(LOG_TAG, "onRecvMsg,"
						+ "msgId=" + recvMsg.msgId
						+ ",fromUid=" + recvMsg.fromUid
						+ ",msg=" + recvMsg.msg
						+ ",timestamp=" + recvMsg.timestamp
						+ ",msgType=" + recvMsg.msgType);
				// Incoming messages are not dispatched here; the manager processes them and later
				// calls onMsgHandle, which dispatches onRecvMsg.
				_talkManager.handleMsgRecv(recvMsg);
			}
			
			@Override
			public void onLogon() {
				SwitchLogger.d(LOG_TAG, "onLogon");
				_dispatcher.dispatchOnLogon();
			}
			
			@Override
			public void onLogout() {
				SwitchLogger.d(LOG_TAG, "onLogout");
				// A server logout clears the login business state and runs the account logout
				// hook, but listeners receive no dispatched event for it.
				LoginBusiness.getInstance().logout();
	            AccountHook.onLogout();
	            // The invalid-login broadcast is sent only while the main activity reference is
	            // set. Otherwise only the local logout steps run.
	            if (GmqApplication.mainActivity != null) {
	                Intent intent = new Intent("guimiquan.intent.action.LOGIN_STATE_INVALID");
	                _context.sendBroadcast(intent);
	            }
				
			}
			
			@Override
			public void onError(int errcode) {
				SwitchLogger.e(LOG_TAG, "onError,reason=" + errcode);
				// Error code 2 additionally shows the talk_mobile_conflict tip when a context
				// exists. Every code, including 2, is then dispatched to listeners.
				if (2 == errcode) {
					if (null != _context) {
						Tip.show(_context, R.string.talk_mobile_conflict);
					}
				}
				_dispatcher.dispatchOnError(errcode);
			}

			@Override
			public void onGroupRecvMsg(TalkClient.RecvMsg recvMsg) {
				SwitchLogger.d(LOG_TAG, "onGroupRecvMsg,"
						+ "msgId=" + recvMsg.msgId
						+ ",fromUid=" + recvMsg.fromUid
						+ ",toUid=" + recvMsg.toUid
						+ ",msgType=" + recvMsg.msgType
						+ ",msg=" + recvMsg.msg
						+ ",time=" + recvMsg.timestamp);
				
				_groupManager.handleMsgRecv(recvMsg);
			}

			@Override
			public void onGroupTalkSucc(String msgId) {
				SwitchLogger.d(LOG_TAG, "onGroupTalkSucc, msgId=" + msgId);
				// Group confirmation mirrors onTalkSucc but updates the group manager and fires
				// onGroupTalkSucc.
				_groupManager.updateMsgState(msgId, 0);
				_dispatcher.dispatchOnGroupTalkSucc(msgId);
			}
		});
    }
	
	/**
	 * Logs and returns without effect if init has not run or stop has cleared the client.
	 */
	public synchronized void start() {
		if(null == _talkClient) {
			SwitchLogger.e(LOG_TAG, "start fail, _talkClient is null");
			return;
		}
		
		_talkClient.start();
	}
    
    /**
     * Each part is checked separately, so stop is harmless before init or when called twice.
     */
    public synchronized void stop() {
    	if(null != _talkClient) {
    		_talkClient.stop();
    		_talkClient = null;
    	}
    	if (null != _talkManager) {
    		_talkManager.clear();
    		_talkManager = null;
    	}
    	if (null != _groupManager) {
    		_groupManager.clear();
    		_groupManager = null;
    	}
    }
    
    /**
     * Returns after logging when there is no client, so it does nothing before init or after stop.
     */
    public synchronized void restart() {
        if (null == _talkClient) {
            SwitchLogger.e(LOG_TAG, "restart fail, _talkClient is null");
            return;
        }

        _talkClient.restart();
    }

    /**
     * 
     * 功能：重发2分钟内发送的消息时，尝试重启网络层，5分钟内最多重启一次
     *
     */
    public synchronized void restartOnResendIfNeed(long sendTime) {
        long current = System.currentTimeMillis();
        if (current - _lastRestartOnResendTime > 5 * 60 * 1000
                && current - sendTime < 2 * 60 * 1000) {
            SwitchLogger.d(LOG_TAG, "restart talk client because resend");
            // The timestamp is recorded before restart(), so the 5-minute window starts even when
            // restart returns early for lack of a client.
            _lastRestartOnResendTime = current;
            restart();
        }
    }

    /**
     * Reports false before init and after stop instead of querying a client.
     */
    public boolean isLogon() {
        if (null != _talkClient) {
            return _talkClient.isLogon();
        }
        else {
            return false;
        }
    }
    
    /**
     * 
     * 功能：gif表情消息，走群管理器发送
     *
     * @param groupId	群id
     * @param tgd       gif对象
     */
    public synchronized void talkGroupGif(String groupId,TalkGifData tgd) {
    	_groupSender.talkGif(groupId, tgd);
    }

    /**
     * 
     * 功能：文本消息，走群管理器发送
     *
     * @param groupId	群id
     * @param text		文本内容
     */
    public synchronized void talkGroupText(String groupId, String text) {    	
    	_groupSender.talkText(groupId, text);
    }


    /**
     * 
     * 功能：share类型的消息，走群管理器发送
     *
     * @param groupId	群id
     * @param tsd	分享对象
     */
    public synchronized void talkGroupShare(String groupId, TalkShareData tsd) {
    	_groupSender.talkShare(groupId, tsd);
    }
    
    /**
     * 
     * 功能：名片消息，走群管理器发送
     *
     * @param groupId	群id
     * @param tbcd	名片数据
     */
    public synchronized void talkGroupBCard(String groupId, TalkBCardData tbcd) {
    	_groupSender.talkBCard(groupId, tbcd);
    }
    
    /**
     * 
     * 功能：远程url图片消息，走群管理器发送
     *
     * @param groupId
     * @param url
     */
    public synchronized void talkGroupRemotePic(String groupId, String url) {
    	_groupSender.talkRemotePic(groupId, url);
    }
    
    /**
     * 
     * 功能：本地图片，走群管理器发送
     *
     * @param groupId
     * @param picFile
     */
    public synchronized void talkGroupLocalPic(String groupId, final File picFile) {
    	_groupSender.talkLocalPic(groupId, picFile);
    }

    public synchronized  void talkGroupLocalAudio(String groupId, TalkAudioData talkAudioData) { _groupSender.talkLocalAudio(groupId, talkAudioData); }

    /**
     * 
     * 功能：群通话广播消息
     *
     * @param groupId
     * @param acceptType
     */
    public synchronized void talkGroupCallAccept(String groupId, String acceptType) {
    	// Wraps acceptType in a group broadcast payload created with type 6 and sends it through
    	// the group sender like any other group message.
    	TalkGroupBroadcastData tgbd = TalkGroupBroadcastData.create(6, acceptType);
    	_groupSender.talkGroupBroadCast(groupId, tgbd);
    }
    
    /**
     * 
     * 功能：重发gif消息到群
     *
     * @param groupId
     * @param msgId
     * @param gid
     */
    public synchronized void retalkGroupGif(String groupId, String msgId, String gid) {
    	_groupSender.retalkGif(groupId, msgId, gid);
    }
    
    /**
     * 
     * 功能：重发文本消息到群
     *
     * @param groupId
     * @param msgId
     * @param msgText
     */
    public synchronized void retalkGroupText(String groupId, String msgId,String msgText) {
        _groupSender.retalkText(groupId, msgId, msgText);
    }
    
    /**
     * 
     * 功能：重发分享消息到群
     *
     * @param groupId
     * @param msgId
     * @param json
     */
    public synchronized void retalkGroupShare(String groupId, String msgId, String json) {
        _groupSender.retalkShare(groupId,msgId,json);
    }
    
    /**
     * 
     * 功能：重发名片消息到群
     *
     * @param groupId
     * @param msgId
     * @param json
     */
    public synchronized void retalkGroupBCard(String groupId, String msgId, String json) {
    	_groupSender.retalkBCard(groupId,msgId,json);
    }
    
    /**
     * 
     * 功能：重发本地图片到群
     *
     * @param groupId
     * @param msgId
     * @param picFile
     */
    public synchronized void retalkGroupLocalPic(String groupId, String msgId,final File picFile) {
    	_groupSender.retalkLocalPic(groupId,msgId,picFile);
    }
    
    /**
     * 
     * 功能：重发远程图片到群
     *
     * @param groupId
     * @param msgId
     * @param url
     */
    public synchronized void retalkGroupRemotePic(String groupId, String msgId,String url) {
    	_groupSender.retalkRemotePic(groupId,msgId,url);
    }

    public synchronized void retalkGroupLocalAudio(String groupId, String msgId, TalkAudioData audioData) {
        _groupSender.retalkLocalAudio(groupId,msgId,audioData);
    }

    public synchronized void retalkGroupRemoteAudio(String groupId, String msgId, TalkAudioData audioData) {
        _groupSender.retalkRemoteAudio(groupId,msgId,audioData);
    }

    /**
     * 
     * 功能：gif表情, 1v1单聊走的是 talk_Sender 来发送消息
     *
     * @param tgd   gif对象
     * @param toUid 发给--》谁
     */
	public synchronized void talkGif(String toUid, final TalkGifData tgd) {
		_talkSender.talkGif(toUid, tgd);
	}

    /**
     * 
     * 功能：文本消息, 1v1单聊走的是 talk_Sender 来发送文本
     *
     * @param text 文本内容
     * @param toUid 发给--》谁
     */
    public synchronized void talkText(String toUid, final String text) {
        _talkSender.talkText(toUid, text);
    }

    /**
     * 
     * 功能：gmq分享, 1v1单聊走的是 talk_Sender 来发送 gmq分享
     *
     * @param shareData gmq分享数据
     * @param toUid 发给--》谁
     */
    public synchronized void talkShare(String toUid, final TalkShareData shareData) {
        _talkSender.talkShare(toUid, shareData);
    }

    /**
     * 
     * 功能：发送名片消息, 1v1单聊走的是 talk_Sender 来发送 名片消息
     *
     * @param bCardData  名片数据
     * @param toUid 发给--》谁
     */
    public synchronized void talkBCard(String toUid, final TalkBCardData bCardData) {
        _talkSender.talkBCard(toUid, bCardData);
    }
    
    /**
     * 
     * 功能：远程图片,1v1单聊走的是talkSender来发送 远程图片
     * 
     * @param toUid 发给--》谁
     * @param url   远程图片链接
     */
	public synchronized void talkRemotePic(String toUid, final String url) {
		_talkSender.talkRemotePic(toUid, url);
	}

   /**
     * 
     * 功能：本地图片,1v1单聊走的是talkSender来发送 本地图片
     * 
     * @param toUid 发给--》谁
     * @param picFile   本地图片文件
     */
	public synchronized void talkLocalPic(String toUid, final File picFile) {
		_talkSender.talkLocalPic(toUid, picFile);
	}

	/**
	 *	 发送本地音频消息
	 */
	public synchronized void talkLocalAudio(String toUid, final TalkAudioData talkAudioData) {
		_talkSender.talkLocalAudio(toUid, talkAudioData);
	}

    /**
     * 
     * 功能：重发文本消息
     *
     * @param toUid
     * @param msgId
     * @param msgText
     */
    public synchronized void retalkText(String toUid, String msgId, final String msgText) {
        _talkSender.retalkText(toUid, msgId, msgText);
    }

	/**
	 * 重发gif消息
	 * @param toUid  发给--》谁
	 * @param msgId  消息id
	 * @param json   gid
	 */
	public synchronized void retalkGif(String toUid, String msgId, final String json) {
		_talkSender.retalkGif(toUid, msgId, json);
	}

	/**
	 * 重发分享消息
	 * @param toUid  发给--》谁
	 * @param msgId  消息id
	 * @param json   分享消息
	 */
	public synchronized void retalkShare(String toUid, String msgId, final String json) {
		_talkSender.retalkShare(toUid, msgId, json);
	}


    /**
     * 重发本地图片
     * @param toUid 发给--》谁
     * @param msgId 消息id
     * @param picFile 本地图片
     */
    public synchronized void retalkLocalPic(String toUid, String msgId, final File picFile) {
        _talkSender.retalkLocalPic(toUid, msgId, picFile);
    }

	/**
	 * 重发名片消息
	 * @param toUid 发给--》谁
	 * @param msgId 消息id
	 */
	public synchronized void retalkBCard(String toUid, String msgId, final String json) {
		_talkSender.retalkBCard(toUid, msgId, json);
	}

    /**
     * 重发URL图片
     * @param toUid 发给--》谁
     * @param msgId 消息id
     * @param url 图片url
     */
    public synchronized void retalkRemotePic(String toUid, String msgId, final String url) {
        _talkSender.retalkRemotePic(toUid, msgId, url);
    }

    public synchronized void retalkLocalAudio(String toUid, String msgId, final TalkAudioData talkAudioData) {
        _talkSender.retalkLocalAudio(toUid, msgId, talkAudioData);
    }

    public synchronized void retalkRemoteAudio(String toUid, String msgId, final TalkAudioData talkAudioData) {
        _talkSender.retalkRemoteAudio(toUid, msgId, talkAudioData);
    }
    
    /**
     * 
     * 功能：设置上传语音回调接口
     *
     * @param callback 接口回调对象
     */
    public void addUploadAudioCallback(UPloadFileCallback callback) {
        _dispatcher.addUploadAudioCallback(callback);
    }

    /**
     * 
     * 功能：移除上传语音回调
     *
     * @param callback 回调接口对象
     */
    public void removeUploadAudioCallback(UPloadFileCallback callback) {
        _dispatcher.removeUploadAudioCallback(callback);
    }

    /**
     * 
     * 功能：设置信息回调
     *
     * @param callback 新消息回调函数
     */
    public synchronized void addCallback(Callback callback) {
    	_dispatcher.addCallback(callback);
    }

    /**
     * 
     * 功能：移除消息回调
     *
     * @param callback
     */
    public synchronized void removeCallback(Callback callback) {
    	_dispatcher.removeCallback(callback);
    }

    /**
     * 
     * 功能：设置远程图片上传回调
     *
     * @param callback  回调函数
     */
    public synchronized void addUploadPicCallback(UploadPicCallback callback) {
        _dispatcher.addUploadPicCallback(callback);
    }

    /**
     * 
     * 功能：移除图片上传回调
     *
     * @param callback  回调函数
     */
    public synchronized void removeUploadPicCallback(UploadPicCallback callback) {
        _dispatcher.removeUploadPicCallback(callback);
    }
}
