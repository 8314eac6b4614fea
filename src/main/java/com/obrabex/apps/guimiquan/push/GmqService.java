/*
 * Started service that handles taps on push notifications. When the intent carries from == 1, it
 * records analytics, clears all notifications and brings MainActivity to the front with the push's
 * link and type; in every case it then stops itself. It also tells MainActivity whether to show
 * the gesture screen.
 */
package com.obrabex.apps.guimiquan.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.mine.setting.privacy.GuestureCreateActivity;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqService extends Service {

	private static final String TAG = "GmqService";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			int from = intent.getIntExtra("from", 0);
			SwitchLogger.d(TAG, "onStartCommand--------------from = " + from);
			if (from == 1) {
				onNotificationClick(intent);
			}
		}
		
		// Stopping with startId ends the service only if no newer start request has arrived since.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void onNotificationClick(Intent intent) {
		int type = intent.getIntExtra("push_msg_type", -1);
		String link = intent.getStringExtra("push_msg_link");
		SwitchLogger.d(TAG, "onNotificationClick():" +
				"type = " + type + " , link = " + link);
		
		reportMta(type);
		PushUtil.clearAllNotification(this);
		Intent intentRunApp = new Intent(this, MainActivity.class);
		// NEW_TASK is needed to start an activity from a service. CLEAR_TOP together with
		// SINGLE_TOP reuses a running MainActivity instead of stacking another one.
		intentRunApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intentRunApp.putExtra("link", link);
		intentRunApp.putExtra("from", "push");
		intentRunApp.putExtra("type", type);
		// App in the foreground: show the gesture screen only if it is already up. App running in
		// the background: show it, and mark it as needed, when it is up or already pending. App
		// not running: show it when isOpenGuesture reports true.
		boolean isShowGuesture = false;
		if (ActivityUtil.isAppRunningTop(this)) {
			isShowGuesture = GuestureCreateActivity.isRunning;
		} else if (ActivityUtil.isAppRunning(this)) {
			if (GuestureCreateActivity.isRunning || GuestureCreateActivity.isNeedShowCheck(this)) {
				GuestureCreateActivity.needShowCheck(this);
				isShowGuesture = true;
			}
		} else {
			isShowGuesture = GuestureCreateActivity.isOpenGuesture(this);
		}
		
		intentRunApp.putExtra("show_guesture", isShowGuesture);
		startActivity(intentRunApp);
	}
	
	private void reportMta(int type) {
        if (type == PushMsg.REPLY) {
            MtaNewCfg.count(this, "v310_push_guimimessage_click", "replay");
        } else if (type == PushMsg.LOVE) {
            MtaNewCfg.count(this, "v310_push_guimimessage_click", "heart");
        }
		MtaNewCfg.countInService(this, "v180_pushguimiquan_click",PushConfig.getTypeStr(type));
	}
	
}
