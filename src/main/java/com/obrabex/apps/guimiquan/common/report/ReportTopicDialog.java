/*
 * Reports a topic. After a reason is picked from the base class's menu, it sends id, type and the
 * account's pauth and auth as parameters to the topic report endpoint via HttpRequestHelper.
 * Results travel as a message whose what field holds the ret, and the handler turns 38, 0 or any
 * other code into a tip.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTopicDialog extends ReportMsgBaseDialog{
	
	private String id;
	
	public ReportTopicDialog(Activity activity, String id) {
		super(activity);
		this.id = id;
	}

	@Override
	protected void report(String reportType) {
		// Created inside report(), which runs from a menu tap, so the Handler binds to the Looper
		// of the thread handling that tap and the tips are shown there.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 38:
						Tip.show(activity, R.string.report_reported);
						break;
					case 0:
						Tip.show(activity, R.string.report_succedded);
						break;
					default:
						// Codes other than 38 and 0 are passed to GmqTip.showWithRet, which picks
						// the message.
						GmqTip.showWithRet(activity, msg.what);
				}
			}
		};
		
		// getAccount() must not return null here, since its getters are called directly.
		Account account = LoginBusiness.getInstance().getAccount();
		String pauth = account.getPauth();
		String auth = account.getAuth();
		
		Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", id);
        paramsMap.put("type", reportType);
        paramsMap.put("pauth", pauth);
        paramsMap.put("auth", auth);
        
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object object) {
				// The parsed object is ignored; any success is shown as ret 0.
				handler.sendEmptyMessage(0);
			}
			
			@Override
			public void onError(int ret) {
				handler.sendEmptyMessage(ret);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return parseReport(json);
			}
		});
        
        httpRequestHelper.startGetting("/mobi/v4/topic/report_topic.json", paramsMap);
	}
	
	/**
	 * A reply without an int ret field logs the JSONException and returns 0.
	 */
	private int parseReport(JSONObject json){
		int ret = 0;
		try {
			ret = json.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
