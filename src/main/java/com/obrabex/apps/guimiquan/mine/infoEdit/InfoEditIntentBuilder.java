/*
 * Builds the intent that opens one of the edit screens, carrying the title, hint, current text and
 * rules extras that InfoEditBaseActivity reads.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.content.Context;
import android.content.Intent;

import com.obrabex.libs.common.util.SwitchLogger;

public class InfoEditIntentBuilder {
	private Context _context;
	private Intent _intent;

	public InfoEditIntentBuilder(Context context) {
		this._context = context;

		_intent = new Intent();
	}

	public InfoEditIntentBuilder setTitle(String txt){
		_intent.putExtra("title", txt);
		return this;
	}
	
	public InfoEditIntentBuilder setEditHint(String hint){
		_intent.putExtra("hint", hint);
		return this;
	}
	
	public InfoEditIntentBuilder setEditText(String txt){
		_intent.putExtra("txt", txt);
		return this;
	}
	
	public InfoEditIntentBuilder setRules(String rules){
		_intent.putExtra("rules", rules);
		return this;
	}
	
	/**
	 * Type 0 opens NickNameEditActivity, 1 SignEditActivity and 2 GMNameEditActivity; any other
	 * value is logged and the intent is returned without a target class. The same intent object is
	 * returned on every call.
	 */
	public Intent create(int type) {
		switch (type) {
		case 0:
			_intent.setClass(_context, NickNameEditActivity.class);
			break;
		case 1:
			_intent.setClass(_context, SignEditActivity.class);
			break;
		case 2:
			_intent.setClass(_context, GMNameEditActivity.class);
			break;

		default:
			SwitchLogger.d(InfoEditIntentBuilder.class.getName(),
					"create illegal type");
			break;
		}

		return _intent;
	}

}
