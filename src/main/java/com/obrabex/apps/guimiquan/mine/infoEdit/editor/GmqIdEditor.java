/*
 * Opens the shared text-edit screen to set the user's ID, but only while no ID exists yet. When
 * the caller passes the activity result to finishEdit, the returned text and completion degree go
 * to FinishEditCallback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoEditIntentBuilder;

public class GmqIdEditor implements InfoEditor<String>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public GmqIdEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(String gmqId) {
		// An ID that is already set cannot be edited, so nothing starts.
		if(null != gmqId && gmqId.length() > 0){
			return;
		}
		// The field starts empty, since only a missing ID reaches this point; the hint and rules
		// come from resources.
		Intent intent = new InfoEditIntentBuilder(activity)
								.setTitle(getString(R.string.gmq_id_edit_title))
								.setEditText("")
								.setEditHint(getString(R.string.gmq_id_edit_hint))
								.setRules(getString(R.string.gmq_id_edit_rule))
								.create(2);
		activity.startActivityForResult(intent, requestCode);
	}

	public String getString(int resId) {
		return activity.getResources().getString(resId);
	}
	
	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				String result = data.getStringExtra("edit_result");
				int complete = data.getIntExtra("edit_result_complete_degree", -1);
				// Extras are forwarded as read, so the callback may get a null text or the -1
				// default degree.
				if (null != callback) {
					callback.onGmqIdEdited(result, complete);
				}
			}
		}
	}
	
	public interface FinishEditCallback{
		public void onGmqIdEdited(String newResult, int completeDegree);
	}
}
