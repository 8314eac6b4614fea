/*
 * Enforces the limit in afterTextChanged by deleting everything past maxLength and returning. The
 * delete re-enters the watcher, which then finds the text within bounds and reports it through
 * onTextChanged.
 */
package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText's text within maxLength characters: longer input is cut back and the callback
 * told; every change is reported with the current text.
 */
public class MaxInputTextWatcher implements TextWatcher {

	public interface Callback {
		void onMaxInputReached(int maxInputLength);

		void onTextChanged(String text, int maxInputLength);
	}

	private EditText _editText;
	private int _maxLength;
	private Callback _callback;

	public MaxInputTextWatcher(EditText editText, int maxLength, Callback callback) {
		_editText = editText;
		_maxLength = maxLength;
		_callback = callback;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > _maxLength) {
			// With maxLength 5 and "abcdefg" pasted, the characters from index 5 to 7 are deleted,
			// leaving "abcde".
			s.delete(_maxLength, s.length());
			// The caret goes to the end, since it may have pointed past the new length.
			_editText.setSelection(s.length());
			if (_callback != null) {
				_callback.onMaxInputReached(_maxLength);
			}
			// the delete above comes back through afterTextChanged
			return;
		}
		if (_callback != null) {
			_callback.onTextChanged(s.toString(), _maxLength);
		}
	}
}
