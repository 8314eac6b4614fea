/*
 * Decides how to alert the user about an incoming one-to-one or group message, and plays the
 * alert. When the app is not in the foreground a push notification is posted. Otherwise a chain of
 * checks can stop early before sound and vibration run: a sound already playing, the user's own
 * message, an open conversation, silent hours, user settings, and per-sender or topic-group rules.
 * Sound comes from one lazily prepared MediaPlayer on the notification stream; it starts only
 * after audio focus is requested from TalkAudioFocusManager, and focus is released when playback
 * completes.
 */
package com.obrabex.apps.guimiquan.common.talk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.talk.topicGroup.TalkTopicGroupLogic;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.messageSetting.NotifyManager;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;

public class MessageSounder {
    private final static String LOG_TAG = "MessageSounder";
    
    /**
     * Process-wide instance: getInstance creates it on the first call, and later calls return it
     * unchanged, ignoring their context and uid.
     */
    private static MessageSounder _sounder = null; 
    
    private Context _context = null;
    /**
     * Created lazily by initPlayer and reused for every alert; its isPlaying state also suppresses
     * overlapping alerts.
     */
    private MediaPlayer _player = null;
    private String _loginUid = null;
    public MessageSounder(Context context, String uid) {
        _context = context;
        _loginUid = uid;
    }
    
    public synchronized static MessageSounder getInstance(Context context, String uid) {
        if (null == _sounder) {
            _sounder = new MessageSounder(context, uid);
        }
        return _sounder;
    }
    
    private void initPlayer() {
        if (null == _player) {
            _player = new MediaPlayer();
            try {
              _player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
              // The bundled push sound is loaded from a raw resource by file offset and length,
              // then prepared synchronously; an IOException is only logged, leaving the player
              // unprepared.
              AssetFileDescriptor afd = _context.getResources().openRawResourceFd(R.raw.push_sound);
              _player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
              _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Audio focus taken in notifySound is given back when playback ends.
                    removeMediaFocus();
                }
              });
              _player.setVolume(1.0f, 1.0f);
              _player.prepare();
            } catch (IOException e) {
              SwitchLogger.d("MediaPlayerLogic startPlaying", "prepare() failed");
              e.printStackTrace();
            }
        }   
    }
    
    public void notifyMsgRecvIfNeed(String fromUid, String nickName, String msgSummary, String msgId) {
        //后台时才启动push
        if (false == ActivityUtil.isAppRunningTop(_context)){
            String userName;
            // Either assistant id, compared after trimming, is shown with the localized assistant
            // name instead of the nickname.
            if(fromUid.trim().equals(GmqConst.GMQ_ASSISTANT_ID) || fromUid.trim().equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
                //通知ID，直接显示
                userName = _context.getResources().getString(R.string.assistant_name);
            } else {
                userName = nickName;
            }
            
            PushUtil.talkMessagePush(_context, fromUid, userName, msgSummary, msgId);
            return;
        }
        
        if (null != _player && _player.isPlaying()) {
            //notify sound on talking
            return;
        }
        
        if (fromUid.equals(_loginUid)) {
            SwitchLogger.d(LOG_TAG, "msg from mine,did not need to notify");
            return;
        }
        String openFriendId = TalkModel.instance().getTalkingFriendId();                
        if (openFriendId != null && fromUid != null && fromUid.equals(openFriendId)) {
            //opened friend talk msg arrived, is not need to notify!
            return;
        }

        // Alerts are skipped during silent hours at the current time and when both sound and
        // vibration are off; with only one of them on, soundAndVibrate runs just that one.
        boolean isSilence = NotifyManager.instance(_context).isSilence(System.currentTimeMillis());
        boolean soundRemindSetting = SharedPerferencesUtils.initPerferencesUtils(_context).getSoundRemindSetting();
        boolean vibrateRemindSetting = SharedPerferencesUtils.initPerferencesUtils(_context).getVibrateRemindSetting();
        if (isSilence || (false == soundRemindSetting && false == vibrateRemindSetting)) {
            //silence time & no notify setting, then no need to notify
            return;
        }
        
        // TalkModel decides per sender whether alerts are wanted.
        if (false == TalkModel.instance().needNotify(fromUid)) {
            //no need to notify for this sender
            return;
        }
        
        soundAndVibrate(soundRemindSetting, vibrateRemindSetting);
    }
    
    public void notifyGroupDataIfNeed(String talkUid, String toUid, int msgType, String msgId, String msg, String fromUserName) {
        MineGroupModel groupModel = MineGroupModel.getInstance(_context);
        // Background pushes go out only for groups in MineGroupModel; in the background, a group
        // missing from the model continues to the foreground checks below.
        if (false == ActivityUtil.isAppRunningTop(_context) && groupModel.contain(toUid)) {
        	MineGroupEntity groupEntity = groupModel.getGroupInfo(toUid);
        	if(groupEntity == null){
        		return;
        	}
        	int memberCnt = 0;
        	GroupInfo info = groupEntity.getGroupInfo();
        	if(info != null){
        		// The member count stays 0 when group info is missing, and is otherwise parsed
        		// from the group's number string.
        		memberCnt = Integer.valueOf(info.getGroupNum());
        	}
            // Broadcasts (type 8) use the broadcast push; other types use the regular group push
            // with the sender name.
            if(msgType == 8){
                
                PushUtil.groupBroadcastMessagePush(_context, toUid, memberCnt, msg, msgId);
            } else{
                PushUtil.groupTalkMessagePush(_context, toUid, memberCnt, msg, fromUserName, msgId);
            }
            return;
        }
        
        if (null != _player && _player.isPlaying()) {
            //notify sound on talking
            return;
        }
        
        // Here only talkUid is compared with the login uid to skip own messages; there is no
        // open-conversation check as in notifyMsgRecvIfNeed.
        if (talkUid.equals(_loginUid)) {
            SwitchLogger.d(LOG_TAG, "msg from mine,did not need to notify");
            return;
        }
       
        boolean isSilence = NotifyManager.instance(_context).isSilence(System.currentTimeMillis());
        boolean soundRemindSetting = SharedPerferencesUtils.initPerferencesUtils(_context).getSoundRemindSetting();
        boolean vibrateRemindSetting = SharedPerferencesUtils.initPerferencesUtils(_context).getVibrateRemindSetting();
        if (isSilence || (false == soundRemindSetting && false == vibrateRemindSetting)) {
            //silence time & no notify setting, then no need to notify
            return;
        }
        
        // 粉丝群的静默消息不提示
        if (TalkTopicGroupLogic.isTopicGroupSilent(toUid, msgType)){
        	return;
        }
        
        // Foreground group alerts both play sound or vibration and post a group push.
        soundAndVibrate(soundRemindSetting, vibrateRemindSetting);
        PushUtil.groupTalkMessagePush(_context, toUid, PushUtil.convertUserIdToInteger(toUid), msg, fromUserName, msgId);
    }
    
    /**
     * Each setting is applied independently, with vibration going through NotifyManager.
     */
    private void soundAndVibrate(boolean soundRemindSetting, boolean vibrateRemindSetting) {
        if (soundRemindSetting) {
            notifySound();
        }
        
        if (vibrateRemindSetting) {
            NotifyManager notifyManager = NotifyManager.instance(_context);
            notifyManager.playVibrate();
        }   
    }
    
    private void notifySound() { 
        // The player is built on first use. Playback is skipped when notification focus is
        // reported unavailable; otherwise focus is requested before start, so removeMediaFocus can
        // release it on completion.
        if (null == _player) {
            initPlayer();
        }
        TalkAudioFocusManager mediaFocusManager = TalkAudioFocusManager.getInstance();
        if(!mediaFocusManager.isFocusEnable(TalkAudioFocusManager.NOTIFICATION_FOCUS)){
            return;
        }
        
        mediaFocusManager.requestAudioFocus(_context, TalkAudioFocusManager.NOTIFICATION_FOCUS);
        _player.start();
    }
    
    private void removeMediaFocus(){
        TalkAudioFocusManager mediaFocusManager = TalkAudioFocusManager.getInstance();
        mediaFocusManager.removeAudioFocus(_context, TalkAudioFocusManager.NOTIFICATION_FOCUS);
    }
    
    /**
     * Plays the alert according to the sound and vibration settings, honouring only silent hours
     * and bypassing the foreground, sender and message checks.
     */
    public void playSoundAndVibrate(){
        boolean isSilence = NotifyManager.instance(_context).isSilence(System.currentTimeMillis());
        boolean soundRemindSetting = SharedPerferencesUtils.initPerferencesUtils(_context).getSoundRemindSetting();
        boolean vibrateRemindSetting = SharedPerferencesUtils.initPerferencesUtils(_context).getVibrateRemindSetting();
        if(!isSilence){
            soundAndVibrate(soundRemindSetting, vibrateRemindSetting);
        }
    }
    
}
