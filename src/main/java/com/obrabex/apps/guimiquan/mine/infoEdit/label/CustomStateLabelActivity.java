/*
 * Lets the user type a custom state label of at most five characters and returns it to the calling
 * activity. The list of existing state labels arrives in the launching intent and is used to
 * reject duplicate names. The header submit button and the back button (on screen or hardware)
 * both run the same checks in the same order. Submit returns the name at once, while back first
 * asks whether to save. A text watcher keeps the remaining-character counter up to date as the
 * user types.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomStateLabelActivity extends BaseActivity {

	private ImageButton backBtn;
	private TextView titleTxt;
	private ImageButton submitBtn;
	
	private EditText editLabelName;
	private TextView strCntTxt;
	
	/**
	 * Every state label the caller already has. It is only read, to reject a name that matches one
	 * of them.
	 */
	private List<LabelEntity> allLabelList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_state_label_activity);
		
		initData();
		initView();
	}
	
	private void initData() {
		// If the extra is absent, an empty list is used instead, so checkIfExists can loop over it
		// without a null check.
		allLabelList = (List<LabelEntity>) getIntent().getSerializableExtra("all_state_labels");
		if(allLabelList == null) {
			allLabelList = new ArrayList<LabelEntity>();
		}
	}
	
	private void initView() {
		backBtn = (ImageButton)findViewById(R.id.header_back_button);
		titleTxt = (TextView)findViewById(R.id.header_front_txt);
		submitBtn = (ImageButton)findViewById(R.id.header_other_button);
		titleTxt.setText("自定义状态");
		
		editLabelName = (EditText)findViewById(R.id.custom_topic_edit);
		strCntTxt = (TextView)findViewById(R.id.not_match_style_txt);
		
		editLabelName.addTextChangedListener(new TextChangeWatcher());
		
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				end();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}
	
	/**
	 * The checks run in this order: over five characters, then duplicate name, then empty text.
	 * Empty text finishes without calling setResult, so the caller receives Activity's default
	 * RESULT_CANCELED.
	 */
	private void submit() {
		if(editLabelName.getText().length() > 5) {
			GmqTip.show(CustomStateLabelActivity.this.getApplicationContext(), "字数不能超过5个哦");
			return ;
		}
		if(checkIfExists()) {
			GmqTip.show(CustomStateLabelActivity.this.getApplicationContext(), "已经有该状态了哦~");
			return ;
		}
		if(TextUtils.isEmpty(editLabelName.getText())) {
			finish();
			return ;
		}
		
		setReturnResult();
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes through end(), so leaving with unsaved text can raise the
		// save prompt.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			end();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);	
		}
	}
	
	/**
	 * Runs the same checks as submit(), but if the text is valid and non-empty it asks before
	 * saving instead of saving straight away.
	 */
	private void end() {
		if(editLabelName.getText().length() > 5) {
			GmqTip.show(CustomStateLabelActivity.this.getApplicationContext(), "字数不能超过5个哦");
			return ;
		}
		if(checkIfExists()) {
			GmqTip.show(CustomStateLabelActivity.this.getApplicationContext(), "已经有该状态了哦~");
			return ;
		}
		if(TextUtils.isEmpty(editLabelName.getText())) {
			finish();
			return ;
		}
		alertAboutSaving();
	}

	/**
	 * Compares names exactly, so differences in case or spacing count as new names. A
	 * NullPointerException, for example from a label with a null name, ends the search and returns
	 * false.
	 */
	private boolean checkIfExists() {
		try {
			for(LabelEntity entity : allLabelList) {
				if(entity.getName().equals(editLabelName.getText().toString()))
					return true;
			}
		} catch(NullPointerException e) {}
		return false;
	}
	
	private void alertAboutSaving() {
		new GmqAlertDialog(this, "是否保存修改？", "保存", "不保存", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				// Skips setting a result if the activity is already on its way out.
				if(isFinishing()){
					return true;
				}
				setReturnResult();
				finish();
				return true;
			}
			
			@Override
			public void onCancel() {
				finish();
			}
		}).show();
	}
	
	/**
	 * The caller reads the typed name from the "custom_label_name" extra.
	 */
	private void setReturnResult() {
		Intent intent = new Intent();
		intent.putExtra("custom_label_name", editLabelName.getText().toString());
		setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * Updates the counter as the text changes. The isFromUserInput flag makes the nested callback
	 * caused by the watcher's own setText return early.
	 */
	private class TextChangeWatcher implements TextWatcher {

		// 程序自身调用setText时置为false，避免重复处理
		private boolean isFromUserInput = true;
		
		private ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if(!isFromUserInput)
				return ;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(!isFromUserInput)
				return ;
			
			// The counter shows 5 minus the length. For example, 3 characters shows "2", and 7
			// characters takes the else branch and shows "-2". The length itself is enforced by
			// submit() and end().
			if(editLabelName.getText().length() <= 5) {
				strCntTxt.setText(String.valueOf(5 - editLabelName.getText().length()));
			} else {
				String str = s.toString();
				isFromUserInput = false;
				editLabelName.setText(str);
				editLabelName.setSelection(str.length());
				strCntTxt.setText(String.valueOf(5 - editLabelName.getText().length()));
			}
			
			// Turns the flag back on after any programmatic setText, so the next edit by the user
			// is handled again.
			isFromUserInput = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
}
