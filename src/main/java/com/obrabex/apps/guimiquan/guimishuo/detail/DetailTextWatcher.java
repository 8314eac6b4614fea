/*
 * Enforces a 512-character limit on an emoji-aware edit box and shows the number of characters
 * left in a counter view. beforeTextChanged only records the old text and edit range.
 * afterTextChanged trims the text or updates the counter.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileEditText;

public class DetailTextWatcher implements TextWatcher {
	private final String TAG = DetailTextWatcher.class.getSimpleName();
	private String oldString = null;
	private int after = 0;//即将增加的字符长度
	private int count = 0;//即将替代字符的长度
	private int start = 0;//光标位置
	private SmileEditText editText = null;
	private TextView limitTextView = null;
	private Context context = null;

	public DetailTextWatcher(Context context, SmileEditText editText, TextView textView) {
		this.context = context;
		this.editText = editText;
		this.limitTextView = textView;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		SwitchLogger.d(TAG, TAG + " onTextChanged " + s.length());
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after){
		oldString = s.toString();
		this.start = start;
		this.count = count;
		this.after = after;
		SwitchLogger.d(TAG, TAG + " beforeTextChanged oldString:" + oldString + "s.length：" + s.length() + ",start:" + start + ",count:" + count + ",after:" +after);
	}

	public void afterTextChanged(Editable s) {
		// oldString stays null until beforeTextChanged has run once, so nothing happens before the
		// first real edit.
		if (oldString == null) {
			return;
		}
		
		int len = s.toString().length();
		
		// For example, pasting to 530 characters keeps the first 512. These are re-inserted
		// through addSmile, the cursor moves to the end and a tip is shown. The counter is not
		// updated on this path.
		if(len > 512){
			String text = s.toString().substring(0, 512);
			editText.setText("");
			editText.addSmile(text);
			editText.setSelection(text.length());
			Tip.show(context, context.getString(R.string.post_content_too_long));
			return;
		}
		
		if(limitTextView != null){
			// For 500 characters the counter shows "12".
			int remainLen = 512 - len;
			limitTextView.setText("" + remainLen);
		}
	}
}
