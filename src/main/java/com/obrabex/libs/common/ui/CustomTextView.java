/*
 * A TextView subclass whose three constructors each call one shared hook after the superclass has
 * applied its attributes.
 */
package com.obrabex.libs.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {
	
	public CustomTextView(Context context) {
		super(context);
		custom(context);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		custom(context);
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		custom(context);
	}
	
	/**
	 * Every constructor path ends here, so setup added to this method applies however the view is
	 * created or inflated; since the body is empty, the view acts as a plain TextView.
	 */
	private void custom(Context context) {
	}

}
