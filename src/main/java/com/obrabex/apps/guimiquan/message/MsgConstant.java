/*
 * Shared constants for the messaging screens: a cache limit, a retry limit, notice ids, relative
 * request paths and the type codes of MSG_PILLOW entries.
 */
package com.obrabex.apps.guimiquan.message;

public class MsgConstant {
	
	public static final int CACHE_DATA_MAX_COUNT = 200; //缓存好友聊天消息，最大限度
	
	public static final int NET_REQUEST_FAIL_MAX_TIMES = 1;

	public static final String MSG_FRIEND_REQUEST_ID="10001"; //好友请求
	public static final String MSG_COMMENT_ID="10002"; //回复我的
	
	public static final String MESSAGE_URL = "/mobi/v2/my/reply_receive_list.json"; //显示消息列表
	public static final String DEL_MESSAGE_URL = "/mobi/v3/my/notice_del.json";  //删除消息
	public static final String ASSISTANT_USER_INFO_URL = "/mobi/v3/home/secretary.json"; // 获取小助手个人信息
	public static final String MSG_PILLOW_REQUEST_URL = "/mobi/v3/mc/list.json"; //枕边信List
	public static final String MSG_PILLOW_DELETE_URL = "/mobi/v3/mc/del.json"; //枕边枕信Del
	/**
	 * The type codes are strings, so code comparing against them must use equals rather than ==.
	 */
	public static final String MSG_PILLOW_TYPE_SYSTEM = "1"; //枕边信 系统消息
	public static final String MSG_PILLOW_TYPE_ONE_TO_ONE = "2"; //枕边信 1对1聊天
	public static final String MSG_PILLOW_TYPE_MANY = "3";  //枕边信 好友+猜你喜欢 两个列表混合

	public final static int messagePageSize = 10;
	
	
	public static final String MSG_TALK_CHAT="msg_talk_chat";
	
}
