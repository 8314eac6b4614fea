/*
 * Opens the shared text-edit screen prefilled with the current nickname. When the caller passes
 * its result to finishEdit, the new name and completion degree are reported through
 * FinishEditCallback.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoEditIntentBuilder;

public class NameEditor implements InfoEditor<String>{
	private Activity _activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public NameEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this._activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(String name) {
		int type = 0;
		// No hint or rules are set; only the title and the current name go in.
		Intent intent = new InfoEditIntentBuilder(_activity)
							.setTitle(getString(R.string.nickname_edit_title))
							.setEditHint("")
							.setEditText(name)
							.setRules("")
							.create(type);
		_activity.startActivityForResult(intent, requestCode);
	}
	
	private String getString(int resId){
		return _activity.getResources().getString(resId);
	}
	
	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				String newName = data.getStringExtra("edit_result");
				int complete = data.getIntExtra("edit_result_complete_degree", -1);
				// Unlike AboutEditor, values are forwarded unchecked, so a null name or the -1
				// default degree can reach the callback.
				if (null != callback) {
					callback.onNameEdited(newName, complete);
				}
			}
		}
	}
	
	public interface FinishEditCallback{
		public void onNameEdited(String newName, int completeDegree);
	}

}
