/*
 * Nickname editing screen built on InfoEditBaseActivity. It fills the shared explain and rules
 * views and limits the input to one line of 12 characters. It also supplies the checks and the
 * nickname parameter key that the base class uses.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.view.Gravity;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

public class NickNameEditActivity extends InfoEditBaseActivity {	
	@Override
	protected void initTxt() {
		// A null or empty explain or rules text clears the view rather than leaving the layout's
		// own text in place.
		String explain = getLocalExplain();
		if(explain != null && explain.length() > 0) {
			_explainTxt.setText(explain);
		}else {
			_explainTxt.setText("");
		}
		
		String rules = getLocalRules();
		if(rules != null && rules.length() > 0) {
			_rulesTxt.setText(rules);
		}else {
			_rulesTxt.setText("");			
		}
	}

	@Override
	protected void initEdit(EditText editText, String initText, String hintText) {
		if(hintText != null) {
			editText.setHint(hintText);
		}
		// _rulesTxt is reused as a right-aligned counter of remaining characters, so any rules
		// text it held is replaced.
		initRulesText();
		if(initText != null) {
			editText.setText(initText);
			// For example, a 5-character starting name shows 12 - 5 = 7.
			showLastInput(initText.length(), 12);
		} else {
			showLastInput(0, 12);
		}
		editText.setSingleLine(true);
		editText.setMaxLines(1);
		// The watcher enforces the 12-character cap, and its callback below removes newlines and
		// refreshes the counter after each change.
		editText.addTextChangedListener(new MaxInputTextWatcher(editText, 12, new InfoMaxInputTextWatcherCallback(editText)));
	}
	
	@Override
	protected boolean checkText(String initText, String text) {
		if(text == null || text.length() <= 0) {
			Tip.show(this, R.string.my_info_input_error_tips);
			return false;
		}
		if(text.length() > 12) {
			Tip.show(this, "你只能输入12个字");
			return false;
		}
		// Text identical to the starting value is rejected with the unchanged-input tip instead of
		// being accepted.
		if(initText.equals(text)) {
			Tip.show(this, R.string.my_info_input_dirty_tips_txt);
			return false;
		}
		return true;
	}

	private class InfoMaxInputTextWatcherCallback implements MaxInputTextWatcher.Callback {
		
		private EditText _filterEdit = null;
		
		private InfoMaxInputTextWatcherCallback(EditText filterEdit){
			_filterEdit = filterEdit;
		}
		
		@Override
		public void onMaxInputReached(int maxInputLength) {
			Tip.show(NickNameEditActivity.this, "你只能输入" + maxInputLength + "个字");
		}
		
		@Override
		public void onTextChanged(String text, int maxInputLength) {
			if(_filterEdit == null) {
				return;
			}
			String tempText = new String(text); // 使用文本的独立副本
			// Newlines can still arrive, for example from pasted text; they are removed, and the
			// cursor is moved back to the end of the cleaned text.
			if(tempText.contains("\n")) {
				tempText = tempText.replace("\n", "");
				_filterEdit.setText(tempText);
				_filterEdit.setSelection(_filterEdit.getText().toString().length());
			}
			showLastInput(_filterEdit.getText().toString().length(), maxInputLength);
		}
		
	}
	
	private void initRulesText() {
		_rulesTxt.setGravity(Gravity.RIGHT);
	}
	
	/**
	 * The count is not clamped at zero: with a limit of 12, a 15-character text would show -3.
	 */
	private void showLastInput(int currentInputLength, int maxLength) {
		int remaining = maxLength - currentInputLength;
		_rulesTxt.setText("" + remaining);
	}	
	
	@Override
	protected String getParamsKey() {
		return "nickname";
	}
}
