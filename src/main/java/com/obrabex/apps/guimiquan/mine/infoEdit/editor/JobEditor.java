/*
 * Opens JobEditActivity with the current job id. When the caller passes its result to finishEdit,
 * the new job id and completion degree are reported through FinishEditCallback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.mine.infoEdit.job.JobEditActivity;

public class JobEditor implements InfoEditor<Integer>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public JobEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(Integer jobId) {
		Intent intent = new Intent(activity, JobEditActivity.class);
		// The same key carries the current id in and the chosen id back out.
		intent.putExtra("INTENT_KEY_JOB_EDIT_RESULT_ID", jobId);
	    activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				Bundle bundle = data.getExtras();
				// Missing extras read as 0, the Bundle default, so an absent job id is reported as
				// 0.
				int newJobId = bundle.getInt("INTENT_KEY_JOB_EDIT_RESULT_ID");
				int complete = bundle.getInt("BUNDLE_KEY_COMPLETE");
				if (null != callback) {
					callback.onJobEdited(newJobId, complete);
				}
			}
		}
		
	}
	
	public interface FinishEditCallback{
		public void onJobEdited(int newJobId, int completeDegree);
	}

}
