/*
 * Does all its work in afterTextChanged. It splits the current text into characters found in
 * filterChars and the rest, and when anything was found it rewrites the whole field with the rest
 * and reports the removed characters.
 */
package com.obrabex.libs.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes every character of filterChars as it is typed or pasted into an EditText and tells the
 * callback what was taken out.
 */
public class FilterInputTextWatcher implements TextWatcher {

	public interface Callback {
		void onFiltered(String filteredStr);
	}

	private EditText _editText;
	private String _filterChars;
	private Callback _callback;

	public FilterInputTextWatcher(EditText editText, String filterChars, Callback callback) {
		_editText = editText;
		_filterChars = filterChars;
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
		StringBuilder filtered = new StringBuilder();
		StringBuilder kept = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			(_filterChars.indexOf(c) >= 0 ? filtered : kept).append(c);
		}
		if (filtered.length() == 0) {
			return;
		}
		// the replace comes back through afterTextChanged with nothing left to filter
		s.replace(0, s.length(), kept);
		// The caret is moved to the end because the whole text was replaced, wherever the user had
		// been typing.
		_editText.setSelection(s.length());
		if (_callback != null) {
			_callback.onFiltered(filtered.toString());
		}
	}
}
