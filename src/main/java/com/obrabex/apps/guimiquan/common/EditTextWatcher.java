/*
 * Caps edited text at maxLength by reporting to a Callback instead of changing the Editable.
 * onTextChanged records where the latest change starts and how many characters it inserted.
 * afterTextChanged then reports either the text and remaining room through onInput, or a cut
 * string through onMaxLength, and applying that cut is left to the Callback. A maxLength of zero
 * or less disables every report.
 */
package com.obrabex.apps.guimiquan.common;

import android.text.Editable;
import android.text.TextWatcher;

public class EditTextWatcher implements TextWatcher {
    private int maxLength = 0;
    private Callback callback = null;
    
    private int inputStartIndex = 0;
    private int inputCount = 0;

    public EditTextWatcher(int maxLength, Callback callback) {
        this.maxLength = maxLength;
        this.callback = callback;
    }
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    inputStartIndex = start;
	    inputCount = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (maxLength <= 0) {
			return;
		}
		
		String inputString = s.toString();
		int left = 0;
		if (inputString.length() > maxLength) {
		    // Input that runs past the limit from the last allowed slot keeps only the text before
		    // it. Example: maxLength 10, 9 characters, and 3 pasted at index 9 give a fixedString
		    // of 9 characters with left 1.
		    if (inputStartIndex + inputCount > maxLength && inputStartIndex == (maxLength - 1)) {
		        String fixedString = inputString.substring(0, inputStartIndex);
		        if (callback != null) {
	                left = maxLength - fixedString.length();
	                left = 0 > left ? 0 : left;
	                callback.onMaxLength(fixedString, left);
	            }
	            return;
		    }
		    
		    inputString = inputString.substring(0, maxLength);
		    if (callback != null) {
                callback.onMaxLength(inputString, 0);
            }
            return;
		}
		
		left = maxLength - inputString.length();
		if ( 0 > left) {
			// never go here
			return;
		}
		
		if (callback != null) {
            callback.onInput(inputString, left);
        }
	}

	public interface Callback {
		public void onInput(String input, int inputLeft);
		public void onMaxLength(String input, int left);
	}
}
