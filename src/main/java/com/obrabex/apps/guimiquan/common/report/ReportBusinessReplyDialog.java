/*
 * Lets the user report a reply in a business thread by picking a reason from a config-driven menu.
 * Config 2 supplies the business report types. Once it loads, each type becomes a ReportEntity,
 * its name becomes a menu row, and a pending show() request displays the menu. A tapped row sends
 * reportReply with tid, pid and that row's entity id. A failed config load ends in the connection
 * error tip, and the menu is left unbuilt.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.extent.BackendCfgExtent;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportBusinessReplyDialog {
	
	private Activity activity;
	private String tid;
	private String pid;
	private GmqMenuDialog dialog;
	/**
	 * True only after show() was called while no menu had been built yet.
	 */
	private boolean showAsked;
	
	/**
	 * The menu is filled in later by the config callback; a show() before then shows it once built.
	 */
	public ReportBusinessReplyDialog(Activity activity, String tid, String pid){
		this.activity = activity;
		this.tid = tid;
		this.pid = pid;
		init();
	}
	
	public void show(){
		if(dialog != null){
			dialog.show();
		}else{
			showAsked = true;
		}
	}
	
	private void init(){
		// 2: business config
		BackendCfgCenter.getInstance(activity.getApplicationContext()).get(2, new BackendCfgCenter.Callback() {

            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                initBusinessPostReportList(backendCfg);
            }

            @Override
            public void onFail(int type) {
                GmsDataMaker.showConnectedErrorTip(activity);
            }
        });
	}
	
	private void initBusinessPostReportList(IBackendCfg backendCfg){
		ArrayList<ReportEntity> reportEntities = new ArrayList<ReportEntity>();
		// The cast relies on config 2 being a BackendCfgExtent; anything else throws
		// ClassCastException.
		BackendCfgExtent backendCfgExtent = (BackendCfgExtent)backendCfg;
		List<BackendCfgExtent.ReportType> reportTypes = backendCfgExtent.getBusiness().reportTypeList;
		BackendCfgExtent.ReportType reportType;
		for(int i = 0; i < reportTypes.size(); ++i){
	        reportType = reportTypes.get(i);
	        reportEntities.add(new ReportEntity(reportType.type, reportType.desc));
		}
		initDialog(reportEntities);
	}
	
	private void initDialog(final ArrayList<ReportEntity> reportEntities){
		List<String> items = new ArrayList<String>();
		for(int i = 0; i < reportEntities.size(); ++i){
			items.add(reportEntities.get(i).name);
		}
		// Because items mirrors reportEntities index for index, the clicked position picks the
		// matching entity id.
		dialog = new GmqMenuDialog(activity, items, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				GmsDataMaker dataMaker = new GmsDataMaker();
				dataMaker.reportReply(activity, tid, pid, reportEntities.get(position).id, new HttpListener() {
					
					@Override
					public void onReceive(int ret, JSONObject outter) {
						// 38 selects the already-reported tip, 0 success and every other ret the
						// failure tip.
						if(ret == 38){
							Tip.show(activity, R.string.report_reported);
						}else if(ret == 0){
							Tip.show(activity, R.string.report_succedded);
						}else{
							Tip.show(activity, R.string.report_failed);
						}
					}
					
					// An error callback carries no ret, so it always maps to the failure tip.
					@Override
					public void onError() {
						Tip.show(activity, R.string.report_failed);
					}
				});
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		// If showAsked is false, the built menu waits for a later show(); a finishing activity
		// also skips showing here.
		if(showAsked && !activity.isFinishing()){
			dialog.show();
		}
	}
}
