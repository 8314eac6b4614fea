/*
 * Sends the user to the phone-binding flow unless a phone is already bound, and reports success
 * through FinishEditCallback once the caller passes that activity's result to finishEdit.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.login.bindPhone.BindPhoneIndexActivity;

public class BindPhoneEditor implements InfoEditor<Boolean>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public BindPhoneEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(Boolean hasBindPhone) {
		// A bound phone cannot be changed, so this shows a tip and starts nothing. Because of
		// unboxing, the argument must not be null.
		if(hasBindPhone){
			GmqTip.show(activity, "绑定的手机不可更改哦~");
			return;
		}
		Intent intent = new Intent(activity, BindPhoneIndexActivity.class);
		intent.putExtra("from", 0);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// Any OK result counts as bound; the returned data is not read.
			callback.onBindPhone(true);
		}
	}
	
	
	public interface FinishEditCallback{
		public void onBindPhone(boolean hasBindPhone);
	}
}
