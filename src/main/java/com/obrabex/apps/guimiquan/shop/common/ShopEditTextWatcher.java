/*
 * Limits an editable field to maxLength characters by cutting off the excess after each change,
 * then reports the shortened text through Callback. A maxLength of zero or less turns the limit
 * off.
 */
package com.obrabex.apps.guimiquan.shop.common;

import android.text.Editable;
import android.text.TextWatcher;

import com.obrabex.libs.common.util.SwitchLogger;

public class ShopEditTextWatcher  implements TextWatcher {

	private int maxLength = 0;
	private Callback callback = null;
	
	public ShopEditTextWatcher(Callback callback,int maxLength) {
		super();
		this.callback = callback;
		this.maxLength = maxLength;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (maxLength > 0) {
			String msg = s.toString();
			int msgLength = msg.length();
			if (msgLength > maxLength) {
				// Example: with maxLength 10, a 15-character paste deletes positions 10 to 15 and
				// onMaxMsg gets the 10-character text and 10. The delete re-enters
				// afterTextChanged, but the length then equals maxLength, so nothing more happens.
				s.delete(maxLength, msgLength);
				SwitchLogger.d("ulex", "msgLength:" + msgLength + ",msg="
						+ s.toString());
				if (callback != null) {
					callback.onMaxMsg(s.toString(), s.length());
				}
			}
		}
	}
	public interface Callback {
		//处理最大消息大小回调
		public void onMaxMsg(String msg,int msgLegth);
	}
	
}
