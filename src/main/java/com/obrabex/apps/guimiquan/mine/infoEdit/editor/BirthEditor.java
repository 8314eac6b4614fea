/*
 * Lets the user pick a birth date in a DatePickerDialog and saves it to the server through
 * InfoSetter. The dialog is created once and then reused. Its date comes from the cached
 * _birthDate, else the parsed birth string, else 1 January 1990. Picking a date submits it, and on
 * success the callback gets the new string and the server's finishRate. The two boolean flags
 * filter out onDateSet calls caused by the back key or by repeated firing.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.editor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.InfoSetter;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoEditLogic;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthEditor implements InfoEditor<String>{
	private Activity _activity;
	private FinishEditCallback _callback;
	private DatePickerDialog _dateDialog;
	/**
	 * Set by the back key so that the onDateSet which follows is ignored; cleared before each
	 * show.
	 */
	private boolean _isDatePickerCancel;
	/**
	 * Stays true until the first onDateSet after a show, and is re-armed on every edit call.
	 */
	private boolean _isDataPickerFirstOnDataSet;
	/**
	 * Last known date with a zero-based month; once set, it is used instead of parsing the birth
	 * string.
	 */
	private Calendar _birthDate;
	
	public BirthEditor(Activity activity, FinishEditCallback callback){
		this._activity = activity;
		this._callback = callback;
	}
	
	@Override
	public void edit(String birth) {
		showDatePickerDialog(birth);
	}
	
	private void showDatePickerDialog(String birth){
		// This is reset before the isShowing check, so a repeated edit while the dialog is open
		// also re-arms submission.
		_isDataPickerFirstOnDataSet = true;
		if(null != _dateDialog && _dateDialog.isShowing()){
			return;
		}
		if(null == _dateDialog){
			Calendar lastDate = getBirthDate(birth);
			if(null == lastDate){
				lastDate = Calendar.getInstance();
				lastDate.clear();
				lastDate.set(1990, 0, 1);
			}
			_dateDialog = new DatePickerDialog(_activity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// dismissed with the back key: don't submit
					if(_isDatePickerCancel){
						_isDatePickerCancel = false;
						return;
					}
					// onDateSet may fire more than once per dialog; submit only the first
					if(_isDataPickerFirstOnDataSet){
						_isDataPickerFirstOnDataSet = false;
						submitBirth(year,monthOfYear,dayOfMonth);
					}

				}
			}, lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH));
			_dateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						_isDatePickerCancel = true;
					}
					// Returning false lets the dialog still handle back and dismiss normally.
					return false;
				}
				
			});
		}else{
			updateDatePickDialog(birth);
		}
		
		// Clears a back-key flag left from an earlier dismissal so it cannot swallow this
		// showing's date.
		_isDatePickerCancel = false;
		_dateDialog.show();
	}
	
	private void updateDatePickDialog(String birth){
		if(null == _dateDialog){
			return;
		}
		if(null == birth || birth.length() <= 0){
			return;
		}
		Calendar lastDate = getBirthDate(birth);
		// getBirthDate can return null if parsing fails and nothing is cached; the dialog then
		// keeps its current date.
		if(null == lastDate){
			return;
		}
		_dateDialog.updateDate(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH));
	}
	
	private Calendar getBirthDate(String birth){
		// Once cached, the birth argument is ignored, so after a successful submit the picker
		// shows the submitted date.
		if(null != _birthDate){
			return _birthDate;
		}
		if(null != birth && birth.length() > 0){
			String[] arr = birth.split("-");
			try{
				int year = Integer.parseInt(arr[0]);
				int month = Integer.parseInt(arr[1]);
				int day = Integer.parseInt(arr[2]);
				// Example: "1990-05-12" splits into 1990, 5 and 12 and is stored with month 4,
				// since Calendar months start at 0. Too few parts or non-numbers throw, and the
				// cache stays unset.
				refreshBirthDate(year, month - 1, day);
			}catch(Exception e){
				e.printStackTrace();
			}
			return _birthDate;
		}
		return null;
	}
	
	private void submitBirth(final int year, final int month, final int day){
		// The month arrives zero-based from the picker: year 1995, month 0, day 7 gives
		// "1995-01-07".
		final String newBirth = year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day);
		InfoSetter infoSetter = new InfoSetter(_activity);
		infoSetter.setParams("birth", newBirth);
		GmqLoadingDialog.create(_activity);
		infoSetter.start(new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				if(null == _activity || _activity.isFinishing()){
					return;
				}
				if(_callback != null){
					// data is the Integer finishRate returned by doParse.
					_callback.onFinished(newBirth, Integer.class.cast(data));
				}
				GmqLoadingDialog.cancel();
				// The picked date is cached only after the server accepts it, so a failed save
				// leaves the picker on the old date.
				refreshBirthDate(year, month, day);
			}
			
			@Override
			public void onError(int status) {
				if(null == _activity || _activity.isFinishing()){
					return;
				}
				GmqLoadingDialog.cancel();
				MineInfoEditLogic.tips(_activity, status);
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return json.getJSONObject("data").getInt("finishRate");
			}
		});
	}
	
	private void refreshBirthDate(int year, int month, int day){
		if(null == _birthDate){
			_birthDate = Calendar.getInstance(); 
		}
		_birthDate.set(Calendar.YEAR, year);
		_birthDate.set(Calendar.MONTH, month);
		_birthDate.set(Calendar.DAY_OF_MONTH, day);
	}
	
	/**
	 * Dates come back through the dialog listener, not an activity result, so nothing happens
	 * here.
	 */
	@Override
	public void finishEdit(int requestCode, int resultCode, Intent data) {
		
	}
	
	public interface FinishEditCallback{
		public void onFinished(String newBirth, int completeData);
	}

}
