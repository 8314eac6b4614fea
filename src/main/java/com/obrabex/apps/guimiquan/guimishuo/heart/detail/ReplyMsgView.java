/*
 * Builds the bottom reply bar and switches it between three modes: keyboard, face panel, or
 * neither. showInputView, hideInputView, showFaceLayout and hideFaceLayout keep the input and face
 * check boxes in step with the mode actually shown, and each of them turns the face panel off or
 * hides it first. Cancel, send and the anonymous box pass the trimmed text or the flag to the
 * ReplyViewCallback given at construction. Touching the outer layouts collapses everything. The
 * owner places getView() in its own layout and can show dialogReplyProgress while a send runs.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetailTextWatcher;
import com.obrabex.libs.smile.SmileEditText;

public class ReplyMsgView implements OnClickListener, OnTouchListener {
	
	private Activity activity = null;
	private ReplyViewCallback callback = null;
	
	private TextView cancelText = null;
	private TextView sendText = null;
	private SmileEditText smileEditText = null;
	private CheckBox replyAnonymCheck = null;
	private TextView replyLimitTextSize = null;
	private CheckBox replyInputBtn = null;
	private CheckBox replyFaceCheck = null;
	private FrameLayout replyFaceLayout = null;
	
	private View view = null;
	
	private SoftInputBusiness softInputBusiness = null;
	
	public ProgressDialog dialogReplyProgress = null;
	
	public interface ReplyViewCallback {
		public void onSend(String content);
		public void onCancel(String editString);
		public void onAnonym(boolean ischeck);
	}
	
	public ReplyMsgView(Activity activity, ReplyViewCallback callback) {
		this.activity = activity;
		this.callback = callback;
		softInputBusiness = new SoftInputBusiness(this.activity);
		
		initView();
	}
	
	private void initView() {
		// Inflated with a null root, so the view returned by getView must be attached to a parent
		// by the caller.
		view= LayoutInflater.from(activity).inflate(R.layout.heart_detail_bottom_bar, null);
		cancelText = (TextView) view.findViewById(R.id.detail_reply_cancel);
		cancelText.setOnClickListener(this);
		sendText = (TextView) view.findViewById(R.id.detail_reply_send);
		sendText.setOnClickListener(this);
		smileEditText = (SmileEditText) view.findViewById(R.id.detail_reply_et);
		replyAnonymCheck = (CheckBox) view.findViewById(R.id.replyAnonymCheck);
		replyLimitTextSize = (TextView) view.findViewById(R.id.detail_reply_edit_size);
		replyInputBtn = (CheckBox) view.findViewById(R.id.detail_reply_input);
		replyFaceCheck = (CheckBox) view.findViewById(R.id.detail_reply_face);
		replyFaceLayout = (FrameLayout) view.findViewById(R.id.detail_reply_face_layout);
		
		LinearLayout dotLayout = (LinearLayout) view.findViewById(R.id.face_dot);
		ViewPager faceViewPager = (ViewPager) view.findViewById(R.id.face_viewpager);
		smileEditText.requestFocus();
		FaceGridView faceGridView = new FaceGridView(activity, smileEditText, dotLayout, faceViewPager);
		// The grid is wired to smileEditText, the dot row and the pager, with a line count of 4
		// and a maximum text length of 512.
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(512);
		faceGridView.initFace();
		
		replyFaceCheck.setOnClickListener(this);
		replyInputBtn.setOnClickListener(this);
		
		// Touching the field switches to keyboard mode but passes false to showInputView, so
		// showEditSoftInput is not called; returning false lets the field still handle the touch.
		smileEditText.setOnTouchListener(new OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showInputView(false);
				return false;
			}
		});
		// The watcher gets replyLimitTextSize so the size label can follow the text as it changes.
		smileEditText.addTextChangedListener(new DetailTextWatcher(activity, smileEditText, replyLimitTextSize ));
		
		// Created once per view and exposed as a public field; showing and dismissing it is left
		// to the owner.
		initDialogReplyProgress();
		
		// Both containers send touches to this object's onTouch, which collapses the keyboard and
		// the face panel.
		view.findViewById(R.id.detail_reply_layout).setOnTouchListener(this);
		view.findViewById(R.id.reply_view).setOnTouchListener(this);
		
		// setChecked calls from code also fire this listener, so every change of the anonymous box
		// reaches the callback.
		replyAnonymCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (null != callback) {
					callback.onAnonym(isChecked);
				}
			}
		});
	}
	
	/**
	 * Checks replyInputBtn to mark keyboard mode; isShowSoft decides whether the keyboard is also
	 * opened explicitly. The face panel is hidden in either case.
	 */
	public void showInputView(boolean isShowSoft) {
		replyInputBtn.setChecked(true);	
		if (isShowSoft) {
			softInputBusiness.showEditSoftInput(smileEditText);	
		}
		hideFaceLayout();	
	}
	
	public void hideFaceLayout() {
		replyFaceCheck.setChecked(false);
		replyFaceLayout.setVisibility(View.GONE);
	}
	
	public void showFaceLayout() {
		hideInputView(true);
		// hideInputView also hides the face panel, so the panel is shown again 100 ms later. new
		// Handler() binds to the calling thread's looper, so this must run on the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				replyFaceCheck.setChecked(true);
				replyFaceLayout.setVisibility(View.VISIBLE);
			}
		}, 100);
		
	}
	
	/**
	 * Unchecks replyInputBtn; isHide decides whether the keyboard is also closed. The face panel
	 * is always hidden.
	 */
	public void hideInputView(boolean isHide) {
		replyInputBtn.setChecked(false);
		if (isHide) {
			softInputBusiness.hideSoftInput(smileEditText);
		}
		hideFaceLayout();
	}
	
	private void initDialogReplyProgress() {
		dialogReplyProgress = new ProgressDialog(activity);
		String headString = activity.getString(R.string.detail_reply_loading);
		String footString = activity.getString(R.string.detail_reply_wait);
		dialogReplyProgress.updateProgress(0, headString, footString);
	}
	
	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.detail_reply_input:
		{
			// A CheckBox has already toggled its checked state when onClick runs, so the new state
			// picks keyboard on or off.
			if (replyInputBtn.isChecked()) {
				showInputView(true);
			} else {
				hideInputView(true);
			}
		}			
			break;
		case R.id.detail_reply_face:
		{
			// The face toggle goes by the panel's visibility, not by replyFaceCheck's checked
			// state.
			if (replyFaceLayout.getVisibility() == View.VISIBLE) {
				hideFaceLayout();
			} else {
				showFaceLayout();
			}
		}	
			break;
		case R.id.detail_reply_cancel:
		{
			// Cancel hands the trimmed draft to the owner and clears nothing here.
			if(null != callback) {
				String editString = smileEditText.getText().toString().trim();
				callback.onCancel(editString);
			}
		}	
			break;
		case R.id.detail_reply_send:
		{
			// Send hides the face panel, then passes the trimmed text, which may be empty; the
			// field is not cleared here.
			hideFaceLayout();
			if (null != callback) {
				String content = smileEditText.getText().toString().trim();
				callback.onSend(content);
			}
		}
			break;
		default:
			break;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideFaceLayout();
		hideInputView(true);
		// Returning false lets the touched view still receive the event after the bar collapses.
		return false;
	}

	public View getView() {
		return view;
	}

	public SmileEditText getSmileEditText() {
		return smileEditText;
	}
	
	
	public CheckBox getReplyAnonymCheck() {
		return replyAnonymCheck;
	}
	
	public CheckBox getReplyInputBtn() {
		return replyInputBtn;
	}
	
	public FrameLayout getReplyFaceLayout() {
		return replyFaceLayout;
	}


}
