/*
 * Shows a centred confirmation dialog built from its own layout. Its OK button calls the caller's
 * onSelectTopic and its cancel button only closes it; show and dismiss do nothing when no dialog
 * was created.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

/**
 * 弹框提示是否想要发表话题；
 *
 */
public class ThreadsTopicSubmitDialog {
	
	private View _view;
	private Dialog _dialog;
	/**
	 * 弹框提示是否想要发表话题
	 */
	public ThreadsTopicSubmitDialog(final Activity context, final ThreadsTopicDialogCallback callback){
		_view = LayoutInflater.from(context).inflate(R.layout.dialog_threads_topic_submit, null);
		_view.findViewById(R.id.dialog_threads_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback may be null; the dialog closes after it runs either way.
				if(callback!=null){
					callback.onSelectTopic();
				}
				dismiss();
			}
		});
		_view.findViewById(R.id.dialog_threads_btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The dialog is built once here and reused by show and dismiss.
		_dialog = DialogFactory.createCenterDialog(context, _view, R.style.custom_dialog, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f, true);
	}
	
	public void show(){
		if(_dialog!=null){
			_dialog.show();
		}
	}
	
	public void dismiss(){
		if(_dialog!=null){
			_dialog.dismiss();
		}
	}
	
	public interface ThreadsTopicDialogCallback{

		/**
		 * 选择话题
		 */
		void onSelectTopic();
	}
}
