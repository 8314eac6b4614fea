/*
 * Shows a loading dialog with a 0–100 progress bar and a line of text. init inflates the layout
 * and sizes the window. Callers then use one of three updateProgress forms: a plain number framed
 * by stored head and tail strings, a form that first replaces head and tail, or a percentage plus
 * a 1-based item counter. When a cancel listener is set, pressing back while the dialog is showing
 * notifies it before the default key handling.
 */
package com.obrabex.apps.guimiquan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;

public class ProgressDialog extends Dialog{
	private Context _context = null;
	private ProgressBar _progressBar = null;
	private TextView _progressTextView = null;
	/**
	 * Prefix and suffix placed around the number by the single-argument updateProgress; they
	 * persist until the String-taking form replaces them.
	 */
	private String head;
	private String tail;
	/**
	 * Passed to setCancelable, so back dismisses the dialog only when this is true.
	 */
	private boolean isCancelDialog = false;
	private PostCommonCallbacks.UploadImageCancelListener cancelListener = null;
	
	public ProgressDialog(Context context) {
		super(context,R.style.dialog_loading);
		_context = context;
		init();
	}
	
	public ProgressDialog(Context context,boolean isCancelDialog) {
		super(context,R.style.dialog_loading);
		_context = context;
		this.isCancelDialog = isCancelDialog;
		init();
	}

	public void setCancelListener(PostCommonCallbacks.UploadImageCancelListener listener) {
		this.cancelListener = listener;
	}
	
	public void init() {
		
		View view = LayoutInflater.from(_context).inflate(R.layout.ui_progress_bar, null);
		_progressBar = (ProgressBar)view.findViewById(R.id.pb_activity);
		_progressBar.setMax(100);
		_progressTextView = (TextView)view.findViewById(R.id.tv_activity_pb);
		setContentView(view);
		
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER);
		lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;  
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; 
		// The second constructor assigns isCancelDialog before calling init, so its value takes
		// effect here.
		setCancelable(isCancelDialog);
		setCanceledOnTouchOutside(false);
		// Resets the bar to zero each time the view is built.
		updateProgress(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The listener fires only while the dialog is visible; the key is still passed to
			// Dialog's default handling afterwards.
			if (this.isShowing() && cancelListener != null) {
				cancelListener.cancelDialog();
			}
			return super.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void updateProgress(int currProcess) {
		// Only the upper bound is clamped: anything above 100 becomes 100.
		if(currProcess > 100) {
			currProcess = 100;
		}
		_progressBar.setProgress(currProcess);
		String process = head + currProcess + tail;
		_progressTextView.setText(process);
	}
	
	/**
	 * The count is shown between head and tail and set as bar progress, exactly as a percentage
	 * would be.
	 */
	public void updateProgress(int badFileCount,String head,String tail) {
		this.head = head;
		this.tail = tail;
		updateProgress(badFileCount);
	}

	public void updateProgress(int currProcess, int currPostion, int totalPostion) {
		if (currProcess > 100) {
			currProcess = 100;
		}
		_progressBar.setProgress(currProcess);
		// currPostion is 0-based: arguments 45, 2, 5 display "45% (3/5)".
		String process = currProcess + "% (" + (currPostion + 1) + "/" + totalPostion + ")";
		_progressTextView.setText(process);
	}
}
