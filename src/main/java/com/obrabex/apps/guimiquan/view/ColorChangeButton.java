/*
 * A clickable TextView whose text color and rounded, stroked background switch from a normal to a
 * selected look while pressed, focused or selected. Colors, corner radius and stroke come from XML
 * attributes with fallbacks, and each setter or setView updates the stored values and rebuilds the
 * state lists for text and background. Corner and stroke values passed to setters are in dp and
 * are converted with the display density.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class ColorChangeButton extends TextView {
	private int mNormalBackgroundColor;
	private int mSelectedBackgroundColor;
	private int mNormalTextColor;
	private int mSelectedTextColor;
	private int mBackgroundCorner;
	private int mBackgroundStrokeWidth;
	private int mBackgroundStrokeColor;
	private float mDensity;

	private int[] mStateNormal;
	private int[] mStateFocused;
	private int[] mStatePressed;
	private int[] mStateSelected;

	private GradientDrawable mNormalBackgroundDrawable;
	private GradientDrawable mSelectedBackgroundDrawable;

	private int[] mTextColors;
	private int[][] mTextColorStates;

	public ColorChangeButton(Context context) {
		this(context, null);
	}

	public ColorChangeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorChangeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// XML values must be read first: the text color array below copies mSelectedTextColor and
		// mNormalTextColor, and density is needed by every dp conversion.
		getValuesFromXml(context, attrs);
		setClickable(true);

		// Order matters: a ColorStateList takes the first entry whose states match, so the empty
		// set, which matches anything, must stay last as the fallback.
		mTextColorStates = new int[4][];
		mTextColorStates[0] = new int[] { android.R.attr.state_selected };//选中
		mTextColorStates[1] = new int[] { android.R.attr.state_focused };//获取焦点
		mTextColorStates[2] = new int[] { android.R.attr.state_pressed };//被按下
		mTextColorStates[3] = new int[] {};

		// Parallel to mTextColorStates: slots 0 to 2 hold the selected color and slot 3 the normal
		// one; the setters write into these slots rather than into the color fields.
		mTextColors = new int[] { mSelectedTextColor, mSelectedTextColor, mSelectedTextColor, mNormalTextColor };


		// Both drawables are created once and reconfigured in place by each setTextBackground
		// call.
		mNormalBackgroundDrawable = new GradientDrawable();
		mSelectedBackgroundDrawable = new GradientDrawable();

		mStatePressed = new int[] { android.R.attr.state_pressed };
		mStateFocused = new int[] { android.R.attr.state_focused };
		mStateSelected = new int[] { android.R.attr.state_selected };
		mStateNormal = new int[] {};

		setTextColor();
		setTextBackground();
	}

	/**设置各状态下的文字颜色与背景
	 * @param param setView([NormalTextColor,SelectedTextColor,NormalBackgroundColor,
	 * 	SelectedBackgroundColor,BackgroundCorner,BackgroundStrokeWidth,BackgroundStrokeColor])
	 * 		BackgroundCorner:DP
	 * 		BackgroundStrokeWidth:DP
	 * */	
	public void setView(int[] param){
		// Exactly seven values are required; any other length is ignored without error.
		if(param.length != 7){
			return;
		}
		for ( int i =0; i < 3; i++){
			mTextColors[i] = param[1]; 
		}
		mTextColors[3] = param[0];
		mNormalBackgroundColor = param[2];
		mSelectedBackgroundColor = param[3];
		// Dp values are scaled by density and truncated, e.g. 8 dp at density 1.5 gives 12 px and
		// 1 dp at density 2.75 gives 2 px.
		mBackgroundCorner = (int) (param[4] * mDensity);
		mBackgroundStrokeWidth = (int) (param[5] * mDensity);
		mBackgroundStrokeColor = param[6];
		setTextColor();
		setTextBackground();
	}
	
	/**
	 * Only the fallback slot changes, so pressed, focused and selected states keep the selected
	 * color.
	 */
	public void setNormalTextColor(int normalTextColor) {
		mTextColors[3] = normalTextColor; 
		setTextColor();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		for (int i = 0; i < 3; i++) {
			mTextColors[i] = selectedTextColor;
		}
		setTextColor();
	}

	public void setNormalBackgroundColor(int normalBackgroundColor) {
		mNormalBackgroundColor = normalBackgroundColor;
		setTextBackground();
	}

	public void setSelectedBackgroundColor(int selectedBackgroundColor) {
		mSelectedBackgroundColor = selectedBackgroundColor;
		setTextBackground();
	}

	/**DP*/
	public void setBackgroundCorner(int backgroundCorner) {
		mBackgroundCorner = (int) (backgroundCorner * mDensity);
		setTextBackground();
	}

	/**DP*/
	public void setBackgroundStrokeWidth(int backgroundStrokeWidth) {
		mBackgroundStrokeWidth = (int) (backgroundStrokeWidth * mDensity);
		setTextBackground();
	}

	public void setBackgroundStrokeColor(int backgroundStrokeColor) {
		mBackgroundStrokeColor = backgroundStrokeColor;
		setTextBackground();
	}
	
	private void setTextColor() {
		// A new ColorStateList is built from the arrays on each call, so slot writes take effect
		// only once this runs.
		setTextColor(new ColorStateList(mTextColorStates, mTextColors));
	}
	
	/**设置各状态下的背景*/
	private void setTextBackground(){
		mNormalBackgroundDrawable.setCornerRadius(mBackgroundCorner);
		mNormalBackgroundDrawable.setStroke(mBackgroundStrokeWidth, mBackgroundStrokeColor);
		mNormalBackgroundDrawable.setColor(mNormalBackgroundColor);
		
		mSelectedBackgroundDrawable.setCornerRadius(mBackgroundCorner);
		mSelectedBackgroundDrawable.setStroke(mBackgroundStrokeWidth, mSelectedBackgroundColor);
		mSelectedBackgroundDrawable.setColor(mSelectedBackgroundColor);
		
		StateListDrawable drawable = new StateListDrawable();//如果你不想在所有状态下都设置一样的背景图，则需要这样设置。
		//把每一个状态码和每一个背景图对应起来。
        //当视图view的状态设置了其中一个，就会去drawable中去查找该状态值所相应的Drawable对象来设置为背景。
		drawable.addState( mStatePressed, mSelectedBackgroundDrawable);//被按下
		drawable.addState( mStateFocused, mSelectedBackgroundDrawable);//得到焦点
		drawable.addState( mStateSelected, mSelectedBackgroundDrawable); //选中
		// Added last because a StateListDrawable uses the first matching entry and the empty state
		// matches every state.
		drawable.addState( mStateNormal, mNormalBackgroundDrawable);
		setBackgroundDrawable(drawable);
    }
	
	private void getValuesFromXml(Context context,AttributeSet attrs){
		// Density is read before the attributes because the dimension defaults are dp values
		// converted with it.
		mDensity = getDensity(context);
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColorChangeButton, 0, 0);
		try {
			mNormalBackgroundColor = ta.getColor(
					R.styleable.ColorChangeButton_normalBackgroundColor, Color.parseColor("#ffffff"));
			mSelectedBackgroundColor = ta.getColor(
					R.styleable.ColorChangeButton_selectedBackgroundColor, Color.parseColor("#ff5e5e"));
			mNormalTextColor = ta.getColor(
					R.styleable.ColorChangeButton_normalTextColor, Color.parseColor("#ff5e5e"));
			mSelectedTextColor = ta.getColor(
					R.styleable.ColorChangeButton_selectedTextColor, Color.parseColor("#ffffff"));
			// Dimensions given in XML come back already in pixels, so only the 8 dp and 1 dp
			// defaults are scaled here.
			mBackgroundCorner = ta.getDimensionPixelSize(
					R.styleable.ColorChangeButton_backgroundCorner, (int) (8 * mDensity));
			mBackgroundStrokeWidth = ta.getDimensionPixelSize(
					R.styleable.ColorChangeButton_backgroundStrokeWidth, (int) (1 * mDensity));
			mBackgroundStrokeColor = ta.getColor(
					R.styleable.ColorChangeButton_backgroundStrokeColor, Color.parseColor("#ff5e5e"));
		} finally {
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			ta.recycle();
		}
	}
	
	private float getDensity(Context ctx) {
		return ctx.getApplicationContext().getResources().getDisplayMetrics().density;
	}
	

}
