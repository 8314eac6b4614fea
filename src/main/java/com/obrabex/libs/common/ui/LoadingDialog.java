/*
 * Keeps at most one non-cancelable spinner dialog through static state. create first cancels any
 * dialog still shown, then builds and shows a new one and marks it started.
 */
package com.obrabex.libs.common.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

	private static ProgressDialog _pDialog;
	/**
	 * The flag makes cancel do nothing before any create or after an earlier cancel, so the dialog
	 * is cancelled once per create.
	 */
	private static boolean _isStart = false;
    
	public static void create(Context context, String msg){
		cancel();
		
		_pDialog = new ProgressDialog(context);
        _pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _pDialog.setMessage(msg);
        _pDialog.setIndeterminate(false);
        _pDialog.setCancelable(false);
        _pDialog.show();
        
        _isStart = true;
	}
	
	public static void cancel(){
		if (!_isStart) {
			return;
		}
		
		_isStart = false;
		_pDialog.cancel();
	}
           
}
