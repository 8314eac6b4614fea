/*
 * Maps push type codes from PushMsg to analytics labels and decides which type codes the app
 * accepts. The numbers in the TYPE_ constant names do not follow the PushMsg values; for example,
 * TYPE_13 is the label for GROUP_CHAT (12).
 */
package com.obrabex.apps.guimiquan.push;

public class PushConfig {
	//标识
	public static final String TYPE_1 = "push_myNews";
	public static final String TYPE_2 = "push_chat";
	public static final String TYPE_4 = "push_versionUd";
	public static final String TYPE_5 = "push_hotPost";
	public static final String TYPE_9 = "push_heart";
	public static final String TYPE_10 = "push_girlsReq";

	public static final String TYPE_11 = "push_call";
	public static final String TYPE_12 = "push_backLoc";
	public static final String TYPE_13 = "push_group_chatNews";
	public static final String TYPE_14 = "push_group_stateNews";
	public static final String TYPE_15 = "push_topicnews";
	public static final String TYPE_16 = "push_rec";
	public static final String TYPE_17 = "push_hottopic";
	public static final String TYPE_18 = "push_data_notify";
	
	public static final String TYPE_UNKNOW = "unknown";
	
	/**
	 * Equals PushMsg.BACK_LOC (101), so isValidType accepts that code.
	 */
	final public static int TYPE_HAS_BANK = 101;

	/**
	 * Unmapped codes get the type appended; for example, 19 gives "unknown_19".
	 */
	public static String getTypeStr(int type) {
		String typeStr = "";
		switch(type) {
		case PushMsg.REPLY:
			typeStr = TYPE_1;
			break;
		
		case PushMsg.CHAT:
			typeStr = TYPE_2;
			break;
		case PushMsg.GROUP_CHAT:
			typeStr = TYPE_13;
			break;
		case PushMsg.GROUP_STATUS:
			typeStr = TYPE_14;
			break;
		case PushMsg.TOPIC_STATUS:
			typeStr = TYPE_15;
			break;
		case PushMsg.VERSION:
			typeStr = TYPE_4;
			break;
		case PushMsg.HOT_POST:
			typeStr = TYPE_5;
			break;
		case PushMsg.GIRLS_REQ:
			typeStr = TYPE_10;
			break;
			
		case PushMsg.LOVE:
			typeStr = TYPE_9;
			break;
		// CHAT_STATUS (9) gets the TYPE_11 label, while CALL (11) falls to the default.
		case PushMsg.CHAT_STATUS:
			typeStr = TYPE_11;
			break;
			
		case PushMsg.RECOMMEND:
			typeStr = TYPE_16;	
			break;
		case PushMsg.HOT_TOPIC:
			typeStr = TYPE_17;
			break;
		case PushMsg.DATA_UPD:
			typeStr = TYPE_18;
			break;
		case PushMsg.BACK_LOC:
			typeStr = TYPE_12;
			break;
		default:
			typeStr = TYPE_UNKNOW + "_" + type;
			break;
		}
		
		return typeStr;
	}
	
	public static boolean isValidType(int type) {
    	boolean isValidType = false;
    	// Every listed case falls through to true. Codes such as 1, 2, 8, 10 and 15, negatives,
    	// and any code above 21 other than 101 return false.
    	switch (type) {
	    	case PushMsg.REPLY:
	    		//消息
	    	case PushMsg.CHAT:
	    		//私聊
	    	case PushMsg.CHAT_STATUS:
	    	case PushMsg.TOPIC_STATUS:
	    		//话题
	    	case TYPE_HAS_BANK:
	    	case PushMsg.GROUP_STATUS:
	    		//群公告更新
	    	case PushMsg.VERSION:
	    		//版本更新
	    	case PushMsg.DATA_UPD:
	    	case PushMsg.RECOMMEND:
	    	case PushMsg.HOT_TOPIC:
	    		//热门话题
	    	case PushMsg.HOT_POST:
	    		//热门帖子
	    	case PushMsg.CALL:
	    	case PushMsg.LOVE:
	    		//心动
	    	case PushMsg.GIRLS_REQ:
	    	case PushMsg.GROUP_CHAT:
	    		//群聊消息
	    	case 19:
	    	case 20:
	    	case 21:
	        	isValidType = true;
	        	break;
	        	
	    	default:
	    		break;
    	}
    	return isValidType;
    }
}
