/*
 * Builds a message dialog with an OK button and an optional cancel button. All of the setup
 * happens in the constructor, so show() only has to display it. The callback is the only way
 * results get back to the caller. The OK button calls onOk and then dismisses the dialog. The
 * cancel button, or any other cancel of the dialog, reaches onCancel through the dialog's cancel
 * listener.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmsRetryDialog {
	
	public static interface Callback{
		void onCancel();
		boolean onOk();
	}
	
	private Context _context = null;
	private String _msg = null;
	private String _okText = null;
	private String _cancelText = null;
	private Callback _callback = null;
	
	private Dialog _dialog = null;
	private View _view = null;

	public GmsRetryDialog(Context context, String msg, String okText, String cancelText, Callback callback){
		_context = context;
		_msg = msg;
		_okText = okText;
		_cancelText = cancelText;
		_callback = callback;
		
		init();
	}
	
	private void init(){
		LayoutInflater inflater =
				(LayoutInflater) _context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		_view = inflater.inflate(R.layout.gms_retry_dialog, null);
		
		TextView msgView = (TextView)_view.findViewById(R.id.gms_retry_dialog_msg);
		Button cancelBtn = (Button)_view.findViewById(R.id.gms_retry_dialog_cancel_btn);
		Button okBtn = (Button)_view.findViewById(R.id.gms_retry_dialog_ok_btn);
		
		msgView.setText(_msg);
		okBtn.setText(_okText);
		
		// A null cancel text gives a one-button dialog; the click listener below is still attached
		// to the hidden button.
		if(_cancelText == null){
			SwitchLogger.d("tag","cancel button set gone");
			cancelBtn.setVisibility(View.GONE);
		}else{
			SwitchLogger.d("tag","cancel button set visible");
			cancelBtn.setVisibility(View.VISIBLE);
			cancelBtn.setText(_cancelText);
		}
		// The listener refers to _dialog, which is only assigned further down in this method.
		// Clicks can only arrive after the constructor has returned, so the field is set by then.
		// Calling cancel rather than dismiss is what sends this button to the callback's onCancel.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_dialog.cancel();
			}
		});
		
		// dismiss, unlike cancel, does not fire the cancel listener, so an OK press never also
		// reports onCancel.
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (_callback != null) {
					_callback.onOk();
				}
				_dialog.dismiss();
			}
		});
		
		_dialog = DialogFactory.createCenterDialog(
				_context, _view, R.style.CommonDialog,
				WindowManager.LayoutParams.WRAP_CONTENT, 0.5f, true);
		
		_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (_callback != null) {
					_callback.onCancel();
				}
			}
		});
		
	}
	
	/**
	 * The dialog is fully built in the constructor, so this can be called right after
	 * construction.
	 */
	public void show(){
		_dialog.show();
	}
	
}
