/*
 * Lets the user pick a hometown from GetAddressInfoActivity and saves it to the server. edit
 * starts the picker for result. finishEdit, given that result by the caller, builds a display name
 * from the returned province and city, then submits only the returned code through InfoSetter. The
 * display name and the response's finishRate reach FinishEditCallback only after the server
 * accepts the change.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoEditLogic;

import org.json.JSONException;
import org.json.JSONObject;

public class HometownEditor implements InfoEditor<String>{
	private Activity activity;
	private int requestCode;
	private FinishEditCallback callback;
	
	public HometownEditor(Activity activity, int requestCode, FinishEditCallback callback){
		this.activity = activity;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	
	@Override
	public void edit(String hometown) {
		// The current hometown is not sent to the picker.
		Intent intent = new Intent(activity, GetAddressInfoActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (null != data) {
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String code = data.getStringExtra("code");
				String hometownFullName = province + " " + city;
				// A province and city with the same name, such as "A" and "A", show as just "A"
				// instead of "A A".
				if (city.equals(province)) {
					hometownFullName  = province;
				} 
				submitHometown(hometownFullName, code);
			}
		}
		
	}
	
	private void submitHometown(final String newHometown, String code) {
		InfoSetter infoSetter = new InfoSetter(activity);
		// Only the code goes to the server; the readable name is kept for the callback.
		infoSetter.setParams("hometownCode", code);
		GmqLoadingDialog.create(activity);
		infoSetter.start(new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object data) {
				// If the activity is gone or finishing, both the callback and the loading-dialog
				// cancel are skipped.
				if (null == activity || activity.isFinishing()) return;
				if (callback != null) {
					callback.onHomeTownEdited(newHometown, Integer.class.cast(data));
				}
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public void onError(int status) {
				if (null == activity || activity.isFinishing()) return;
				GmqLoadingDialog.cancel();
				MineInfoEditLogic.tips(activity, status);
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return json.getJSONObject("data").getInt("finishRate");
			}
		});
	}
	
	public interface FinishEditCallback{
		public void onHomeTownEdited(String newHometown, int completeDegree);
	}
}
