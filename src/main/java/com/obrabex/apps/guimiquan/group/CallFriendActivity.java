/*
 * Full-screen alert activity that can appear over the lock screen, plays a looping sound and
 * vibration, rings a bell animation and offers cancel or enter buttons. type 1 shows fixed
 * come-back text and enters the main screen, while other values show the intent's msg and open the
 * group chat for the given group id. onCreate reads the extras, sets window flags, starts sound,
 * vibration and audio focus, and schedules a 20-second auto-finish. releaseSoundAndVibrate runs
 * both on accept and in onDestroy, and the static isShow flag is set on resume and cleared on
 * destroy.
 */
package com.obrabex.apps.guimiquan.group;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.messageSetting.NotifyManager;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;

public class CallFriendActivity extends Activity implements View.OnClickListener {

	/**
	 * Set true in each onResume and cleared only in onDestroy, so it stays true while the activity
	 * is paused.
	 */
	public static boolean isShow = false;

    private String msg;
    private String groupId;
    private TextView msgTextView;
    private ImageView bellImageView;
    private Button cancelBtn;
    private Button okBtn;
    private MediaPlayer player;
    private Vibrator vibrator;

    /**
     * 1 selects the come-back texts and analytics event names; any other value, including the
     * default 0, follows the group-call path.
     */
    private int type=0;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setViews, which reads type and msg.
        getIntentParams();
        setContentView(R.layout.group_call_friend_layout_new);
        initWindowFlags();
        initViews();
        setViews();
        playSoundAndVibrate();

        TalkAudioFocusManager.getInstance().requestAudioFocus(this,TalkAudioFocusManager.NOTIFICATION_FOCUS);
        // Scheduled after sound and vibration have started, so an unanswered alert stops on its
        // own when the activity finishes.
        delayFinish();
    }
    
    protected void onResume() {
    	super.onResume();
    	// Runs on every resume, not just the first.
    	GuestureCreateActivity.needShowCheck(this);
    	if(type == 1) {
    		MtaNewCfg.count(this, "v230_callpage_pv");
    	} else {
    		MtaNewCfg.count(this, "v210_group_huhuan_pv");
    	}
    	isShow = true;
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	isShow = false;
    	releaseSoundAndVibrate();
    	GmqLoadingDialog.cancel();
    }

    private void initWindowFlags(){
        // Dismisses the keyguard, shows over the lock screen, turns the screen on and keeps it on
        // while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        				|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        				|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void getIntentParams(){
    	
        if(null != getIntent()){
            msg = getIntent().getStringExtra("msg");
            groupId = getIntent().getStringExtra("group_id");
            type = getIntent().getIntExtra("type", 0);
        }else{
        	finish();
        }

    }
    private void initViews(){
        msgTextView = (TextView)findViewById(R.id.group_call_friend_msg_textview);
        bellImageView = (ImageView)findViewById(R.id.group_call_friend_imageview);
        cancelBtn = (Button)findViewById(R.id.group_call_friend_cancle);
        okBtn = (Button)findViewById(R.id.group_call_friend_ok);
    }
    private void setViews(){
    	if(type == 1) {
    		msgTextView.setText("亲，你已经好久没见你了\n 闺蜜圈百万蜜蜜的思念正在呼唤你的归来~！");
    		cancelBtn.setText("稍后");
    		okBtn.setText("进入");
    	} else {
    		msgTextView.setText(msg);
    	}
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bell_anim);
        bellImageView.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.group_call_friend_cancle:
                cancel();
                break;
            case R.id.group_call_friend_ok:
                ok();
                break;
        }
    }
    
    private void cancel(){
    	if(type == 1) {
    		MtaNewCfg.count(this, "v230_callpage_refuse");
    	} else {
    		MtaNewCfg.count(this, "v210_group_huhuan_refuse");
    	}
    	finish();
    }
    
    private void ok(){
    	//进入主页，打开群聊
    	Intent intent = new Intent(this,MainActivity.class);
    	// CLEAR_TOP removes activities above an existing MainActivity so the main screen ends up
    	// on top.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	if(type == 1) {
    		MtaNewCfg.count(this, "v230_callpage_accept");
    		GmqLoadingDialog.create(CallFriendActivity.this, "正在进入闺蜜圈...");
    	} else {
    		MtaNewCfg.count(this, "v210_group_huhuan_accept");
    		GmqLoadingDialog.create(CallFriendActivity.this, "正在进入群聊...");
    		// The group extras are sent only for the group-call path; type 1 opens MainActivity
    		// without them.
    		intent.putExtra("from", "call_friend");
        	intent.putExtra("group_id", groupId);
    	}
    	// Stops sound and vibration before switching screens; when onDestroy calls this again, the
    	// player and vibrator are already null and are skipped.
    	releaseSoundAndVibrate();
    	startActivity(intent);
    	finish();
    }

    private void delayFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fires 20000 ms, i.e. 20 seconds, after creation, and does nothing if the user
                // already closed the screen.
                if(!isFinishing()){
                    finish();
                }
            }
        }, 20000);
    }

    private void playSoundAndVibrate(){
        boolean isSilence = NotifyManager.instance(this).isSilence(System.currentTimeMillis());
        boolean isSoundEnable = SharedPerferencesUtils.initPerferencesUtils(this).getSoundRemindSetting();
        boolean isVibrake = SharedPerferencesUtils.initPerferencesUtils(this).getVibrateRemindSetting();

        // The silence-period check uses the current time and suppresses both sound and vibration,
        // whatever the other two settings say.
        if(isSilence){
            return;
        }
        if(isSoundEnable){
            playSound();
        }
        if(isVibrake){
            playVibrate();
        }
    }
    private void playVibrate(){
        vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
        // Pattern {400, 800} with repeat index 0 waits 400 ms, vibrates 800 ms and repeats until
        // cancel() is called.
        vibrator.vibrate(new long[]{400,800},0);
    }
    private void playSound(){
        player = MediaPlayer.create(this, R.raw.talk_message);
        // Looping keeps the sound playing until releaseSoundAndVibrate stops and releases the
        // player.
        player.setLooping(true);
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseSoundAndVibrate() {

        if (null != vibrator) {
            vibrator.cancel();
            vibrator = null;
        }
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        TalkAudioFocusManager.getInstance().removeAudioFocus(this,TalkAudioFocusManager.NOTIFICATION_FOCUS);
        // Stops the bell animation started in setViews.
        bellImageView.clearAnimation();
    }
    
    
}
