/*
 * Holds three listener lists and fans each event out to every listener of the matching kind. The
 * general and picture lists are created in the constructor and are never null. The audio list is
 * created on the first audio registration, so audio add, remove and dispatch check for null first.
 * Removal compares by reference and removes only the first match, so a listener added twice needs
 * two removals.
 */
package com.obrabex.apps.guimiquan.common.talk;

import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 功能：事件分发器，负责分发事件
 *
 */
class GmqTalkClientEventDispatcher {
	
	/**
	 * General listeners for connection and message events.
	 */
	private List<GmqTalkClient.Callback> _callbackList = null;
	private List<GmqTalkClient.UploadPicCallback> _uploadPicCallbackList = null;
	/**
	 * Stays null until addUploadAudioCallback runs; the audio dispatch methods return immediately
	 * while it is null.
	 */
	private List<GmqTalkClient.UPloadFileCallback> _uploadAudioCallbackList = null;
	
	
	/**
	 * Only two of the three lists are created here; the audio list is created lazily.
	 */
	public GmqTalkClientEventDispatcher() {
		_callbackList = new LinkedList<GmqTalkClient.Callback>();
		_uploadPicCallbackList = new LinkedList<GmqTalkClient.UploadPicCallback>();
	}
	
	public synchronized void addCallback(GmqTalkClient.Callback callback) {
    	// Null listeners are ignored, so dispatch never calls a method on a null entry from this
    	// path.
    	if(null == callback) {
    		return;
    	}
    	_callbackList.add(callback);
    }
	
	public synchronized void removeCallback(GmqTalkClient.Callback callback) {
        if(null == callback) {
            return;
        }

        // Matches by reference, not equals(). The loop stops after the first removal, and nothing
        // happens if the listener is absent.
        for(int i = 0; i < _callbackList.size(); ++i) {
            if(_callbackList.get(i) == callback) {
            	_callbackList.remove(i);
                break;
            }
        }
    }
	
	public synchronized void addUploadPicCallback(GmqTalkClient.UploadPicCallback callback) {
    	if(null == callback) {
    		return;
    	}
    	_uploadPicCallbackList.add(callback);
    }
	
	public synchronized void removeUploadPicCallback(GmqTalkClient.UploadPicCallback callback) {
        if(null == callback) {
            return;
        }

        for(int i = 0; i < _uploadPicCallbackList.size(); ++i) {
            if(_uploadPicCallbackList.get(i) == callback) {
            	_uploadPicCallbackList.remove(i);
                break;
            }
        }
    }

	public void addUploadAudioCallback(GmqTalkClient.UPloadFileCallback callback) {
		// First registration creates the list, and later registrations append to it.
		if(null == _uploadAudioCallbackList) {
			_uploadAudioCallbackList = new ArrayList<GmqTalkClient.UPloadFileCallback>();
		}
		_uploadAudioCallbackList.add(callback);
	}

	public void removeUploadAudioCallback(GmqTalkClient.UPloadFileCallback callback) {
		if(null == _uploadAudioCallbackList) {
			return;
		}

		for(int i = 0; i < _uploadAudioCallbackList.size(); ++i){
			if(_uploadAudioCallbackList.get(i) == callback) {
				_uploadAudioCallbackList.remove(i);
				break;
			}
		}
	}
	
	public void dispatchAudioUploadSucc(String msgId, String url) {
		// Needed because no audio listener may ever have been registered.
		if(null == _uploadAudioCallbackList) {
			return;
		}
		for(int i = 0; i < _uploadAudioCallbackList.size(); ++i) {
			_uploadAudioCallbackList.get(i).onSucc(msgId, url);
		}
	}

	public void dispatchAudioUploadProgress(String msgId, int percent) {
		if(null == _uploadAudioCallbackList) {
			return;
		}
		for(int i = 0; i < _uploadAudioCallbackList.size(); ++i) {
			_uploadAudioCallbackList.get(i).onProgress(msgId, percent);
		}
	}

	public void dispatchAudioUploadFail(String msgId) {
		if(null == _uploadAudioCallbackList) {
			return;
		}
		for(int i = 0; i < _uploadAudioCallbackList.size(); ++i) {
			_uploadAudioCallbackList.get(i).onFail(msgId);
		}
	}
	/**
	 * No null check needed; the picture list is created in the constructor.
	 */
	public void dispatchPicUploadSucc(String msgId, String picUrl) {
		for(int i = 0; i < _uploadPicCallbackList.size(); ++i) {
        	_uploadPicCallbackList.get(i).onSucc(msgId, picUrl);
        }
	}

	public void dispatchPicUploadProgress(String msgId, int percent) {
		for(int i = 0; i < _uploadPicCallbackList.size(); ++i) {
        	_uploadPicCallbackList.get(i).onProgress(msgId, percent);
        }
	}

	public void dispatchPicUploadFail(String msgId) {
		for(int i = 0; i < _uploadPicCallbackList.size(); ++i) {
        	_uploadPicCallbackList.get(i).onFail(msgId);
        }
	}
	
	public void dispatchOnLogon() {
		// Listeners are called in the order they were added, on the caller's thread.
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onLogon();
        }
	}

	public void dispatchOnStopped() {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onStopped();
        }
	}

	public void dispatchOnError(int errcode) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onError(errcode);
        }
	}

	public void dispatchOnTalked(TalkMsgItem msg) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onTalked(msg);
        }
	}

	public void dispatchOnTalkSucc(String msgId) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onTalkSucc(msgId);
        }
	}

	public void dispatchOnRecvMsg(List<TalkMsgItem> msgList) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onRecvMsg(msgList);
        }
	}

	public void dispatchOnGroupTalk(TalkMsgItem msg) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onGroupTalk(msg);
        }
	}

	public void dispatchOnGroupTalkSucc(String msgId) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onGroupTalkSucc(msgId);
        }
	}

	public void dispatchOnGroupRecvMsg(List<TalkMsgItem> msgList) {
		for(int i = 0; i < _callbackList.size(); ++i) {
        	_callbackList.get(i).onGroupRecvMsg(msgList);
        }
	}
}
