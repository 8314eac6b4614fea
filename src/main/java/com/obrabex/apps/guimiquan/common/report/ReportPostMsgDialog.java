/*
 * Reports an ordinary post: the base class supplies the reason menu, and this class sends the
 * chosen reason with the post id through reportPost, then shows a Tip for the result.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;

import org.json.JSONObject;

public class ReportPostMsgDialog extends ReportMsgBaseDialog{
	private String id;
	public ReportPostMsgDialog(Activity activity, String id) {
		super(activity);
		// id is set after super() has already started the config load, which is fine because
		// report() only runs later from a menu tap.
		this.id = id;
	}

	@Override
	protected void report(String reportType) {
	    ULog.d("report(String reportType)");
		GmsDataMaker dataMaker = new GmsDataMaker();
		// The outcome only shows a tip: 38 gives the already-reported tip, 0 gives success, any
		// other ret or an error gives the failure tip.
		dataMaker.reportPost(activity, id, reportType, new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject outter) {
               ULog.d("ssssssssssssssssssssss");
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
