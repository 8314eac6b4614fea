/*
 * Runs one reminder check per start and then stops itself. It reads the user state and today's
 * date from PeriodModel, picks at most one title and content, and posts it through PushUtil only
 * when both are non-empty. Right after a switch away from the pregnant state (2), it sends
 * anything only if a recorded period began on or after the stored pregnancy end. LoginBusiness is
 * initialised first because the reminder switches are keyed by the logged-in uid.
 */
package com.obrabex.apps.guimiquan.period.push;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.push.PushUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class PeriodPushSevice extends Service {

    /**
     * Forwards every transaction to the default Binder handling and defines no codes of its own.
     */
    private final IBinder _binder = new Binder() {
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		SwitchLogger.i("PeriodPushSevice", "period service stop!");
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SwitchLogger.i("PeriodPushSevice", "period service start!");
		
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // The service may start without any activity having run, so login data is loaded here
        // before the uid-keyed switches are read.
        if(!loginBusiness.isInit()){
            loginBusiness.init(this);
        }
		String title = "";
		String content = "";
		PeriodModel periodModel = PeriodModel.getInstance();
		periodModel.init(this);
		int userState = periodModel.getUserState();
		int lastUserState = periodModel.getLastUserState();
		// Stored in seconds by UserStateSettingActivity.exit; it is multiplied by 1000 below to
		// get the milliseconds DateUtil takes.
		long pregnantDateLong = periodModel.getPregnantEnd();
		SwitchLogger.i("PeriodPushSevice", "userState = " + userState + " lastUserState = " + lastUserState);
		// Scans the records from the last one backwards and stops at the first period starting on
		// or after the pregnancy end. An empty list, or no such record (for example pregnancy
		// ended two days ago with no new period), leaves the flag false, so the service stops
		// without pushing.
		if(lastUserState == 2 && userState != 2){
			boolean sendMsgFlag = false;
			List<VPeriod> vPeriodList = PeriodModel.getInstance().getAllRecordPeriod();
			VDate pregnantDate = DateUtil.getVDate(pregnantDateLong * 1000);
			SwitchLogger.i("PeriodPushSevice", "pregnantDate = " + pregnantDate.getYear() + "-" + pregnantDate.getMonth() + "-" + pregnantDate.getDay());
			for(int i = vPeriodList.size()-1; i >= 0; i--){
				VPeriod vPeriod = vPeriodList.get(i);
				SwitchLogger.i("PeriodPushSevice", "startDate = " + vPeriod.getStartDate().getYear() + "-" + vPeriod.getStartDate().getMonth() + "-" + vPeriod.getStartDate().getDay());
				if(vPeriod.getStartDate().compare(pregnantDate) >= 0){
					sendMsgFlag = true;
					break;
				}
			}
			if(!sendMsgFlag){
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		if(userState == 0 || userState == 3){
			VDate today = DateUtil.getVDate(System.currentTimeMillis());
			// A period state of 20 with the avoid-pregnancy switch on takes precedence; any other
			// result falls through to the period reminder.
			int messageType = periodModel.getPeriodState(today);
			if(messageType == 20 && PeriodPushSettingsLogic.isAvoidPregnancyOn(getApplicationContext())){
				title = "避孕提醒";
				content = "今天是超级容易受孕的排卵日！蜜蜜小心中招呀！";
			}else{
				int count = periodModel.getTimeToLastPeriod(today);
				SwitchLogger.i("PeriodPushSevice", "到下一月经时间　＝　" + count);
				// The title is set whenever a count exists and the switch is on, but content is
				// only set for count 1. A count of 3, for instance, leaves content empty, so the
				// check below sends nothing.
				if(count != -1 && PeriodPushSettingsLogic.isPeriodAlarmSwitchOn(getApplicationContext())){
					title = "经期提醒";
					if(count == 1)
						content = "预计明天，姨妈就来了~蜜要注意别碰冷水，注意身体哦~";
				}
			}
		}
		// Same pattern for state 1: the title needs only a count and the switch, while content is
		// filled only when the count is exactly 21.
		if(userState == 1){
			VDate today = DateUtil.getVDate(System.currentTimeMillis());
			int count = periodModel.getToLastOvulateState(today);
			SwitchLogger.i("PeriodPushSevice", "到下一排卵日时间　＝　" + count);
			if(count != -1 && PeriodPushSettingsLogic.isPreparePregnancyAlarmSwitchOn(getApplicationContext())){
				title = "备孕提醒";
				if(count == 21)
					content = "排卵期开始！~蜜要做好受孕准备啦~";
			}
		}
		// Both strings are required, which is what suppresses the title-only cases above.
		if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)){
			PushUtil.periodPush(PeriodPushSevice.this, title, content);
		}
		// Stops after every check, so each reminder needs a fresh start of the service.
		stopSelf();
		
		return super.onStartCommand(intent, flags, startId);
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

}
