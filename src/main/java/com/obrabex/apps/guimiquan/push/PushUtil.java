/*
 * Builds and posts system notifications for pushes, both parsed from the server and made locally
 * by the helper methods for chats, group talks, failed posts, pregnancy and period reminders.
 * Every helper ends in handlePushMessage, which handles DATA_UPD and CALL without a notification,
 * applies foreground and login gates, merges counts through GmqPushLogic in convertPushMsg, and
 * then calls showNotification. The notification id comes from the type, group or sender, so some
 * kinds replace earlier notifications and others stack. Tapping runs GmqService with the type and
 * link; clearAllNotification cancels everything and clears GmqPushLogic's saved pushes.
 */
package com.obrabex.apps.guimiquan.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.MessageData;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.group.CallFriendActivity;
import com.obrabex.apps.guimiquan.mine.messageSetting.NotifyManager;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class PushUtil {
	private static final String TAG = PushUtil.class.getSimpleName();
	
	/**
	 * For the two assistant ids the message is HTML, so it is reduced to plain text before use as
	 * text and ticker. An empty friendName falls back to a default nickname. friendId must be
	 * non-null because equals is called on it. The link joins id, name and icon exactly as given.
	 */
	public static void talkMessagePush(Context context, String friendId, String friendName, String friendIcon, String message) {
		PushMsg pushMsg = new PushMsg();
		pushMsg.setType(PushMsg.CHAT);
		if(TextUtils.isEmpty(friendName)) {
			friendName = "蜜友";
		}
		pushMsg.setTitle(friendName);
		if(friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID) || friendId.equals(GmqConst.GMQ_ASSISTANT_ID)) {
			String messageLine = Html.fromHtml(message).toString();
			pushMsg.setText(messageLine);
			pushMsg.setTicker(friendName + ": " + messageLine);
		} else {
			pushMsg.setText(message);
			pushMsg.setTicker(friendName + ": " + message);
		}
		pushMsg.setSenderId(friendId);
		String link = "gmq://chat_list?id=" + friendId + "&name=" + friendName + "&icon=" + friendIcon;
		pushMsg.setLink(link);
		
		handlePushMessage(context, pushMsg);
	}
	
	/**
	 * Type 102 is shown even while the app is in front, requires login, and is returned unmerged
	 * by convertPushMsg.
	 */
	public static void publishFailMessagePush(Context context, int count) {
		PushMsg pushMsg = new PushMsg();
		pushMsg.setType(102);
		String message = "你有" + count + "个帖子发送失败";
		pushMsg.setTitle("闺蜜圈");
		pushMsg.setText(message);
		pushMsg.setTicker(message);
		String link = "gmq://my_speech";
		pushMsg.setLink(link);
		
		handlePushMessage(context, pushMsg);
	}
	
	/**
	 * The text says "tomorrow" unless deadlineTime and nowTime fall on the same day of the month,
	 * then "today"; only the day of month is compared.
	 */
	public static void pregnancyCheckPush(Context context, long deadlineTime, long nowTime) {
		PushMsg pushMsg = new PushMsg();
		String message = "明天要产检啦！蜜~要做好准备哦~";
		SwitchLogger.i("Mtw", "push check:" + message);
		if(PregnancyTimeUtil.getDayOfMonth(deadlineTime) == PregnancyTimeUtil.getDayOfMonth(nowTime)) {
			message = "今天要产检啦！蜜~要做好准备哦~";
		}
		pushMsg.setType(103);
		pushMsg.setTitle("产检提醒");
		pushMsg.setText(message);
		pushMsg.setTicker(message);
		String link = "gmq://pregnancy_check";
		pushMsg.setLink(link);
		
		handlePushMessage(context, pushMsg);
	}
	
	public static void pregnancyBabyGrowthPush(Context context, String message) {
		PushMsg pushMsg = new PushMsg();
		pushMsg.setType(104);
		pushMsg.setTitle("宝宝变化");
		pushMsg.setText(message);
		pushMsg.setTicker(message);
		SwitchLogger.i("Mtw", "push baby:" + message);
		String link = "gmq://pregnancy_info";
		pushMsg.setLink(link);
		
		handlePushMessage(context, pushMsg);
	}
	
	/**
	 * The sender name, when present, is prefixed to the text. Type and link match
	 * groupBroadcastMessagePush, so both kinds share one notification per group.
	 */
	public static void groupTalkMessagePush(Context context, String groupTalkId, int groupNum, 
			String groupName, String userName, String message) {
		PushMsg pushMsg = new PushMsg();
		pushMsg.setType(PushMsg.GROUP_CHAT);
		pushMsg.setTitle(groupName);
		if (!TextUtils.isEmpty(userName)) {
		    message = userName + ": " + message;
		}
		pushMsg.setText(message);
		pushMsg.setTicker(message);
		pushMsg.setGroupId(groupTalkId);
		pushMsg.setGroupNum(groupNum);
		String link = "gmq://group_talk?id=" + groupTalkId;
		pushMsg.setLink(link);
		
		handlePushMessage(context, pushMsg);
	}

	public static void groupBroadcastMessagePush(Context context, String groupTalkId, int groupNum, String groupName, String message){
	    PushMsg pushMsg = new PushMsg();
        pushMsg.setType(PushMsg.GROUP_CHAT);
        pushMsg.setTitle(groupName);
        pushMsg.setText(message);
        pushMsg.setTicker(message);
        pushMsg.setGroupId(groupTalkId);
        pushMsg.setGroupNum(groupNum);
        String link = "gmq://group_talk?id=" + groupTalkId;
        pushMsg.setLink(link);
        
        handlePushMessage(context, pushMsg);
	}
	
	/**
	 * Type 2 is shown even while the app is in front and needs no login.
	 */
	public static void periodPush(Context context, String title, String text){
	    PushMsg pushMsg = new PushMsg();
        pushMsg.setType(2);
        pushMsg.setTitle(title);
        pushMsg.setText(text);
        pushMsg.setTicker(text);
        String link = "gmq://period";
        pushMsg.setLink(link);
        
        handlePushMessage(context, pushMsg);
	}
	
	/**
	 * LoginBusiness is initialised first because isLogon is read by both the DATA_UPD branch and
	 * the login gate below.
	 */
	public static void handlePushMessage(Context context, PushMsg msg) {
		int type = msg.getType();
		
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		if (!loginBusiness.isInit()) {
		    loginBusiness.init(context);
		}
		
		// DATA_UPD only refreshes MessageData, and only when the app is in front and logged in; it
		// never produces a notification.
		if(type == PushMsg.DATA_UPD) {
			if(ActivityUtil.isAppRunningTop(context) && loginBusiness.isLogon()) {
				MessageData.instance().updateFromPush(msg.getText());
			}
			return;
		}
		
		// These types skip the foreground check below; every other type is dropped while the app
		// is on top.
		boolean showInmediate = (type == PushMsg.VERSION 
			|| type == 102 
			|| type == 103
			|| type == 104
			|| type == 2);
		if(ActivityUtil.isAppRunningTop(context) && !showInmediate) {
			SwitchLogger.e(TAG, "app is running top");
			return;
		}
		
		/**需要登录的消息类型*/
		boolean needLogon = type == PushMsg.REPLY 
				|| type == PushMsg.CHAT
				|| type == PushMsg.GIRLS_REQ
				|| type == PushMsg.LOVE
				|| type == PushMsg.CHAT_STATUS
				|| type == PushMsg.CALL
				|| type == PushMsg.GROUP_CHAT
				|| type == PushMsg.GROUP_STATUS
				|| type == PushMsg.TOPIC_STATUS
				|| type == 19
				|| type == 20
				|| type == 21
				|| type == 102;
		// Types listed above are dropped when logged out; others, such as VERSION, go on.
		if(needLogon && !loginBusiness.isLogon()) {
			SwitchLogger.d(TAG, "need login,push type = " + type);
			return;
		}
		
		// CALL opens the call screen instead of a notification, and only after the foreground and
		// login checks have passed.
		if(type == PushMsg.CALL) {
			callFriend(context, msg.getText(), msg.getGroupId());
			return;
		}
		
		// convertPushMsg may rewrite text, ticker or title in place before the notification is
		// built.
		PushMsg convertedMsg = convertPushMsg(context, msg);
		showNotification(context, convertedMsg);
	}
	
	/**
	 * Maps a type to a statistics key; types with no key return without counting.
	 */
	private static void reportNotificationShow(Context context, int type) {
		String key = "";
		switch (type) {
        case PushMsg.CHAT:
            key = "single_talk";
            break;
        case PushMsg.REPLY:
            key = "article_reply";
            break;
        case PushMsg.GROUP_CHAT:
            key = "group_talk";
            break;  
        case PushMsg.HOT_POST:
            key = "article_hot";
            break;
        case PushMsg.LOVE:
            key = "article_love";
            break;
        case 19:
            key = "article_vote";
            break;
        case 2:
            key = "period";
            break;
        case PushMsg.GROUP_STATUS:
            key = "group_notification";
            break;
        case PushMsg.GIRLS_REQ:
            key = "friend_request";
            break;
        case PushMsg.TOPIC_STATUS:
        case PushMsg.RECOMMEND:
        case PushMsg.HOT_TOPIC:
        case 20:
            key = "circle_msg";
            break;
        case PushMsg.VERSION:
            key = "upgrade";
            break;
        case PushMsg.BACK_LOC:
            key = "wake_up";
            break;
        case 103:
        case 104:
            key = "pregnancy";
            break;
        default:
            return;
		}

		MtaNewCfg.countInService(context, "v370_notification_show", key);
	}
	
	/**
	 * For group chat, chat and other types, the value from checkBeforePush* is read before
	 * handlePushTypeCache* is called with the same key. A value of 0 or less leaves the message
	 * unchanged; otherwise it is raised by one to include this message. Example: 2 becomes 3, so a
	 * REPLY reads "[3条]" plus the original text. TOPIC_STATUS, HOT_TOPIC and 102 skip both calls.
	 * Types with no case below still update the cache but keep their text.
	 */
	private static PushMsg convertPushMsg(Context context, PushMsg msg) {
        GmqPushLogic logic = new GmqPushLogic(context);
        int type = msg.getType();
        
        int count;
        if (type == PushMsg.GROUP_CHAT) {
            count = logic.checkBeforePushGroup(msg.getGroupId());
            logic.handlePushTypeCacheGroup(msg.getGroupId());
        } else if (type == PushMsg.CHAT) {
            count = logic.checkBeforePushChat(msg.getSenderId());
            logic.handlePushTypeCacheChat(msg.getSenderId());
        } else if (type == PushMsg.TOPIC_STATUS 
                || type == PushMsg.HOT_TOPIC 
                || type == 102) {
            return msg;
        } else {
            count = logic.checkBeforePush(type);
            logic.handlePushTypeCache(msg.getType());
        }
        
        if (count <= 0) {
            return msg;
        }
        
        ++count;
        
        String text;
        switch (type) {
        case PushMsg.REPLY:
            text = "[" + count + "条]" + msg.getText();
            msg.setText(text);
            msg.setTicker(text);
            break;
        case PushMsg.LOVE:
            text = "你收到" + count + "个爱心";
            msg.setText(text);
            msg.setTicker(text);
            break;
        case PushMsg.GROUP_CHAT:
            text = "[" + count + "条]" + msg.getText();
            msg.setText(text);
            break;
        case 20:
            text = "你收到" + count + "条圈子消息";
            msg.setText(text);
            msg.setTicker(text);
            break;
        case PushMsg.GROUP_STATUS:
            text = "你收到" + count + "条群通知消息";
            msg.setText(text);
            msg.setTitle("闺蜜圈");
            break;
        case PushMsg.CHAT:
            // The sender name is folded into the text, since the title shows only the sender and
            // the count prefix comes first.
            text = "[" + count + "条]" + msg.getTitle() + ":" + msg.getText();
            msg.setText(text);
            break;
        case PushMsg.GIRLS_REQ:
            text = "有" + count + "人申请加你为蜜友";
            msg.setText(text);
            msg.setTicker(text);
            break;
        case 19:
            text = count + "人给你的帖子投了票";
            msg.setText(text);
            msg.setTicker(text);
            break;
        case PushMsg.CHAT_STATUS:
            text = count + "人在闺蜜说中呼唤你";
            msg.setText(text);
            msg.setTicker(text);
            break;
        default:
            break;
        }
        
        return msg;
	}
	
	/**
	 * Builds an auto-cancelling notification whose tap goes through getPendingIntent. Vibration
	 * and sound are added only when NotifyManager reports no silent period and more than 5000 ms
	 * have passed since the last sounded notification. Otherwise it is still posted, only
	 * silently, and the stored time is left unchanged.
	 */
	private static void showNotification(Context context, PushMsg msg) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setTicker(msg.getTicker());
		builder.setContentTitle(msg.getTitle());
		builder.setContentText(msg.getText());
		builder.setSmallIcon(R.drawable.push_small_icon);
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		builder.setContentIntent(getPendingIntent(context, msg));
		SharedPerferencesUtils spu = SharedPerferencesUtils.initPerferencesUtils(context);
		long showTime = spu.getShowNotificationTime();
		if(!NotifyManager.instance(context).isSilence(System.currentTimeMillis()) && System.currentTimeMillis() - showTime > 5000L) {
		    spu.setShowNotificationTime(System.currentTimeMillis());//设置上一次弹出通知的时间
			if(spu.getVibrateRemindSetting()) {
			    builder.setVibrate(new long[]{50, 400});
			}
			if(spu.getSoundRemindSetting()) {
				Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/R.raw.push_sound");
				if (soundUri != null) {
					builder.setSound(soundUri);
				}
			}
		} else {
			SwitchLogger.e(TAG, "push interval <= 5000ms, no sound");
		}
		
		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 其他类型以消息类型作为通知id
		int nid = msg.getType();
		// Group chat uses groupNum, or the hex tail of the group id when that is 0 or less. Chat
		// uses the sender id's hex tail, giving one notification per sender. TOPIC_STATUS and
		// HOT_TOPIC use the current time, so each one stacks. All other types use the type itself,
		// so a newer one replaces the older.
		switch (msg.getType()) {
		case PushMsg.GROUP_CHAT:
		    nid = msg.getGroupNum();
		    if (nid <= 0) {
		        nid = convertUserIdToInteger(msg.getGroupId());
		    }
		    break;
		case PushMsg.TOPIC_STATUS:
		case PushMsg.HOT_TOPIC:
		    nid = (int)System.currentTimeMillis();
		    break;
		case PushMsg.CHAT:
		    nid = convertUserIdToInteger(msg.getSenderId());
		    break;
		default:
		    break;
		}
		
		// -1 is what convertUserIdToInteger returns for an id it cannot parse; such a message is
		// neither posted nor counted.
		if (nid == -1) {
		    SwitchLogger.d(TAG, "notification id == -1");
		    return;
		}
		
		notificationManager.notify(nid, notification);
		
		reportNotificationShow(context, msg.getType());
		reportMta(context, msg.getType());
	}
	
	private static void reportMta(Context context, int type) {
		if(type == PushMsg.REPLY) {
			MtaNewCfg.count(context, "v310_push_guimimessage_show", "replay");
		} else if(type == PushMsg.LOVE) {
			MtaNewCfg.count(context, "v310_push_guimimessage_show", "heart");
		}
		
		MtaNewCfg.countInService(context, "v180_pushguimiquan_show", PushConfig.getTypeStr(type));
	}
	
	private static PendingIntent getPendingIntent(Context context, PushMsg msg) {
		Intent intent = getClickIntent(context, msg);
		// The request code cycles below 10,000,000, and FLAG_CANCEL_CURRENT replaces any earlier
		// PendingIntent with the same code.
		long requestCode = System.currentTimeMillis() % 10000000;
		return PendingIntent.getService(context, (int)requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	public static Intent getPushClickIntent(Context context, PushMsg msg) {
	    return getClickIntent(context, msg);
	}
	
	/**
	 * The tap runs GmqService with "from" set to 1, the type and the link. The group id is added
	 * only for group chat.
	 */
	private static Intent getClickIntent(Context context, PushMsg msg) {
		Intent intent = new Intent(Intent.ACTION_RUN);
		intent.setClass(context, GmqService.class);
		intent.putExtra("from", 1);
		int type = msg.getType();
		intent.putExtra("push_msg_type", type);
		intent.putExtra("push_msg_link", msg.getLink());
		if (type == PushMsg.GROUP_CHAT) {
		    intent.putExtra("push_msg_group_id", msg.getGroupId());
		}
		return intent;
	}
	
	/**
	 * Nothing is shown if the user is already in that talk or the call screen is already up.
	 */
	private static void callFriend(Context context, String message, String id){
		String talkingId = TalkModel.instance().getTalkingFriendId();
		if(talkingId != null && talkingId.equals(id)){
			SwitchLogger.e(TAG, "callFriend()  正在群聊页面，不弹出呼唤好友界面");
			return;
		}
		if(CallFriendActivity.isShow){
			SwitchLogger.e(TAG, "callFriend()  CallFriendActivity is showing");
			return;
		}
		// NEW_TASK lets startActivity work from a non-Activity context such as a receiver or
		// service.
		Intent intent = new Intent(context, CallFriendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("msg", message);
		intent.putExtra("group_id", id);
		context.startActivity(intent);
	}
	
	// 取id末尾7位按十六进制转成整数，失败返回-1
	public static int convertUserIdToInteger(String id) {
		// Seven hex digits at most give 0x0FFFFFFF, so any parsed value fits a non-negative int.
		// Example: "abc1234567" becomes "1234567", which is 19088743. A shorter id is parsed
		// whole, and a null or non-hex id lands in the catch.
		try {
			if(id.length() >= 7)
				id = id.substring(id.length() - 7);
			return Integer.valueOf(id, 16);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Cancels every notification this app posted and clears the counts convertPushMsg builds on.
	 */
	public static void clearAllNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		GmqPushLogic pushLogic = new GmqPushLogic(context);
		pushLogic.cleanAllPushSave();
	}
}
