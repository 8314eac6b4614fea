/*
 * Builds a report menu whose entries are the names of the report reasons and, on a tap, reports
 * whichever target the constructor received: a post, a reply or a group member. Each constructor
 * sets exactly one target and then builds the dialog, so show can be called right after
 * construction. For posts and replies the chosen reason's id goes to the server and the result
 * code picks the tip; for a group member only a tip is shown and no request is sent.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.MainPostEntity;
import com.obrabex.apps.guimiquan.common.entity.ReportEntity;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.group.info.GroupMember;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DetailReportDialog {

	private Activity activity;
	private MainPostEntity detailEntity;
	private GmsDetailPojo detailPojo;
	private List<ReportEntity> reportEntitys;
	private GmqMenuDialog dialog;
	private GroupMember groupMember;
	
	//举报主帖
	public DetailReportDialog(Activity activity, MainPostEntity detailEntity, List<ReportEntity> reportEntitys){
		this.activity = activity;
		this.detailEntity = detailEntity;
		this.reportEntitys = reportEntitys;
		init();
	}


	//举报回复
	public DetailReportDialog(Activity activity, GmsDetailPojo detailPojo, List<ReportEntity> reportEntitys){
		this.activity = activity;
		this.detailPojo = detailPojo;
		this.reportEntitys = reportEntitys;
		init();
	}
	
	//举报群成员
	public DetailReportDialog(Activity activity, GroupMember member, List<ReportEntity> reportEntitys){
		this.activity = activity;
		this.groupMember = member;
		this.reportEntitys = reportEntitys;
		init();
	}
	
	/**
	 * Relies on init having built the dialog, which every constructor does before returning.
	 */
	public void show(){
		dialog.show();
	}
	
	/**
	 * Labels are added in the order of reportEntitys, so a menu position also indexes the reason
	 * whose id is sent.
	 */
	private void init(){
		List<String> strList = new ArrayList<String>();
		for(int i=0; i < reportEntitys.size(); i++){
			strList.add(reportEntitys.get(i).name);
		}
		
		dialog = new GmqMenuDialog(activity, "举 报", strList, new GmqMenuDialog.Callback() {
			
			@Override
			public void onItemClick(int position) {
				// Targets are tested in the order post, reply, member, and the first non-null one
				// is reported.
				if(null != detailEntity){
					//举报主帖
					GmsDataMaker dataMaker = new GmsDataMaker();
					dataMaker.reportPost(activity, detailEntity.getTid(), reportEntitys.get(position).id, new HttpListener() {
						
						@Override
						public void onReceive(int ret, JSONObject response) {
							// 38: 已经举报过
							if(ret == 38){
								Tip.show(activity, "已经举报过了");
							}else if(ret == 0){
								Tip.show(activity, R.string.gms_report_success);
							}else{
								// Any other ret is shown as a failure, the same as a request
								// error.
								Tip.show(activity, R.string.gms_report_failed);
							}
						}
						
						@Override
						public void onError() {
							Tip.show(activity, R.string.gms_report_failed);
						}
					});
				}else if(null != detailPojo){
					//举报回复
					GmsDataMaker dataMaker = new GmsDataMaker();
					// A reply is identified by both its post's tid and its own pId; result codes
					// are handled the same way as for a post.
					dataMaker.reportReply(activity, detailPojo.getTid(), detailPojo.getpId(), reportEntitys.get(position).id, new HttpListener() {
						
						@Override
						public void onReceive(int ret, JSONObject response) {
							if(ret == 38){
								Tip.show(activity, "已经举报过了");
							}else if(ret == 0){
								Tip.show(activity, R.string.gms_report_success);
							}else{
								Tip.show(activity, R.string.gms_report_failed);
							}
						}
						
						@Override
						public void onError() {
							Tip.show(activity, R.string.gms_report_failed);
						}
					});
					
				} else if(null != groupMember){
					//暂缺举报接口
					Tip.show(activity, "暂缺举报接口");
				}
			}
			
			@Override
			public void onCancel() {
				//撤销了操作
			}
		});
	}
}
