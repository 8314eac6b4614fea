/*
 * Base for user report menus. It loads config 1, makes a ReportEntity from each entry of the
 * config's report-user type list, lists their names in a GmqMenuDialog and passes the tapped
 * entry's id to report(). A show() call before the config arrives only sets showAsked, and the
 * callback then shows the menu once it is built. If the config request fails, the connection error
 * tip is shown and the menu never exists.
 */
package com.obrabex.apps.guimiquan.common.report;

import android.app.Activity;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportUserBaseDialog {
	
	protected Activity activity;
	private GmqMenuDialog dialog;
	private boolean showAsked;
	
	protected ReportUserBaseDialog(Activity activity){
		this.activity = activity;
		// init() starts from this constructor, so subclass fields are still unset; they are only
		// read in report(), after a tap on a built menu.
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
	    // 1: mix config
	    BackendCfgCenter.getInstance(activity.getApplicationContext()).get(1, new BackendCfgCenter.Callback() {

            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
                initPostReportList(backendCfg);
            }

            @Override
            public void onFail(int type) {
                GmsDataMaker.showConnectedErrorTip(activity);
            }
        });
	}
	
	private void initPostReportList(IBackendCfg backendCfg){
		ArrayList<ReportEntity> reportEntities = new ArrayList<ReportEntity>();
		BackendCfgMix backendCfgMix = (BackendCfgMix)backendCfg;
		// This list, not the post report types, fills the menu, so user reports can offer a
		// different set of reasons from post reports.
		List<BackendCfgMix.ReportUserType> reportUserTypes = backendCfgMix.getReportUserTypeList();
		BackendCfgMix.ReportUserType reportUserType;
		for(int i = 0; i < reportUserTypes.size(); ++i){
	        reportUserType = reportUserTypes.get(i);
	        reportEntities.add(new ReportEntity(reportUserType.type, reportUserType.desc));
		}
		initDialog(reportEntities);
	}
	
	private void initDialog(final ArrayList<ReportEntity> reportEntities){
		List<String> items = new ArrayList<String>();
		for(int i = 0; i < reportEntities.size(); ++i){
			items.add(reportEntities.get(i).name);
		}
		dialog = new GmqMenuDialog(activity, items, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				report(reportEntities.get(position).id);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		if(showAsked && !activity.isFinishing()){
			dialog.show();
		}
	}
	
	protected abstract void report(String reportType);
}
