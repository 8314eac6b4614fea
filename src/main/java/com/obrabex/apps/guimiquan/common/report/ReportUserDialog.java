/*
 * Reports a user: for the reason picked in the base class's menu, it counts an event through
 * MtaNewCfg, sends uid with the reason via reportUser, and shows a Tip for the result.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ReportUserDialog extends ReportUserBaseDialog{
	
	private String uid;

	public ReportUserDialog(Activity activity, String uid) {
		super(activity);
		// uid is assigned after super() began the config load; report() reads it only later, on a
		// tap.
		this.uid = uid;
	}

	@Override
	protected void report(String reportType) {
		// The event is counted before the request, so it is recorded even if the report then
		// fails.
		MtaNewCfg.count(activity, "v180_inform_person");
		GmsDataMaker dataMaker = new GmsDataMaker();
		dataMaker.reportUser(activity, uid, reportType, new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject outter) {
				// 38 shows the already-reported tip, 0 success and any other ret the failure tip.
				if(ret == 38){
					Tip.show(activity, R.string.report_reported);
				}else if(ret == 0){
					Tip.show(activity, R.string.report_succedded);
				}else{
					Tip.show(activity, R.string.report_failed);
				}
			}
			
			@Override
			public void onError() {
				Tip.show(activity, R.string.report_failed);
			}
		});
	}

}
