/*
 * Shows text with smiley spans from a bound parser, and can turn a leading run of its text into a
 * single click target. Every set and append path runs through smile, which leaves text unchanged
 * while no parser is bound. appendHtmlString skips smile, so codes arriving in HTML stay as text.
 */
package com.obrabex.libs.smile;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows smiley codes as pictures (after bindSmileParser) and can make the start
 * of its text clickable.
 */
public class SmileTextView extends TextView {

	public interface Callback {
		void onClick(String text);
	}

	private SmileParser _parser;

	public SmileTextView(Context context) {
		super(context);
	}

	public SmileTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmileTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindSmileParser(SmileParser parser) {
		_parser = parser;
	}

	private CharSequence smile(CharSequence text) {
		return _parser == null ? text : _parser.replace(text);
	}

	/** Shows the smileys in the text that is set now. */
	public void showSmile() {
		// Re-parses whatever text is currently shown, so calling it after bindSmileParser renders
		// codes that were set earlier.
		setText(smile(getText()));
	}

	public void setSmileText(CharSequence text) {
		setText(smile(text));
	}

	public void setTextWithSmile(String text) {
		setSmileText(text);
	}

	public void appendSmileString(String text) {
		append(smile(text));
	}

	public void appendHtmlString(String html) {
		append(Html.fromHtml(html));
	}

	/**
	 * Makes the first end characters of the present text clickable, handing them to callback;
	 * end 0 or a null callback takes an earlier click away.
	 */
	public void setTextClickListener(final int end, final Callback callback) {
		// Plain text isn't spannable, so a spannable copy is made and set back at the end. Text
		// that is already spannable is edited in place.
		Spannable text = getText() instanceof Spannable ? (Spannable) getText() : new SpannableString(getText());
		// Earlier click spans are removed first, so at most one is ever present.
		for (TextClickSpan span : text.getSpans(0, text.length(), TextClickSpan.class)) {
			text.removeSpan(span);
		}
		// end is clipped to the text length: end 10 on 6 characters makes all 6 clickable.
		int stop = Math.min(end, text.length());
		if (callback != null && stop > 0) {
			text.setSpan(new TextClickSpan(text.subSequence(0, stop).toString(), callback), 0, stop,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// LinkMovementMethod routes touches to the ClickableSpan. Without it, onClick never
			// fires.
			setMovementMethod(LinkMovementMethod.getInstance());
		}
		if (text != getText()) {
			setText(text);
		}
	}

	private static class TextClickSpan extends ClickableSpan {
		private String _text;
		private Callback _callback;

		TextClickSpan(String text, Callback callback) {
			_text = text;
			_callback = callback;
		}

		@Override
		public void onClick(View widget) {
			_callback.onClick(_text);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// keeps the text's own colour, no underline
		}
	}
}
