/*
 * Base for report menus built from config 1: it loads the mix config, turns its report types into
 * ReportEntity rows of a GmqMenuDialog, and hands the tapped row's entity id to the subclass's
 * report(). show() displays the menu if it is built, or marks it to be shown when the config
 * callback builds it. init() runs inside this constructor, before subclass fields are assigned.
 * This works because report() is reached only from a menu tap, which cannot happen before the
 * constructor chain returns.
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

public abstract class ReportMsgBaseDialog {
	
	protected Activity activity;
	private GmqMenuDialog dialog;
	private boolean showAsked;
	
	protected ReportMsgBaseDialog(Activity activity){
		this.activity = activity;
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
		// Config 1 must be a BackendCfgMix for this cast to succeed.
		BackendCfgMix backendCfgMix = (BackendCfgMix)backendCfg;
		List<BackendCfgMix.ReportType> reportTypes = backendCfgMix.getReportTypeList();
		BackendCfgMix.ReportType reportType;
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
		// Row positions match the order of reportEntities, so position gives the chosen reason.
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
	
	/**
	 * Receives the chosen entity's id; each subclass here sends it to the server with its own
	 * target ids.
	 */
	protected abstract void report(String reportType);
}
