/*
 * Reports a reply to an ordinary post by sending tid, pid and the reason picked in the base
 * class's config-1 menu through reportReply.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ReportPostReplyDialog extends ReportMsgBaseDialog{
	
	private String pid;
	private String tid;
	public ReportPostReplyDialog(Activity activity, String tid, String pid) {
		super(activity);
		this.pid = pid;
		// Both ids are stored after super() started loading the config; they are first read when
		// report() runs from a tap.
		this.tid = tid;
	}

	@Override
	protected void report(String reportType) {
		GmsDataMaker dataMaker = new GmsDataMaker();
		dataMaker.reportReply(activity, tid, pid, reportType, new HttpListener() {
			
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
			
			// Network errors have no ret and always show the failure tip.
			@Override
			public void onError() {
				Tip.show(activity, R.string.report_failed);
			}
		});
	}

}
