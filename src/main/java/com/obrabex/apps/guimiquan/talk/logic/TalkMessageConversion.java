/*
 * Turns a stored chat message into a one-line display text, chosen by msgType. Plain text passes
 * through unchanged, and picture, audio and summary types map to fixed resource strings.
 * Structured types are parsed from the msg payload to pull out their display text. Only the
 * Activity's resources and the current uid from MineInfoModel are read; nothing is modified.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkBCardData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkShareData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkUseInfoData;

public class TalkMessageConversion {

	
	public static String getConvertedTalkMsg(Activity activity, TalkMsgItem tmi) {
		// Starts as the raw msg. Case 8 leaves it in place when parsing fails or the content is
		// null, unlike the other parsed types, which fall back to the unknown-type string.
		String convertMsg = tmi.msg;
		switch (tmi.msgType) 
		{
			case 0:
				convertMsg = tmi.msg;
				break;
				
			case 1:
				
				convertMsg = activity.getResources().getString(R.string.talk_remind_msg_type_pic);
				break;
				
			case 2:
				convertMsg = activity.getResources().getString(R.string.talk_remind_msg_type_audio);
				break;
			
			case 3:
				convertMsg = activity.getResources().getString(R.string.talk_summary_tip);
				break;
			
			case 9:
				TalkGifData gifData = TalkGifData.createFromJson(tmi.msg);
				convertMsg = (gifData != null) ? gifData.getGif() : activity.getResources().getString(R.string.talk_remind_msg_type_unknow);
				break;
				
			case 4:
				TalkShareData shareData = TalkShareData.create(tmi.msg);
				convertMsg = (shareData != null) ? shareData.getShareMsg() : activity.getResources().getString(R.string.talk_remind_msg_type_unknow);
				break;
				
			case 6: {
				TalkBCardData talkBCardData = TalkBCardData.create(tmi.msg);
				if (talkBCardData == null) {
					convertMsg = activity.getResources().getString(R.string.talk_remind_msg_type_bcard);
				} else {
					// The sender is compared with the logged-in uid, so the same card reads as
					// sent by you or recommended to you. A card that cannot be parsed still yields
					// the generic card label.
					if (tmi.fromUid.equals(MineInfoModel.instance().getUid())) {
						convertMsg = "你向蜜友推荐了" + talkBCardData.getTitle();
					} else {
						convertMsg = "蜜友向你推荐了" + talkBCardData.getTitle();
					}
				}
				
				break;
			}
				
			case 10:
				TalkUseInfoData useInfoData = TalkUseInfoData.createFromJson(tmi.msg);
				if (useInfoData != null) {
					// Info type 3 builds a join notice from the member name, e.g. name "A" gives
					// "A加入了群聊"; every other type shows the title.
					if (useInfoData.getType() == 3) {
						convertMsg = useInfoData.getName() + "加入了群聊";
					} else {
						convertMsg = useInfoData.getTitle();
					}
				} else {
					convertMsg = activity.getResources().getString(R.string.talk_remind_msg_type_unknow);
				}
				
				break;
			
			case 8:
				TalkGroupBroadcastData tgbd = TalkGroupBroadcastData.create(tmi.msg);
				if (tgbd != null && tgbd.getContent() != null) {
					// A type 4 broadcast with a non-empty announcement is shown with the prefix,
					// e.g. announcement "x" gives "[新公告] x"; otherwise the content text is used.
					if (4 == tgbd.getType()
							&& tgbd.getAnnouncement() != null && tgbd.getAnnouncement().length() > 0) {
						convertMsg = "[新公告] " + tgbd.getAnnouncement();
						
						
					} else {
						convertMsg = tgbd.getContent();
					}
				}
				break;
			case 5: {
				
				TalkSystemData systemData = TalkSystemData.create(tmi.msg);
				convertMsg = (systemData != null) ? systemData.getMsg() : activity.getResources().getString(R.string.talk_remind_msg_type_unknow);				
				break;
			}
				
			case 7:
				convertMsg = activity.getResources().getString(R.string.talk_summary_share);
				break;
				
			default:
				// Any msgType not listed above shows the unknown-type string.
				convertMsg = activity.getResources().getString(R.string.talk_remind_msg_type_unknow);
				break;
		}
		return convertMsg;
	}


}
