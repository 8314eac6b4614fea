/*
 * Sends chat messages of several kinds to another user through a TalkClient, records each one
 * through an AbsClientManager, and reports to a Callback. Each new message gets a UUID msgId,
 * which the wire send, the stored item and every later callback share. Text, gif, share and card
 * messages are sent at once. Local pictures and audio are first recorded, then uploaded with
 * FileUploader, and sent as remote paths only when the upload succeeds. The retalk methods resend
 * under an existing msgId and update its state. Subclasses supply the actual send (talkClient) and
 * updateMsgState.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkBCardData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.talkClient.TalkClient;

import java.io.File;

abstract class AbsSender {
    /**
     * Every event is keyed by the msgId that the sending method generated or was given; onTalk
     * fires once for each item newly recorded through _talkManager.
     */
    public interface Callback{
        public void onPicUploadSucc(String msgId, String remotePath); // remotePath without http://
        public void onPicUploadProgress(String msgId, int progress);
        public void onPicUploadFail(String msgId);
        public void onAudioUploadSucc(String msgId, String audioMsg);
        public void onAudioUploadProgress(String msgId, int progress);
        public void onAudioUploadFail(String msgId);
        public void onTalk(TalkMsgItem talkMsgItem);
    }
    
    private static final String LOG_TAG = AbsSender.class.getSimpleName();
    
    /**
     * Static, so all instances share it: a logon restart from any sender blocks restarts from
     * every sender for the next 10 seconds.
     */
    private static long _lastTryLogonTime = 0;
    
    protected AbsClientManager _talkManager = null;
    protected TalkClient _talkClient = null;
    protected Context _context = null;
    protected Callback _callback = null;

    public AbsSender(TalkClient talkClient, Context context, AbsClientManager talkManager, Callback callback) {
        _talkClient = talkClient;
        _talkManager = talkManager;
        _context = context;
        _callback = callback;
    }

    /**
     * The send comes before the record. If talk defers the send for a logon retry, the item is
     * still recorded and onTalk still fires at once.
     */
    public void talkGif(String toUid, TalkGifData gifData) {
		if (this._talkClient == null) {
			SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
			return;
		}
		// The same id goes to the wire, to the stored item and to the callback, so later state
		// updates and retalks can find the message.
		String msgId = IdUtil.getUUID();
		String msg = gifData.getMsg();
		this.talk(toUid, msg, 9, msgId);
		TalkMsgItem talkMsgItem = this._talkManager.talkGif(toUid, msgId, msg);
		this._callback.onTalk(talkMsgItem);
	}
    
    public void talkText(String toUid, String text) {
		if (this._talkClient == null) {
			SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
			return;
		}
		String msgId = IdUtil.getUUID();
		this.talk(toUid, text, 0, msgId);
		TalkMsgItem talkMsgItem = this._talkManager.talkText(toUid, msgId, text);
		this._callback.onTalk(talkMsgItem);
	}
    
    /**
     * Unlike talkText and talkGif, a null payload is rejected here before any id is made or
     * anything is recorded.
     */
    public void talkShare(String toUid, TalkShareData shareData) {
		if (this._talkClient == null) {
			SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
			return;
		}
		if (null == shareData){
			SwitchLogger.e(LOG_TAG, "talk share fail, shareData null");
			return;
		}
		String msgId = IdUtil.getUUID();
		String msg = shareData.getMsgString();
		this.talk(toUid, msg, 4, msgId);
		TalkMsgItem talkMsgItem = this._talkManager.talkShare(toUid, msgId, msg);
		this._callback.onTalk(talkMsgItem);
	}
    
    public void talkBCard(String toUid, TalkBCardData cardData) {
		if (this._talkClient == null) {
			SwitchLogger.e(LOG_TAG, "talk fail, _talkClient is null");
			return;
		}
		if (null == cardData){
			SwitchLogger.e(LOG_TAG, "talk share fail, bCardData null");
			return;
		}
		String msgId = IdUtil.getUUID();
		String msg = cardData.getMsg();
		this.talk(toUid, msg, 6, msgId);
		TalkMsgItem talkMsgItem = this._talkManager.talkBCard(toUid, msgId, msg);
		this._callback.onTalk(talkMsgItem);
	}
    
    /**
     * Nothing is sent here. The item is recorded with the local file path so it can be shown, then
     * the upload starts. On success, uploadPic sends the remote path as type 1 under this same
     * msgId. Synchronized so that concurrent calls start their uploads one at a time.
     */
    public synchronized void talkLocalPic(String toUid, final File picFile) {
         if( toUid == null || picFile == null) {
             SwitchLogger.e(LOG_TAG, "toUid="+toUid+",picFile="+picFile);
             return;
         }
         if( !picFile.exists() ) {
             SwitchLogger.e(LOG_TAG, "file not exist, path=" + picFile.getPath());
             return;
         }
         if( this._talkClient == null ) {
             SwitchLogger.e(LOG_TAG, "talkLocalPic fail, _talkClient is null");
             return;
         }
         
         String msgId = IdUtil.getUUID();
         // Recording happens before the upload so that upload progress and failure callbacks refer
         // to an item that already exists.
         TalkMsgItem talkMsgItem = this._talkManager.talkLocalPic(toUid, msgId, picFile.getPath());
         this._callback.onTalk(talkMsgItem);
         
         uploadPic(toUid, msgId, picFile);
    }
    
    /**
     * Same flow as talkLocalPic. The item is recorded with talkAudioData.getMsg() while the path
     * is still local; upLoadAudio later replaces the path with the remote one.
     */
    public synchronized void talkLocalAudio(String toUid , final TalkAudioData talkAudioData) {
    	if( toUid== null || talkAudioData == null ){
    		SwitchLogger.e(LOG_TAG, "toUid="+toUid+",talkAudioData="+talkAudioData);
    		return ;
    	}
    	File audioFile = new File(talkAudioData.getPath());
    	if (!audioFile.exists()){
    		SwitchLogger.e(LOG_TAG, "file not exist, path=" + audioFile.getPath());
            return;
    	}
    	if(this._talkClient == null) {
    		SwitchLogger.e(LOG_TAG, "talkLocalAudio fail, _talkClient is null");
            return;
    	}
    	String msgId = IdUtil.getUUID();
    	TalkMsgItem talkMsgItem = this._talkManager.talkLocalAudio(toUid, msgId, talkAudioData.getMsg());
        this._callback.onTalk(talkMsgItem);
        
        upLoadAudio(toUid, msgId, talkAudioData);
    }
    
    /**
     * For a picture that is already on the server. The private overload normalizes the path with
     * GmqUrlUtil.getOriginalUrl before sending, while the stored item receives remotePath as
     * passed in.
     */
    public void talkRemotePic(String toUid, String remotePath) {
        String msgId = IdUtil.getUUID();
        talkRemotePic(toUid, msgId, remotePath);
        
        TalkMsgItem talkMsgItem = this._talkManager.talkRemotePic(toUid, msgId, remotePath);
        this._callback.onTalk(talkMsgItem);
    }
    
    /**
     * Only sends, under the caller's msgId; nothing is recorded and onTalk is not called.
     * upLoadAudio calls it after the item has been recorded and its upload result stored.
     */
    public void talkRemoteAudio(String toUid, String msgId,TalkAudioData talkAudioData){
    	
    	if( this._talkClient == null ) {
    		SwitchLogger.e(LOG_TAG, "talkRemoteAudio fail, _talkClient is null");
    		return;
    	}
    	talk(toUid, talkAudioData.getTalkMsg(), 2, msgId);
    	String fromUid = _talkClient.getUid();
    	SwitchLogger.d(LOG_TAG, "talkRemoteAudio, fromUid=" + fromUid 
                + ",toUid=" + toUid + ",audioMsg="+talkAudioData.getMsg());
    }
    
    
    /**
     * Each retalk variant reuses the existing msgId and message type, so the stored item is
     * updated rather than duplicated; retalk then sets state 2.
     */
    public void retalkGif(String toUid, String msg, String msgId) {
		this.retalk(toUid, msg, 9, msgId);
	}
    
    public void retalkText(String toUid, String text, String msgId) {
		this.retalk(toUid, text, 0, msgId);
	}
    
    public void retalkShare(String toUid, String shareMsg, String msgId) {
		this.retalk(toUid, shareMsg, 4, msgId);
	}
    
    public void retalkBCard(String toUid, String bCardMsg, String msgId) {
		this.retalk(toUid, bCardMsg, 6, msgId);
	}

    /**
     * The upload runs asynchronously, so state 3 is set right after it starts, not after it
     * finishes. Success ends in talkRemotePic; failure goes through the subclass updateMsgState
     * with state 4.
     */
    public synchronized void retalkLocalPic(String toUid, String msgId, File picFile) {
        if( toUid == null || picFile == null) {
            SwitchLogger.e(LOG_TAG, "toUid="+toUid+",picFile="+picFile);
            return;
        }
        if( !picFile.exists() ) {
            SwitchLogger.e(LOG_TAG, "file not exist, path=" + picFile.getPath());
            return;
        }

        uploadPic(toUid, msgId, picFile);
        this._talkManager.updateMsgState(msgId, 3);
    }
    
    public void retalkRemotePic(String toUid, String msgId, String remotePath) {
        retalk(toUid, remotePath, 1, msgId);
        this._talkManager.updateMsgState(msgId, 2);
    }
    
    /**
     * Same flow as retalkLocalPic for audio: re-upload under the old msgId, then set state 3 while
     * the upload runs.
     */
    public synchronized void retalkLocalAudio(String toUid , String msgId , final TalkAudioData talkAudioData) {
    	if( toUid== null || talkAudioData == null ){
    		SwitchLogger.e(LOG_TAG, "toUid="+toUid+",talkAudioData="+talkAudioData);
    		return ;
    	}
    	File audioFile = new File(talkAudioData.getPath());
    	if (!audioFile.exists()){
    		SwitchLogger.e(LOG_TAG, "file not exist, path=" + audioFile.getPath());
            return;
    	}
    	upLoadAudio(toUid, msgId, talkAudioData);
    	this._talkManager.updateMsgState(msgId, 3);
    }
    
    public void retalkRemoteAudio(String toUid , String msgId ,final TalkAudioData talkAudioData){
    	retalk(toUid, talkAudioData.getTalkMsg(), 2, msgId);
    }
    
    /**
     * Without a client this reports not logged on, which lets retryLogonIfNeed fall through to its
     * client check.
     */
    public boolean isLogon(){
    	if( this._talkClient != null ) {
    		return this._talkClient.isLogon();
    	}
    	return false;
    }
    
    /**
     * Restarts only when not logged on, a client exists and more than 10000 ms have passed since
     * the last restart. Example: a restart at t=0 makes a call at t=1000 return false, and a call
     * at t=10001 restarts again.
     */
    private boolean retryLogonIfNeed(){
    	boolean retrying = false;
    	long curTime = System.currentTimeMillis();
    	boolean isLogon = isLogon();
        if (!isLogon && this._talkClient != null && (curTime - _lastTryLogonTime) > 10000) {
        	_lastTryLogonTime = curTime;
        	this._talkClient.restart();
        	retrying = true;
        }
        return retrying;
    }
    
    /**
     * new Handler() binds to the calling thread's Looper, so the delayed send runs on that thread.
     * The client is checked again because it may be gone by then.
     */
    private void talkDelayed(final String toUid, final String msg, final int msgType, final String msgId, long millis){
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if( _talkClient == null) {
					SwitchLogger.e(LOG_TAG, "talkDelayed dfail, _talkClient is null");
					return;
				}
				talk(toUid, msg, msgType, msgId);
			}
    	}, millis);
    }
    
    /**
     * The actual transmission. It receives the client and the sender uid that talk read from it.
     */
    public abstract void talkClient(TalkClient talkClient, String fromUid, String toUid, String data, int msgType, String msgId);

    /**
     * Worked trace: not logged on and no restart in the last 10 s, so retryLogonIfNeed restarts
     * and returns true, and the send is reposted 1000 ms later. When it runs, talk checks again;
     * 1000 is not more than 10000, so no second restart happens and the message goes to talkClient
     * even if logon has not finished.
     */
    public void talk(String toUid, String msg, int msgType, String msgId) {
    	boolean retrying = this.retryLogonIfNeed();
    	long millis = 1000;
    	if (retrying){
    		talkDelayed(toUid, msg, msgType, msgId, millis);
    		return;
    	}
    	if( this._talkClient == null ) {
            SwitchLogger.d(LOG_TAG, "talk with _talkClient null");
            return;    	
        }
        String fromUid = this._talkClient.getUid();
        SwitchLogger.d(LOG_TAG, "talk msg, fromUid=" + fromUid + ",toUid=" + toUid + 
                ",msgType=" + msgType + ",msgId=" + msgId + ",msg=" + msg);
        this.talkClient(this._talkClient, fromUid, toUid, msg, msgType, msgId);
    }
    
    /**
     * State 2 is set right after talk returns, including when talk only scheduled a delayed send.
     */
    private void retalk(String toUid, String msg, int msgType, String msgId) {
		if (this._talkClient == null) {
			SwitchLogger.e(LOG_TAG, "retalk fail, _talkClient is null");
			return;
		}

		this.talk(toUid, msg, msgType, msgId);
		this._talkManager.updateMsgState(msgId, 2);
	}
    
    private void talkRemotePic(String toUid, String msgId, String remotePath) {
		if (this._talkClient == null) {
			SwitchLogger.e(LOG_TAG, "talkRemotePic fail, _talkClient is null");
			return;
		}
		remotePath = GmqUrlUtil.getOriginalUrl(remotePath);
		this.talk(toUid, remotePath, 1, msgId);
	}
    
    /**
     * Links the upload result to the message. On success the item gets its remote path, listeners
     * get a 100% success event, the path is sent, and the local file is released. Failure marks
     * state 4 and notifies listeners.
     */
    private void uploadPic(final String toUid, final String msgId, final File picFile) {
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int server, String remoteFilePath, String securityServerFilePath) {
                // The uploader's path comes without a leading slash. For example "chat/a.jpg"
                // becomes "/chat/a.jpg", the form the Callback expects.
                String remotePath = "/" + remoteFilePath;
                AbsSender.this._talkManager.recordUploadPicSucc(msgId, remotePath);
                dispatchUploadPicEvent(msgId, 0, 100, remotePath);
    	        // The send uses the same msgId as the recorded item, so the recipient's message
    	        // and the local record match.
    	        talkRemotePic(toUid, msgId, remotePath);            	        
                // Deletion goes through LocalPicMgr and happens only after the remote path has
                // been recorded and sent.
                if( picFile != null && picFile.exists() ) {
                    LocalPicMgr.instance().deleteFileAfterUsed(
                            AbsSender.this._context, picFile.getPath());
                }
            }
            
            @Override
            public void onProgress(int server, double progress) {
            	// progress is treated as a fraction; for example 0.456 × 100 = 45.6, which the int
            	// cast truncates to 45.
            	dispatchUploadPicEvent(msgId, 2, (int)(progress * 100), null);
            }
            
            @Override
            public void onFailed(int server, int errorCode) {
                AbsSender.this.updateMsgState(msgId, 4);
                dispatchUploadPicEvent(msgId, 1, 0, null);
            }
            
            // A cancel changes no state and fires no callback, so the item keeps whatever state it
            // had when the upload started.
            @Override
            public void onCancel(int server) {
            }
        };        
        FileUploader uploader = new FileUploader(_context, "chat", picFile, callback);
        uploader.execute();
    }
    
    private void upLoadAudio(final String toUid, final String msgId, final TalkAudioData talkAudioData){
    	final File audioFile = new File(talkAudioData.getPath());
    	FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
			
			@Override
			public void onSuccess(int server, String filePath, String securityServerFilePath) {
				String remotePath = "/" + filePath;
                SwitchLogger.d(LOG_TAG, "upload audio succ remotePath : "+ remotePath);
                // This changes the caller's TalkAudioData, so the getMsg/getTalkMsg calls below,
                // and any later reads, see the remote path instead of the local one.
                talkAudioData.setPath(remotePath);
                AbsSender.this._talkManager.recordUploadAudioSucc(msgId, talkAudioData.getMsg());
                AbsSender.this.dispatchUploadAudioEvent(msgId, 0, 100, talkAudioData.getMsg());
    	        talkRemoteAudio(toUid, msgId, talkAudioData);
    	        // 音频成功之后，会写入缓存，则再删除本地音频的时候 不会重新下载缓存
    	        AudioModel.getInstance(_context).putLocalFile2Cache(audioFile.getAbsolutePath(), ServerCfg.CDN + remotePath);
    	        if( audioFile != null && audioFile.exists() ) {
    	        	audioFile.delete();
                }
			}
			
			@Override
			public void onProgress(int server, double progress) {
				AbsSender.this.dispatchUploadAudioEvent(msgId, 2, (int)(progress * 100), null);
			}
			
			@Override
			public void onFailed(int server, int errorCode) {
				SwitchLogger.d(LOG_TAG, "upload audio fail");
				// As with pictures, failure goes through the subclass's updateMsgState rather than
				// directly through _talkManager.
				AbsSender.this.updateMsgState(msgId, 4);
				AbsSender.this.dispatchUploadAudioEvent(msgId, 1, 0, null);
			}
			
			@Override
			public void onCancel(int server) {
			}
		};
		FileUploader uploader = new FileUploader(_context, "chat", audioFile, callback);
		uploader.execute();
    }
    
    /**
     * Called by the upload failure handlers with state 4; subclasses decide how the state is
     * stored.
     */
    public abstract void updateMsgState(String msgId, int state);
    
    /**
     * Event ids: 0 means success, and protectedInfo must then be the remote path String; 1 means
     * failure; 2 means progress. Any other id is ignored.
     */
    private void dispatchUploadPicEvent(String msgId, int evtId, int progress, Object protectedInfo) {
        switch( evtId ) {
            case 0:
                this._callback.onPicUploadSucc(msgId, (String)protectedInfo);
                break;
            case 1:
                this._callback.onPicUploadFail(msgId);
                break;
            case 2:
                this._callback.onPicUploadProgress(msgId, progress);
                break;
            default:
                break;
        }
    }
    
    /**
     * Same event ids as dispatchUploadPicEvent. audiomsg is used only on success; on progress and
     * failure callers pass null.
     */
    private void dispatchUploadAudioEvent(String msgId, int eventId, int progress, String audiomsg) {
    	switch(eventId){
    	case 0:
    		this._callback.onAudioUploadSucc(msgId, audiomsg);
    		break;
    	case 1:
    		this._callback.onAudioUploadFail(msgId);
    		break;
    	case 2:
    		this._callback.onAudioUploadProgress(msgId, progress);
    		break;
    	default:
    		break;
    	}
    }
}
