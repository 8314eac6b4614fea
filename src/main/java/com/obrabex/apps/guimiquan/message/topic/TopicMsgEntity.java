/*
 * Holds one topic message as read from the server: its id, type code, time, text and the linked
 * topic's id, title and image. Values are set once in the constructor and only read afterward. The
 * type code picks the row layout in the adapter and the screen a tap opens.
 */
package com.obrabex.apps.guimiquan.message.topic;

import java.io.Serializable;

public class TopicMsgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _msgId;
	private int _msgType;
	private long _msgTime;
	private String _msgContent;
	private String _msgTopicId;
	private String _msgTopicTitle;
	private String _msgTopicImg;
	
	public TopicMsgEntity(String msgId, int msgType, long msgTime, String msgContent, 
			String topicId, String topicTitle, String topicImg) {
		_msgId = msgId;
		_msgType = msgType;
		_msgTime = msgTime;
		_msgContent = msgContent;
		_msgTopicId = topicId;
		_msgTopicTitle = topicTitle;
		_msgTopicImg = topicImg;
	}

	public String getMsgId() {
		return _msgId;
	}

	public int getMsgType() {
		return _msgType;
	}
	
	public String getMsgContent() {
		return _msgContent;
	}

	public String getMsgTopicId() {
		return _msgTopicId;
	}

	public String getMsgTopicTitle() {
		return _msgTopicTitle;
	}

	public String getMsgTopicImg() {
		return _msgTopicImg;
	}
	
}
