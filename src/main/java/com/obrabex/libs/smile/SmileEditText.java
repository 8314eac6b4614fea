/*
 * Edits text whose smiley codes are drawn by a bound SmileParser; with no parser bound, text goes
 * in as given. Both insert paths pass through smile, so the editable keeps the codes and only
 * gains image spans over them.
 */
package com.obrabex.libs.smile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that shows smiley codes as pictures (after bindSmileParser) while keeping the codes
 * as its text.
 */
public class SmileEditText extends EditText {

	private SmileParser _parser;

	public SmileEditText(Context context) {
		super(context);
	}

	public SmileEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmileEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindSmileParser(SmileParser parser) {
		_parser = parser;
	}

	private CharSequence smile(CharSequence text) {
		return _parser == null ? text : _parser.replace(text);
	}

	/** Inserts text (a face code or a draft) at the cursor, showing its smileys. */
	public void addSmile(String text) {
		if (text == null) {
			return;
		}
		// The selection is -1 when there is none; clamping it to 0 makes the insert land at the
		// start.
		int start = Math.max(getSelectionStart(), 0);
		int end = Math.max(getSelectionEnd(), 0);
		// Start and end are reversed when the selection was made backwards, so min and max order
		// them. Any selected text is replaced.
		getText().replace(Math.min(start, end), Math.max(start, end), smile(text));
		// The cursor goes right after the inserted text: a selection 2..5 replaced by "[ab]"
		// leaves it at 2 + 4 = 6.
		setSelection(Math.min(start, end) + text.length());
	}

	/** Replaces the text, showing its smileys, with the cursor at the end. */
	public void showText(String text) {
		setText(smile(text == null ? "" : text));
		setSelection(getText().length());
	}
}
