/*
 * Wraps a centered loading Dialog made by DialogFactory around a progress bar and a tip text, and
 * exposes only show, dismiss, tip updates and progress updates. All views are created in the
 * constructor, so any method can be called right after construction.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class ProgressDialogWithTips {

	private Dialog _dialog;
	private View _view;
	private ProgressBar _progressBar;
	private TextView _progressDialogTips;
	
	public ProgressDialogWithTips(Activity activity, String tip) {
		initView(activity, tip);
	}
	
	private void initView(Activity activity, String tip) {
		_view = LayoutInflater.from(activity).inflate(R.layout.ui_progress_with_tips_bar, null);
		_progressBar = (ProgressBar)_view.findViewById(R.id.progress_dialog_pb);
		_progressDialogTips = (TextView)_view.findViewById(R.id.progress_dialog_tips);
		_progressDialogTips.setText(tip);
		
		_dialog = DialogFactory.createCenterDialog(activity, _view, R.style.dialog_loading, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);
		// Set after the factory builds the dialog, so back never dismisses it whatever the factory
		// configured.
		_dialog.setCancelable(false);
	}
	
	public void setTipStr(String tip) {
		// Can be called while the dialog is showing to change the tip in place.
		_progressDialogTips.setText(tip);
	}
	
	public void show() {
		_dialog.show();
	}
	
	public void dismiss() {
		_dialog.dismiss();
	}
	
	public void setProgress(int progress) {
		// Passed straight to the bar without clamping; the valid range comes from the bar's max in
		// the layout.
		_progressBar.setProgress(progress);
	}
}
