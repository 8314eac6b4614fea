/*
 * Personal introduction editing screen built on InfoEditBaseActivity. It caps the input at 20
 * characters, keeps a live remaining count in the rules view and strips newlines as text changes.
 * It rejects empty, too-long or unchanged text, and it submits under the about parameter key.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.view.Gravity;
import android.widget.EditText;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;

public class SignEditActivity extends InfoEditBaseActivity {

	@Override
	protected void initTxt() {
		// Unlike the nickname screen, an empty explain or rules text leaves the view untouched
		// rather than clearing it.
		String explain = getLocalExplain();
		if(explain != null && explain.length() > 0) {
			_explainTxt.setText(explain);
		}
		
		String rules = getLocalRules();
		if(rules != null && rules.length() > 0) {
			_rulesTxt.setText(rules);
		}
	}
	
	@Override
	protected void initEdit(EditText editText, String initText, String hintText) {
		if(hintText != null) {
			editText.setHint(hintText);
		}
		initRulesText();
		if(initText != null) {
			editText.setText(initText);
			showLastInput(initText.length(), 20);
		} else {
			showLastInput(0, 20);
		}
		// No single-line setting is applied here, so any newline typed or pasted is removed in the
		// watcher callback instead.
		editText.addTextChangedListener(new MaxInputTextWatcher(editText, 20, new InfoMaxInputTextWatcherCallback(editText)));
	}
	
	@Override
	protected boolean checkText(String initText, String text) {
		if(text == null || text.length() <= 0) {
			Tip.show(this, "个人简介不能为空");
			return false;
		}
		// This check repeats the watcher's limit, so a 21-character text still fails here with the
		// 20-character tip.
		if(text.length() > 20) {
			Tip.show(this, "你只能输入20个字");
			return false;
		}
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
			Tip.show(SignEditActivity.this, "你只能输入" + maxInputLength + "个字");
		}
		
		@Override
		public void onTextChanged(String text, int maxInputLength) {
			if(_filterEdit == null) {
				return;
			}
			String tempText = new String(text); // 使用文本的独立副本
			// Removing a newline and calling setText fires the watcher again, but the second pass
			// finds no newline and only updates the counter.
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
	
	private void showLastInput(int currentInputLength, int maxLength) {
		int remaining = maxLength - currentInputLength;
		// Clamped at zero, so a 23-character text shows 0 rather than -3.
		int showRemaining = remaining >= 0 ? remaining : 0;
		_rulesTxt.setText("" + showRemaining);
	}	
	
	@Override
	protected String getParamsKey() {
		return "about";
	}
}
