/*
 * Builds a centered dialog with scrollable text and two buttons, and reports the user's choice
 * through Callback. The constructor builds the whole dialog, so show() can be called right away.
 * Each button calls its callback method, if a callback was given, and then closes the dialog.
 */
package com.obrabex.apps.guimiquan.guimishuo.channel;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.DialogFactory;

public class DialogGmsMore {

	private Context _context = null;
	private Callback callback = null;
	private View _view = null;
	private Dialog _dialog = null;
	public DialogGmsMore(Context context,Callback callback){
		_context = context;
		this.callback = callback;
		initView();
	}
	private void initView(){
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_view = inflater.inflate(R.layout.dialog_channel_alert, null);
		TextView contentTxt = (TextView) _view.findViewById(R.id.dialog_channel_content);
		// Lets long content scroll inside the TextView instead of being cut off.
		contentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
		Button cancelBtn = (Button)_view.findViewById(R.id.dialog_channel_cancel);
		Button agreeBtn = (Button)_view.findViewById(R.id.dialog_channel_agree);
		
		// The dialog is created before the button listeners are attached, because both listeners
		// close it through _dialog.
		_dialog = DialogFactory.createCenterDialog(_context, _view, R.style.custom_dialog, LayoutParams.WRAP_CONTENT, 0.5f, true);
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null callback the button still closes the dialog.
				if(callback != null){
					callback.OnCancel();
				}
				_dialog.dismiss();
			}
		});
		
		agreeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Agree is reported before the dialog closes, so the callback runs while the
				// dialog is still showing.
				if(callback != null){
					callback.onAgree();
				}
				_dialog.dismiss();
			}
		});
		
	}
	
	public void show(){
		_dialog.show();
	}
	
	public interface Callback{
		public void onAgree();
		public void OnCancel();
	}
}
