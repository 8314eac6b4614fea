/*
 * Opens the shared text-edit screen for the user's about text and turns its result into a
 * callback. edit builds an InfoEditIntentBuilder intent prefilled with the current text and starts
 * it with the stored request code. The caller must then hand that activity's result to finishEdit,
 * which reads the new text and completion degree and passes them to FinishEditCallback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoEditIntentBuilder;

public class AboutEditor implements InfoEditor<String>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public AboutEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(String info) {
		int type = 1;
		Intent intent = new InfoEditIntentBuilder(activity)
							.setTitle(getString(R.string.about_edit_title))
							.setEditText(info)
							.setEditHint("")
							.setRules("")
							.create(type);
		activity.startActivityForResult(intent, requestCode);
	}
	
	private String getString(int resId){
		return activity.getResources().getString(resId);
	}
	
	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				String result = data.getStringExtra("edit_result");
				int complete = data.getIntExtra("edit_result_complete_degree", -1);
				// Both extras must be present: a missing completion degree reads as the -1 default
				// and suppresses the callback, as does a null text.
				if(null != result && complete >= 0 && null != this.callback){
					this.callback.onAboutEdited(result, complete);
				}
			}
		}
	}
	
	public interface FinishEditCallback{
		public void onAboutEdited(String about, int completeDegree);
	}

}
