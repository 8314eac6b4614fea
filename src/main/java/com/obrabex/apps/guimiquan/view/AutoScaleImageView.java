/*
 * Remembers the intrinsic size of each non-null drawable and, on the next draw, resizes the view
 * to the largest box that fits its current bounds at the image's aspect ratio. The size is applied
 * as new layout params of the parent's type, then cleared so later draws change nothing until
 * another drawable is set.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AutoScaleImageView extends ImageView{
	private int _bmHeight;
	private int _bmWidth;

	public AutoScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap){
		super.setImageBitmap(bitmap);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable){
		if(drawable != null){
			_bmHeight = drawable.getIntrinsicHeight();
			_bmWidth = drawable.getIntrinsicWidth();
		}
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(_bmHeight <=0 || _bmWidth <= 0)
			return;
		
		// find proper size
		int newHeight = 0;
		int newWidth = 0;
		int width = getWidth();   // view width
		int height = getHeight(); // view height
		double widthRatio = (double) width / (double)_bmWidth;
		double heightRatio = (double) height / (double)_bmHeight;
		// The smaller ratio decides which side fills the view, e.g. a 600x400 view and a 300x100
		// image give ratios 2 and 4, so the width stays 600 and the height becomes 100*600/300 =
		// 200.
		if( widthRatio < heightRatio ){
			newWidth = width;
			newHeight = _bmHeight * width / _bmWidth;
		}else{
			newHeight = height;
			newWidth = _bmWidth * height/ _bmHeight;
		}

		// set new size to view
		ViewGroup.MarginLayoutParams params = null;
		if(getParent() instanceof LinearLayout){
			params = new LinearLayout.LayoutParams(
                    newWidth,
                    newHeight);
		}else if(getParent() instanceof RelativeLayout){
			params = new RelativeLayout.LayoutParams(
                    newWidth,
                    newHeight);
		}else if(getParent() instanceof FrameLayout){
			params = new FrameLayout.LayoutParams(
                    newWidth,
                    newHeight);
		}
		// Other parent types get no new params, yet the stored size is still cleared below.
		if(params != null)
			setLayoutParams(params);       
        // don't autosize again 
		_bmHeight = 0;
		_bmWidth = 0;
	}
}
