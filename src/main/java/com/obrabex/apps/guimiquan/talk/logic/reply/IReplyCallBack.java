/*
 * Hooks into the host screen that the reply states call; the boolean methods report whether the
 * host accepted the request.
 */
package com.obrabex.apps.guimiquan.talk.logic.reply;

public interface IReplyCallBack {
	boolean onStartRecordAudio();
	void onSendAudio(String filePath, long duration);
	void onSendMsg();
	boolean onSendLocalPicture();
	boolean onSendCameraPicture();
	void onSendCall();
	void onAddTime();
}
